/*
 * Binds the two text views of one profile list row into its ViewHolder, looking each up by id and
 * failing if it is missing or of the wrong type. unbind nulls both fields and may run only once,
 * because a second call finds target already null and throws.
 */
package com.dallenix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class MyProfileFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MyProfileFragment.ListAdapter.ViewHolder target;

    public MyProfileFragment$ListAdapter$ViewHolder_ViewBinding(MyProfileFragment.ListAdapter.ViewHolder target, View view) {
        this.target = target;

        target.profileTitle = Utils.findRequiredViewAsType(view, R.id.profileTitle, "field 'profileTitle'", TextView.class);
        target.profileValue = Utils.findRequiredViewAsType(view, R.id.profileValue, "field 'profileValue'", TextView.class);
    }

    @Override
    public void unbind() {
        MyProfileFragment.ListAdapter.ViewHolder holder = this.target;
        if (holder == null) {throw new IllegalStateException("Bindings already cleared.");}
        this.target = null;

        holder.profileTitle = null;
        holder.profileValue = null;
    }
}
