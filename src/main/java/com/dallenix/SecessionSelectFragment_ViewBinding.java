/*
 * Fills SecessionSelectFragment.radioGroup from the inflated view and sends btnSecession taps to
 * clickBtnSecession. unbind clears that field and the listener, and throws if it is called a
 * second time.
 */
package com.dallenix;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SecessionSelectFragment_ViewBinding implements Unbinder {
    private SecessionSelectFragment target;

    private View btnSecessionView;

    public SecessionSelectFragment_ViewBinding(final SecessionSelectFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no R.id.radioGroup view or that view is not a RadioGroup.
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);

        view = Utils.findRequiredView(source, R.id.btnSecession, "method 'clickBtnSecession'");
        btnSecessionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnSecession();
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets this.target be cleared first and the fragment's field be nulled
        // afterwards.
        SecessionSelectFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.radioGroup = null;

        btnSecessionView.setOnClickListener(null);
        btnSecessionView = null;
    }
}
