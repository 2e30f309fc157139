/*
 * Binds the seven view fields of a SettingFragment.ListAdapter.ViewHolder to the children of one
 * settings row, and clears them again. The constructor looks each id up in the given row view, and
 * ButterKnife's helpers throw if a view is missing or has the wrong type. unbind nulls every field
 * so the holder stops referring to the row.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SettingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SettingFragment.ListAdapter.ViewHolder target;

  public SettingFragment$ListAdapter$ViewHolder_ViewBinding(SettingFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.blank = Utils.findRequiredView(source, R.id.blank, "field 'blank'");
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    target.toggle = Utils.findRequiredViewAsType(source, R.id.toggle, "field 'toggle'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingFragment.ListAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.blank = null;
    target.icon = null;
    target.title = null;
    target.content = null;
    target.arrow = null;
    target.toggle = null;
  }
}
