/*
 * Binds one profile list row: the constructor finds the profileTitle and profileValue TextViews by
 * id in the source view and stores them on the ViewHolder, and unbind() sets them back to null.
 */
package com.dallenix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ProfileFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileFragment.ListAdapter.ViewHolder target;

  public ProfileFragment$ListAdapter$ViewHolder_ViewBinding(ProfileFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.profileTitle = Utils.findRequiredViewAsType(source, R.id.profileTitle, "field 'profileTitle'", TextView.class);
    target.profileValue = Utils.findRequiredViewAsType(source, R.id.profileValue, "field 'profileValue'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment.ListAdapter.ViewHolder target = this.target;
    // Once the first unbind() has dropped the target reference, a second call throws instead of
    // failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileTitle = null;
    target.profileValue = null;
  }
}
