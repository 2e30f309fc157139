/*
 * Single-method callback that hands one true or false result back.
 */
package com.dallenix;

interface BooleanCallback {
    void onResult(boolean result);
}
