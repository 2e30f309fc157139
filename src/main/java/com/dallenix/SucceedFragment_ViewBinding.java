/*
 * Binder for SucceedFragment: the constructor looks up each required view, stores the two
 * EditTexts on the fragment and installs listeners that forward focus, click and touch events to
 * its annotated methods. It keeps those views so unbind can detach the listeners and null the
 * fields.
 */
package com.dallenix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SucceedFragment_ViewBinding implements Unbinder {
  private SucceedFragment target;

  private View mailAddressView;
  private View passwordView;
  private View submitView;
  private View layoutView;

  public SucceedFragment_ViewBinding(final SucceedFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the field and method, if the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.mailAddress, "field 'mailAddress' and method 'focusChange'");
    target.mailAddress = Utils.castView(view, R.id.mailAddress, "field 'mailAddress'", EditText.class);
    mailAddressView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.focusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.password, "field 'password' and method 'focusChange'");
    target.password = Utils.castView(view, R.id.password, "field 'password'", EditText.class);
    passwordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.focusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'clickBtnSubmit'");
    submitView = view;
    // The debouncing listener drops repeat clicks until the main thread posts its reset, so a
    // quick double tap submits only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout, "method 'touchBackground'");
    layoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.touchBackground(p1);
      }
    });
  }

  @Override
  public void unbind() {
    SucceedFragment target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mailAddress = null;
    target.password = null;

    mailAddressView.setOnFocusChangeListener(null);
    mailAddressView = null;
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    layoutView.setOnTouchListener(null);
    layoutView = null;
  }
}
