/*
 * Connects one list row's six child views to the fields of the row's ViewHolder, and disconnects
 * them again. The constructor finds each view by id and fails if one is absent or of the wrong
 * type; unbind nulls the same fields.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class HomeFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeFragment.ListAdapter.ViewHolder target;

  public HomeFragment$ListAdapter$ViewHolder_ViewBinding(HomeFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.messageTime = Utils.findRequiredViewAsType(source, R.id.messageTime, "field 'messageTime'", TextView.class);
    target.userData = Utils.findRequiredViewAsType(source, R.id.userData, "field 'userData'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.unread = Utils.findRequiredViewAsType(source, R.id.unread, "field 'unread'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment.ListAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickName = null;
    target.messageTime = null;
    target.userData = null;
    target.message = null;
    target.unread = null;
  }
}
