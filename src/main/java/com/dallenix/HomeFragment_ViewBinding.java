/*
 * Connects HomeFragment's view fields and click handlers to the views of its inflated layout, and
 * unbind undoes this. The constructor finds each view by id and fails if one is absent or of the
 * wrong type. It stores the view in the fragment field and, for clickable views, installs a
 * listener that forwards to the fragment's handler. Views with listeners are also kept in this
 * object's own fields, so unbind can remove their listeners after nulling the fragment's fields.
 */
package com.dallenix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept only so unbind can remove both list listeners.
   */
  private View messageListView;

  private View btnAllView;

  private View btnIndividualView;

  private View btnInformationView;

  private View btnReloadView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.messageList, "field 'messageList', method 'clickMessageList', and method 'longClickMessageList'");
    target.messageList = Utils.castView(view, R.id.messageList, "field 'messageList'", ListView.class);
    messageListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        // The raw list position is passed on; clickMessageList maps it to a messages index.
        target.clickMessageList(position);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView parent, View itemView, int position, long id) {
        // The handler's result is returned, so true from longClickMessageList consumes the long
        // press and no item click follows.
        return target.longClickMessageList(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAll, "field 'btnAll' and method 'clickTab'");
    target.btnAll = Utils.castView(view, R.id.btnAll, "field 'btnAll'", TextView.class);
    btnAllView = view;
    // All three tabs share clickTab and pass the clicked view, so clickTab can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIndividual, "field 'btnIndividual' and method 'clickTab'");
    target.btnIndividual = Utils.castView(view, R.id.btnIndividual, "field 'btnIndividual'", TextView.class);
    btnIndividualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInformation, "field 'btnInformation' and method 'clickTab'");
    target.btnInformation = Utils.castView(view, R.id.btnInformation, "field 'btnInformation'", TextView.class);
    btnInformationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
    target.noDataText = Utils.findRequiredViewAsType(source, R.id.noDataText, "field 'noDataText'", TextView.class);
    // btnReload has no field in the fragment; only its click is bound.
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    btnReloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnReload();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageList = null;
    target.btnAll = null;
    target.btnIndividual = null;
    target.btnInformation = null;
    target.noDataText = null;

    ((AdapterView<?>) messageListView).setOnItemClickListener(null);
    ((AdapterView<?>) messageListView).setOnItemLongClickListener(null);
    messageListView = null;
    btnAllView.setOnClickListener(null);
    btnAllView = null;
    btnIndividualView.setOnClickListener(null);
    btnIndividualView = null;
    btnInformationView.setOnClickListener(null);
    btnInformationView = null;
    btnReloadView.setOnClickListener(null);
    btnReloadView = null;
  }
}
