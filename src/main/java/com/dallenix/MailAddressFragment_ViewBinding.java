/*
 * Connects MailAddressFragment to its layout. The constructor fetches the two text fields, the
 * save button and the background layout, and assigns the fields. It routes both fields' focus
 * changes to the single focusChange method, the button's clicks to clickBtnSave, and touches to
 * touchBackground. Each view is held so unbind can remove its listener. unbind then nulls the
 * fragment's fields and this object's references, and a second call throws IllegalStateException.
 */
package com.dallenix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MailAddressFragment_ViewBinding implements Unbinder {
  private MailAddressFragment target;

  private View mailAddressView;

  private View passwordView;

  private View btnSaveView;

  private View layoutView;

  public MailAddressFragment_ViewBinding(final MailAddressFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.mailAddress, "field 'mailAddress' and method 'focusChange'");
    target.mailAddress = Utils.castView(view, R.id.mailAddress, "field 'mailAddress'", EditText.class);
    mailAddressView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.password, "field 'password' and method 'focusChange'");
    target.password = Utils.castView(view, R.id.password, "field 'password'", EditText.class);
    passwordView = view;
    // Each field gets its own listener instance that passes its own view as v, so focusChange
    // hides the keyboard for whichever field lost focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'clickBtnSave'");
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickBtnSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout, "method 'touchBackground'");
    layoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The fragment's return value is passed through unchanged, so its false leaves the touch
        // unconsumed for the layout's normal handling.
        return target.touchBackground(event);
      }
    });
  }

  @Override
  public void unbind() {
    MailAddressFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mailAddress = null;
    target.password = null;

    mailAddressView.setOnFocusChangeListener(null);
    mailAddressView = null;
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    layoutView.setOnTouchListener(null);
    layoutView = null;
  }
}
