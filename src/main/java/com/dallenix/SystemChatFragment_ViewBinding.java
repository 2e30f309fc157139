/*
 * Fills SystemChatFragment's two TextView fields from the inflated view and routes debounced
 * clicks on the message view to clickMessage; unbind undoes each of these steps.
 */
package com.dallenix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemChatFragment_ViewBinding implements Unbinder {
    private SystemChatFragment target;

    /**
     * Kept so unbind can remove the click listener from the same view.
     */
    private View view;

    public SystemChatFragment_ViewBinding(final SystemChatFragment target, View source) {
        this.target = target;

        // findRequiredView fails with the quoted description if the layout lacks this id.
        View view = Utils.findRequiredView(source, R.id.systemMessage, "field 'systemMessage' and method 'clickMessage'");
        target.systemMessage = Utils.castView(view, R.id.systemMessage, "field 'systemMessage'", TextView.class);
        this.view = view;
        view.setOnClickListener((new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMessage();
            }
        }));
        target.receiverDatetime = Utils.findRequiredViewAsType(source, R.id.receiverDatetime, "field 'receiverDatetime'", TextView.class);
    }

    @Override
    public void unbind() {
        SystemChatFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any second unbind hit the IllegalStateException above.
        this.target = null;
        target.systemMessage = null;
        target.receiverDatetime = null;
        this.view.setOnClickListener(null);
        this.view = null;
    }
}
