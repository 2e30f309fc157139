/*
 * Connects VisitLogFragment to its layout. It stores the list, the visit button and the no-data
 * text in the fragment's fields. It routes list item taps to clickList, both tab buttons to
 * clickTab and the reload button to clickBtnReload. Views that get listeners are kept in fields so
 * unbind can remove those listeners as well as clear the fragment's fields.
 */
package com.dallenix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VisitLogFragment_ViewBinding implements Unbinder
{
  private VisitLogFragment target;

  private View listViewView;

  private View favoriteTabView;

  private View crossingTabView;

  private View reloadButtonView;

  @UiThread
  public VisitLogFragment_ViewBinding(final VisitLogFragment target, View source)
  {
    this.target = target;

    View view;
    // The description names the field and method tied to this id and appears in the exception
    // thrown if the view is missing.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickList'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View itemView, int position, long id)
      {
        target.clickList(position);
      }
    });
    target.btnVisit = Utils.findRequiredViewAsType(source, R.id.btnVisit, "field 'btnVisit'", TextView.class);
    target.noDataText = Utils.findRequiredViewAsType(source, R.id.noDataText, "field 'noDataText'", TextView.class);
    // Both tab buttons call one method, and clickTab tells them apart by the clicked view's id.
    view = Utils.findRequiredView(source, R.id.btnFavorite, "method 'clickTab'");
    favoriteTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView)
      {
        target.clickTab(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCrossing, "method 'clickTab'");
    crossingTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView)
      {
        target.clickTab(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    reloadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView)
      {
        target.clickBtnReload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind()
  {
    VisitLogFragment target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.btnVisit = null;
    target.noDataText = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    listViewView = null;

    favoriteTabView.setOnClickListener(null);
    favoriteTabView = null;

    crossingTabView.setOnClickListener(null);
    crossingTabView = null;

    reloadButtonView.setOnClickListener(null);
    reloadButtonView = null;
  }
}
