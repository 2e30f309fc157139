/*
 * Connects the search thumbnail screen's views to the fragment's fields and click handlers. The
 * constructor looks up each view by id and requires it to exist; a view stored in a field must
 * also match that field's type. It assigns the grid, the next-page button and the empty-state
 * text, and routes grid item taps, next-page, reload and both tab buttons to the matching fragment
 * methods. The views are also kept here so that unbind can detach each listener, after which the
 * fragment's bound fields are null and a second unbind throws.
 */
package com.dallenix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchThumbnailFragment_ViewBinding implements Unbinder {
  private SearchThumbnailFragment target;

  private View thumbnailGridView;

  private View btnNextSearchView;

  private View reloadButton;

  private View searchListButton;

  private View searchSettingButton;

  public SearchThumbnailFragment_ViewBinding(final SearchThumbnailFragment target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method and is used in the error raised
    // when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.thumbnailGrid, "field 'thumbnailGrid' and method 'clickThumbnail'");
    target.thumbnailGrid = Utils.castView(view, R.id.thumbnailGrid, "field 'thumbnailGrid'", GridView.class);
    thumbnailGridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        target.clickThumbnail(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNextSearch, "field 'btnNextSearch' and method 'clickBtnNextSearch'");
    target.btnNextSearch = Utils.castView(view, R.id.btnNextSearch, "field 'btnNextSearch'", TextView.class);
    btnNextSearchView = view;
    // Debouncing listeners ignore a second tap that arrives too soon after the first, so a quick
    // double tap is not handled twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnNextSearch();
      }
    });
    target.noDataText = Utils.findRequiredViewAsType(source, R.id.noDataText, "field 'noDataText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    reloadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnReload();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchList, "method 'clickTab'");
    searchListButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Both tab buttons call the same method, which branches on the clicked view's id.
        target.clickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickTab'");
    searchSettingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SearchThumbnailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnailGrid = null;
    target.btnNextSearch = null;
    target.noDataText = null;

    ((AdapterView<?>) thumbnailGridView).setOnItemClickListener(null);
    thumbnailGridView = null;
    btnNextSearchView.setOnClickListener(null);
    btnNextSearchView = null;
    reloadButton.setOnClickListener(null);
    reloadButton = null;
    searchListButton.setOnClickListener(null);
    searchListButton = null;
    searchSettingButton.setOnClickListener(null);
    searchSettingButton = null;
  }
}
