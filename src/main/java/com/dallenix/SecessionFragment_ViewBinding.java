/*
 * Connects the two buttons in SecessionFragment's view to its clickBtnSecession and
 * clickBtnCancelSecession methods, and unbind later removes those listeners and drops the fragment
 * reference. ButterKnife.bind in the fragment creates it, and unbind works only once: a second
 * call throws IllegalStateException.
 */
package com.dallenix;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SecessionFragment_ViewBinding implements Unbinder {
    private SecessionFragment target;

    private View btnSecessionView;
    private View btnCancelSecessionView;

    public SecessionFragment_ViewBinding(final SecessionFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnSecession, "method 'clickBtnSecession'");
        btnSecessionView = view;
        // ButterKnife's debouncing listener drops a tap that follows too closely on the previous
        // one, so a double tap does not send the request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnSecession();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancelSecession, "method 'clickBtnCancelSecession'");
        btnCancelSecessionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnCancelSecession();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so any later unbind fails the null check above.
        target = null;

        btnSecessionView.setOnClickListener(null);
        btnSecessionView = null;
        btnCancelSecessionView.setOnClickListener(null);
        btnCancelSecessionView = null;
    }
}
