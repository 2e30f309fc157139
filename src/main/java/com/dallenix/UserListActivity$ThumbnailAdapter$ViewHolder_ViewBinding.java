/*
 * Fills a thumbnail grid cell's ViewHolder with its ImageView when the holder is created, and
 * nulls that field on unbind.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class UserListActivity$ThumbnailAdapter$ViewHolder_ViewBinding implements Unbinder {
    private UserListActivity.ThumbnailAdapter.ViewHolder target;

    public UserListActivity$ThumbnailAdapter$ViewHolder_ViewBinding(UserListActivity.ThumbnailAdapter.ViewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType fails with the quoted field description if the cell layout lacks
        // an ImageView with this id.
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserListActivity.ThumbnailAdapter.ViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a repeated unbind throw instead of quietly succeeding.
        this.target = null;
        target.thumbnail = null;
    }
}
