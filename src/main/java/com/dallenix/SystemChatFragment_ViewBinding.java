package com.dallenix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import t0.b_2;
import t0.c_2;

/**
 * Binds the two TextViews and routes taps on the systemMessage view to clickMessage.
 */
public class SystemChatFragment_ViewBinding implements Unbinder {
    private SystemChatFragment target;

    private View view;

    public SystemChatFragment_ViewBinding(final SystemChatFragment target, View source) {
        this.target = target;

        View view = c_2.b(source, R.id.systemMessage, "field 'systemMessage' and method 'clickMessage'");
        target.systemMessage = c_2.a(view, R.id.systemMessage, "field 'systemMessage'", TextView.class);
        // The clicked view is kept so unbind() can detach its listener.
        this.view = view;
        view.setOnClickListener((new b_2() {
            @Override
            public void b(View v) {
                target.clickMessage();
            }
        }));
        target.receiverDatetime = c_2.c(source, R.id.receiverDatetime, "field 'receiverDatetime'", TextView.class);
    }

    @Override
    public void unbind() {
        SystemChatFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // target is nulled first, so a second unbind() hits the check above instead of clearing
        // twice.
        this.target = null;
        target.systemMessage = null;
        target.receiverDatetime = null;
        // Detaching the listener stops the view from keeping the fragment reachable through the
        // click callback.
        this.view.setOnClickListener(null);
        this.view = null;
    }
}
