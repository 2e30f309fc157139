/*
 * Binds the two views of one grid cell's holder: the constructor looks up the thumbnail image and
 * the nickname text by id in the cell view, failing if either is missing or has the wrong type,
 * and unbind nulls both fields again.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchThumbnailFragment$ThumbnailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchThumbnailFragment.ThumbnailAdapter.ViewHolder target;

  public SearchThumbnailFragment$ThumbnailAdapter$ViewHolder_ViewBinding(SearchThumbnailFragment.ThumbnailAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchThumbnailFragment.ThumbnailAdapter.ViewHolder target = this.target;
    // A second unbind call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickName = null;
  }
}
