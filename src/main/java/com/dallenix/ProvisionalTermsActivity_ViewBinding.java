package com.dallenix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the terms screen's header and content text views and sends agree-button clicks to
 * clickBtnAgreement; unbind clears the fields and the click listener.
 */
public class ProvisionalTermsActivity_ViewBinding implements Unbinder {
    private ProvisionalTermsActivity target;

    private View buttonView;

    public ProvisionalTermsActivity_ViewBinding(final ProvisionalTermsActivity target, View source) {
        this.target = target;

        View view;
        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        // Only the listener needs the button, so it is kept in buttonView for unbind rather than
        // stored on the activity.
        view = Utils.findRequiredView(source, R.id.btnAgreement, "method 'clickBtnAgreement'");
        buttonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnAgreement();
            }
        });
    }

    @Override
    public void unbind() {
        ProvisionalTermsActivity target = this.target;

        // The nulled target marks a finished unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.headerTitle = null;
        target.content = null;
        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
