/*
 * Connects DetailedProfileFragment to its layout. The constructor finds the text box, list and
 * save button by id and stores them in the fragment's fields. It installs listeners that forward
 * focus changes, item clicks, touches and clicks to the fragment's handler methods, and loads the
 * profileParamTitles array. Each view is also kept so that unbind can detach those listeners and
 * clear the fields.
 */
package com.dallenix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DetailedProfileFragment_ViewBinding implements Unbinder {
  private DetailedProfileFragment target;

  private View viewEditTextSelfIntroduction;

  private View viewListView;

  private View viewBtnRegist;

  public DetailedProfileFragment_ViewBinding(final DetailedProfileFragment target, View source) {
    this.target = target;

    View view;

    view = Utils.findRequiredView(source, R.id.editTextSelfIntroduction, "field 'editTextSelfIntroduction' and method 'focusChange'");
    target.editTextSelfIntroduction = Utils.castView(view, R.id.editTextSelfIntroduction, "field 'editTextSelfIntroduction'", EditText.class);
    viewEditTextSelfIntroduction = view;
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.focusChange(p0, p1);
      }
    });
    // The list gets two listeners: item clicks pass only the position to clickListItem, and
    // touches pass the event to touchList, whose return value decides whether the touch is
    // consumed.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView', method 'clickListItem', and method 'touchList'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView p0, View p1, int p2, long p3) {
        target.clickListItem(p2);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.touchList(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRegist, "field 'btnRegist' and method 'clickBtnRegist'");
    target.btnRegist = Utils.castView(view, R.id.btnRegist, "field 'btnRegist'", TextView.class);
    viewBtnRegist = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a fast double tap
    // opens the confirmation dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnRegist();
      }
    });
    // The titles are read from the source view's context, so they follow the current resource
    // configuration.
    target.profileParamTitles = source.getContext().getResources().getStringArray(R.array.profileParamTitles);
  }

  @Override
  public void unbind() {
    DetailedProfileFragment target = this.target;
    // A second unbind throws because target is already null; listeners are detached only on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextSelfIntroduction = null;
    target.listView = null;
    target.btnRegist = null;
    viewEditTextSelfIntroduction.setOnFocusChangeListener(null);
    viewEditTextSelfIntroduction = null;
    ((AdapterView<?>) viewListView).setOnItemClickListener(null);
    viewListView.setOnTouchListener(null);
    viewListView = null;
    viewBtnRegist.setOnClickListener(null);
    viewBtnRegist = null;
  }
}
