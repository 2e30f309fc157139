/*
 * Connects one favorites row's ViewHolder to the four child views of an inflated row, and releases
 * them again. The constructor looks up each view by resource id and stores it in the holder, and
 * unbind nulls those fields; unbind works only once.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FavoriteFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FavoriteFragment.ListAdapter.ViewHolder target;

  public FavoriteFragment$ListAdapter$ViewHolder_ViewBinding(
      FavoriteFragment.ListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or holds a different view type, so the
    // inflated row must contain all four views.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.userData = Utils.findRequiredViewAsType(source, R.id.userData, "field 'userData'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    FavoriteFragment.ListAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickName = null;
    target.userData = null;
    target.selfIntroduction = null;
  }
}
