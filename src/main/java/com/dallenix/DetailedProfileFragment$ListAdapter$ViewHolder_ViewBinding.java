/*
 * Connects a list row's ViewHolder to the row's views: the constructor looks up the icon, title,
 * content and arrow views by id in the given row and stores them in the holder's fields. unbind
 * later clears those fields.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class DetailedProfileFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DetailedProfileFragment.ListAdapter.ViewHolder target;

  public DetailedProfileFragment$ListAdapter$ViewHolder_ViewBinding(DetailedProfileFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // description string names the field in that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    DetailedProfileFragment.ListAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.content = null;
    target.arrow = null;
  }
}
