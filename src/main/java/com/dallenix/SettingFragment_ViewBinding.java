/*
 * Binds SettingFragment's list view and its two string arrays, and routes item taps on the list to
 * clickListItem with the tapped position. The list view is found in the fragment's root view, and
 * ButterKnife throws if it is missing or not a ListView. The arrays are read from the resources of
 * the view's context. unbind clears the list field and removes the tap listener.
 */
package com.dallenix;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  private View listViewSource;

  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    // The view is kept here so unbind can still remove the tap listener after the fragment's own
    // listView field has been nulled.
    listViewSource = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.clickListItem(position);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.crossingFlags = res.getStringArray(R.array.crossingFlags);
    target.openLocations = res.getStringArray(R.array.openLocations);
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) listViewSource).setOnItemClickListener(null);
    listViewSource = null;
  }
}
