/*
 * Connects InquiryFragment to its inflated layout. The constructor looks up the message field, the
 * send button and the root layout, assigns the field, and routes focus, click and touch events to
 * the fragment's methods. Each view is kept so that unbind can detach its listener. A second
 * unbind throws, because target is already null.
 */
package com.dallenix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InquiryFragment_ViewBinding implements Unbinder {
  private InquiryFragment target;

  private View messageView;

  private View btnSendView;

  private View rootLayoutView;

  public InquiryFragment_ViewBinding(final InquiryFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView fails with this description when the layout has no view with the id,
    // so a renamed id is caught at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    messageView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "method 'clickBtnSend'");
    btnSendView = view;
    // DebouncingOnClickListener filters rapid repeated taps before calling clickBtnSend.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickBtnSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.rootLayout, "method 'touchBackground'");
    rootLayoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchBackground(event);
      }
    });
  }

  @Override
  public void unbind() {
    InquiryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;

    messageView.setOnFocusChangeListener(null);
    messageView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    rootLayoutView.setOnTouchListener(null);
    rootLayoutView = null;
  }
}
