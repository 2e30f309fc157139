/*
 * Finds the header title, back and close views in SettingActivity's layout, stores them in its
 * fields and routes back and close taps to clickBtnBack and clickBtnClose. ButterKnife.bind in
 * onCreate creates it after setContentView, because the lookups need the inflated layout. unbind
 * nulls the three fields and removes the listeners, and it may run only once.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    private View btnBackView;
    private View btnCloseView;

    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        View view;
        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);
        // A single lookup serves both the btnBack field and its click listener; castView throws if
        // the view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'clickBtnBack'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
        btnBackView = view;
        // The debouncing listener drops a tap that comes too soon after the previous one, so a
        // double tap does not start MainActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'clickBtnClose'");
        target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageView.class);
        btnCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnClose();
            }
        });
    }

    @Override
    public void unbind() {
        // this.target is cleared before any view is touched, so a second unbind fails at the null
        // check.
        SettingActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.headerTitle = null;
        target.btnBack = null;
        target.btnClose = null;

        btnBackView.setOnClickListener(null);
        btnBackView = null;
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
    }
}
