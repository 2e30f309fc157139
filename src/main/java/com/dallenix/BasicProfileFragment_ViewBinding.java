/*
 * Binds BasicProfileFragment's list and save button. Row taps go to clickListItem with their
 * position, and button taps go to clickBtnRegist. It also loads the prefecture names from
 * resources into the fragment. unbind clears the view fields and listeners and throws on a second
 * call.
 */
package com.dallenix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds BasicProfileFragment's list, its save button and the prefecture names.
 */
public class BasicProfileFragment_ViewBinding implements Unbinder {
  private BasicProfileFragment target;

  private View listViewView;

  private View btnRegistView;

  public BasicProfileFragment_ViewBinding(final BasicProfileFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the listView field and its item listener.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only the position is passed on; the row id is not used.
        target.clickListItem(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRegist, "field 'btnRegist' and method 'clickBtnRegist'");
    target.btnRegist = Utils.castView(view, R.id.btnRegist, "field 'btnRegist'", TextView.class);
    btnRegistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnRegist();
      }
    });

    // Read once when binding; unbind leaves this array set, so it stays readable after the views
    // are released.
    target.prefectures = source.getContext().getResources().getStringArray(R.array.prefectures);
  }

  @Override
  public void unbind() {
    BasicProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.btnRegist = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    // Dropping the view references lets the list and button be collected with the fragment's view.
    listViewView = null;
    btnRegistView.setOnClickListener(null);
    btnRegistView = null;
  }
}
