/*
 * Connects SearchSettingFragment to its inflated view. The constructor finds the list and the
 * search button, sends list item clicks to clickListItem and button clicks to clickBtnSearch, and
 * loads nine string arrays from resources into the fragment. Unbind clears the list field and
 * removes both listeners.
 */
package com.dallenix;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchSettingFragment_ViewBinding implements Unbinder {
  private SearchSettingFragment target;

  private View listViewRef;

  private View searchButtonView;

  public SearchSettingFragment_ViewBinding(final SearchSettingFragment target, View source) {
    this.target = target;

    View view = source;
    // findRequiredView throws if the id is missing. The message names both the field and the click
    // method that depend on it.
    view = Utils.findRequiredView(view, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    // Kept so unbind can remove the item click listener after target.listView has been cleared.
    listViewRef = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        target.clickListItem(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearch, "method 'clickBtnSearch'");
    searchButtonView = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that comes right after another, so a
    // double tap does not run clickBtnSearch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View clicked) {
        target.clickBtnSearch();
      }
    });
    // The arrays are read once, at bind time, from the resources of the view's context.
    Resources res = source.getContext().getResources();
    target.searchOrderArray = res.getStringArray(R.array.searchOrder);
    target.searchSexArray = res.getStringArray(R.array.searchSex);
    target.searchAreaArray = res.getStringArray(R.array.searchArea);
    target.searchParam1Array = res.getStringArray(R.array.searchProfileParams1);
    target.searchParam2Array = res.getStringArray(R.array.searchProfileParams2);
    target.searchParam3Array = res.getStringArray(R.array.searchProfileParams3);
    target.searchParam4Array = res.getStringArray(R.array.searchProfileParams4);
    target.searchParam5Array = res.getStringArray(R.array.searchProfileParams5);
    target.searchAttachmentArray = res.getStringArray(R.array.searchAttachment);
  }

  @Override
  public void unbind() {
    SearchSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw above.
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) listViewRef).setOnItemClickListener(null);
    listViewRef = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}
