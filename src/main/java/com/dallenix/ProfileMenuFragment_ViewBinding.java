/*
 * Wires the menu fragment's list view: it stores the list in the fragment and forwards item taps
 * to clickListItem with the tapped position. It also loads the profileOpenCds string array onto
 * the fragment. unbind clears the field and the listener, and throws if called twice.
 */
package com.dallenix;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ProfileMenuFragment_ViewBinding implements Unbinder {
  private ProfileMenuFragment target;

  private View listViewView;

  public ProfileMenuFragment_ViewBinding(final ProfileMenuFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        target.clickListItem(position);
      }
    });
    Context context = source.getContext();
    target.profileOpenCds = context.getResources().getStringArray(R.array.profileOpenCds);
  }

  @Override
  public void unbind() {
    ProfileMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    listViewView = null;
  }
}
