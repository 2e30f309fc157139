/*
 * Finds the help text view and the two buttons in the inflated layout. It stores the text view in
 * the fragment and routes each button to the fragment's click method. unbind reverses all of this
 * and may run only once.
 */
package com.dallenix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the help text and the inquiry and withdrawal buttons of ArticleFragment.
 */
public class ArticleFragment_ViewBinding implements Unbinder {
    private ArticleFragment target;

    private View btnInquiryView;
    private View btnSecessionView;

    public ArticleFragment_ViewBinding(final ArticleFragment target, View source) {
        this.target = target;

        View view;
        // The findRequiredView calls throw when the id is missing from the layout, naming the
        // field or method in the message.
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnInquiry, "method 'clickBtnInquiry'");
        btnInquiryView = view;
        // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap
        // does not open the same screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnInquiry();
            }
        });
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
        // target is nulled below, so a second unbind reaches this throw.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.content = null;
        target = null;

        // Removing the listeners stops the buttons from holding the fragment after its view is
        // destroyed.
        btnInquiryView.setOnClickListener(null);
        btnInquiryView = null;
        btnSecessionView.setOnClickListener(null);
        btnSecessionView = null;
    }
}
