/*
 * Wires a list row's holder to its row view: the constructor fills the holder's two text views
 * from the row, and unbind clears them again.
 */
package com.dallenix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ProfileOpenSettingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileOpenSettingFragment.ListAdapter.ViewHolder target;

  public ProfileOpenSettingFragment$ListAdapter$ViewHolder_ViewBinding(ProfileOpenSettingFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the row has no view with this id or it is not a TextView,
    // so the row layout must supply both.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileOpenSettingFragment.ListAdapter.ViewHolder target = this.target;

    // The target is nulled on the first call, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;
    target.title = null;
    target.content = null;
  }
}
