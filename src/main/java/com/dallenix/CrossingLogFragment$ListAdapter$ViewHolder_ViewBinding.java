/*
 * Fills the four view fields of a crossing-log row holder by id and clears them again. The
 * constructor throws if any id is missing from the row view or has the wrong type. No listeners
 * are attached, so unbind() only nulls the fields. A second unbind() throws IllegalStateException.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * {@link butterknife.Unbinder} class for {@link CrossingLogFragment.ListAdapter.ViewHolder}.
 */
public class CrossingLogFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Stays non-null until unbind(); the null check there depends on this.
     */
    private CrossingLogFragment.ListAdapter.ViewHolder target;

    public CrossingLogFragment$ListAdapter$ViewHolder_ViewBinding(CrossingLogFragment.ListAdapter.ViewHolder target,
            View view) {
        this.target = target;

        target.thumbnail = Utils.findRequiredViewAsType(view, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
        target.nickName = Utils.findRequiredViewAsType(view, R.id.nickName, "field 'nickName'", TextView.class);
        target.userData = Utils.findRequiredViewAsType(view, R.id.userData, "field 'userData'", TextView.class);
        target.selfIntroduction = Utils.findRequiredViewAsType(view, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
    }

    @Override
    public void unbind() {
        CrossingLogFragment.ListAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.thumbnail = null;
        target.nickName = null;
        target.userData = null;
        target.selfIntroduction = null;
    }
}
