/*
 * Gives each ListAdapter row holder direct references to its thumbnail, nick name, user data,
 * distance and self-introduction views, so getView can refill a recycled row without looking them
 * up again. findRequiredViewAsType fails during construction if an id is missing or the view has
 * another type. A second unbind() throws because target is cleared on the first.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * Fills the holder's five views by id from the row view passed in. unbind() clears them again.
 */
public class SearchListFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {

    private SearchListFragment.ListAdapter.ViewHolder target;

    public SearchListFragment$ListAdapter$ViewHolder_ViewBinding(SearchListFragment.ListAdapter.ViewHolder fragment, View source) {
        this.target = fragment;

        // Each lookup searches only the row view passed in as source, not the whole screen.
        fragment.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
        fragment.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
        fragment.userData = Utils.findRequiredViewAsType(source, R.id.userData, "field 'userData'", TextView.class);
        fragment.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
        fragment.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchListFragment.ListAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.thumbnail = null;
        target.nickName = null;
        target.userData = null;
        target.distance = null;
        target.selfIntroduction = null;
    }
}
