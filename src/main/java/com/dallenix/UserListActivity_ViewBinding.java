/*
 * Assigns UserListActivity's GridView from the layout and clears it on unbind; nulling target
 * first makes a second unbind throw.
 */
package com.dallenix;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class UserListActivity_ViewBinding implements Unbinder {
    private UserListActivity target;

    public UserListActivity_ViewBinding(UserListActivity target, View source) {
        this.target = target;
        // Fails with the quoted description if the layout has no GridView with this id.
        target.thumbnailGrid = Utils.findRequiredViewAsType(source, R.id.thumbnailGrid, "field 'thumbnailGrid'", GridView.class);
    }

    @Override
    public void unbind() {
        UserListActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.thumbnailGrid = null;
    }
}
