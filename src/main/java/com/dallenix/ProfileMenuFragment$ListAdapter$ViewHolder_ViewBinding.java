/*
 * Binds a settings-menu row's icon, title and content views onto a ViewHolder, failing if any of
 * the three ids is missing from the row. unbind nulls the three fields.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ProfileMenuFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileMenuFragment.ListAdapter.ViewHolder target;

  public ProfileMenuFragment$ListAdapter$ViewHolder_ViewBinding(ProfileMenuFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileMenuFragment.ListAdapter.ViewHolder target = this.target;
    // Fails on a second call, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.content = null;
  }
}
