/*
 * Fills a basic profile row holder's title and value text views from the row view, and clears them
 * on unbind.
 */
package com.dallenix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * Binds the title and value of a basic profile row.
 */
public class BasicProfileFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BasicProfileFragment.ListAdapter.ViewHolder target;

  public BasicProfileFragment$ListAdapter$ViewHolder_ViewBinding(BasicProfileFragment.ListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  public void unbind() {
    BasicProfileFragment.ListAdapter.ViewHolder target = this.target;
    // target is read into a local and cleared before the fields are, so a second unbind throws
    // instead of touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.content = null;
  }
}
