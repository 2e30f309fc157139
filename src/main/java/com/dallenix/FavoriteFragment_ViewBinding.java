/*
 * Connects FavoriteFragment's layout to its fields and handlers. The constructor finds the list,
 * text views and buttons in the root view, stores the fields, and installs listeners that forward
 * item clicks, long clicks and button clicks to the fragment's methods. Views that carry listeners
 * are kept in fields so unbind can detach them. unbind nulls the fragment's fields and removes
 * every listener, and it works only once.
 */
package com.dallenix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FavoriteFragment_ViewBinding implements Unbinder {
  private FavoriteFragment target;

  private View listViewRoot;

  private View btnCrossingView;

  private View btnVisitView;

  private View btnReloadView;

  public FavoriteFragment_ViewBinding(final FavoriteFragment target, View source) {
    this.target = target;

    View view;
    // The list view is both a field and the source of two handlers, so a single lookup serves all
    // three.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView', method 'clickList', and method 'longClickList'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewRoot = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        target.clickList(position);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView parent, View itemView, int position, long id) {
        // The fragment's boolean result is returned unchanged, so a consumed long press stops the
        // regular click.
        return target.longClickList(position);
      }
    });
    target.btnFavorite = Utils.findRequiredViewAsType(source, R.id.btnFavorite, "field 'btnFavorite'", TextView.class);
    target.noDataText = Utils.findRequiredViewAsType(source, R.id.noDataText, "field 'noDataText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCrossing, "method 'clickTab'");
    btnCrossingView = view;
    // The debouncing listener lets a quick double tap run clickTab once, so only one transaction
    // starts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Both tab buttons share clickTab, which chooses the fragment from the clicked view's id.
        target.clickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVisit, "method 'clickTab'");
    btnVisitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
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
    FavoriteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind hit the check above.
    this.target = null;

    target.listView = null;
    target.btnFavorite = null;
    target.noDataText = null;

    ((AdapterView<?>) listViewRoot).setOnItemClickListener(null);
    ((AdapterView<?>) listViewRoot).setOnItemLongClickListener(null);
    listViewRoot = null;
    btnCrossingView.setOnClickListener(null);
    btnCrossingView = null;
    btnVisitView.setOnClickListener(null);
    btnVisitView = null;
    btnReloadView.setOnClickListener(null);
    btnReloadView = null;
  }
}
