/*
 * Puts the four views of one search-setting list row into its ViewHolder, and unbind clears them
 * again. The constructor finds each view by id inside the given row view and assigns it to the
 * holder's field. Unbind drops the stored holder reference before it clears those fields.
 */
package com.dallenix;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchSettingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchSettingFragment.ListAdapter.ViewHolder target;

  public SearchSettingFragment$ListAdapter$ViewHolder_ViewBinding(SearchSettingFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws when the row layout lacks the id or the view has another
    // type, so a layout change shows up at inflation rather than later as a null field.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.blank = Utils.findRequiredView(source, R.id.blank, "field 'blank'");
  }

  @Override
  public void unbind() {
    SearchSettingFragment.ListAdapter.ViewHolder target = this.target;
    // Clearing target before the fields makes a second unbind call fail here instead of silently
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.title = null;
    target.content = null;
    target.blank = null;
  }
}
