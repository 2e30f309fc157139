/*
 * Connects RegistrationSucceedFragment to its inflated layout. The constructor looks up five views
 * by id, stores the two EditTexts in the fragment and attaches listeners that forward focus
 * changes, clicks and touches to the fragment's handler methods. Each view that gets a listener is
 * also kept in a field so unbind() can detach the listener later. unbind() can run once; a second
 * call throws because target is already null.
 */
package com.dallenix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the two text fields and wires the focus, click and touch listeners into the fragment. unbind()
 * undoes all of it.
 */
public class RegistrationSucceedFragment_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind(); its null value marks the binding as cleared.
     */
    private RegistrationSucceedFragment target;
    /**
     * This field and the four view fields below are kept only so unbind() can remove the listener
     * set on each view.
     */
    private View viewMailAddress;

    private View viewPassword;

    private View viewBtnSubmit;

    private View viewButtonClose;

    private View viewLayout;

    public RegistrationSucceedFragment_ViewBinding(RegistrationSucceedFragment fragment, View source) {
        this.target = fragment;

        // findRequiredView fails when the id is not in the layout; the description text names the
        // field and method that needed it.
        View view = Utils.findRequiredView(source, R.id.mailAddress, "field 'mailAddress' and method 'focusChange'");
        fragment.mailAddress = Utils.castView(view, R.id.mailAddress, "field 'mailAddress'", EditText.class);
        this.viewMailAddress = view;
        // Both fields share focusChange, and the view passed in tells it which field changed.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view2, boolean hasFocus) {
                fragment.focusChange(view2, hasFocus);
            }
        });

        View view2 = Utils.findRequiredView(source, R.id.password, "field 'password' and method 'focusChange'");
        fragment.password = Utils.castView(view2, R.id.password, "field 'password'", EditText.class);
        this.viewPassword = view2;
        view2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view3, boolean hasFocus) {
                fragment.focusChange(view3, hasFocus);
            }
        });

        View view3 = Utils.findRequiredView(source, R.id.btnSubmit, "method 'clickBtnSubmit'");
        this.viewBtnSubmit = view3;
        // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the
        // main thread, so a fast double tap calls clickBtnSubmit only once.
        view3.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view2) {
                fragment.clickBtnSubmit();
            }
        });

        View view4 = Utils.findRequiredView(source, R.id.buttonClose, "method 'clickClose'");
        this.viewButtonClose = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view2) {
                fragment.clickClose();
            }
        });

        View view5 = Utils.findRequiredView(source, R.id.layout, "method 'touchBackground'");
        this.viewLayout = view5;
        // The fragment's return value is passed back unchanged, so touchBackground decides whether
        // the touch is consumed.
        view5.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view2, MotionEvent event) {
                return fragment.touchBackground(event);
            }
        });
    }

    @Override
    public void unbind() {
        RegistrationSucceedFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind() throw instead of reaching views that are
        // already nulled.
        this.target = null;
        target.mailAddress = null;
        target.password = null;
        viewMailAddress.setOnFocusChangeListener(null);
        this.viewMailAddress = null;
        viewPassword.setOnFocusChangeListener(null);
        this.viewPassword = null;
        viewBtnSubmit.setOnClickListener(null);
        this.viewBtnSubmit = null;
        viewButtonClose.setOnClickListener(null);
        this.viewButtonClose = null;
        viewLayout.setOnTouchListener(null);
        this.viewLayout = null;
    }
}
