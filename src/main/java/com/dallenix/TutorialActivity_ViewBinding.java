/*
 * Assigns TutorialActivity's WebView field from the view tree and clears it on unbind; nulling
 * target first makes a second unbind throw.
 */
package com.dallenix;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class TutorialActivity_ViewBinding implements Unbinder {
    private TutorialActivity target;

    public TutorialActivity_ViewBinding(TutorialActivity target, View source) {
        this.target = target;
        // Fails with the quoted description if the layout has no WebView with this id.
        target.webContent = Utils.findRequiredViewAsType(source, R.id.webContent, "field 'webContent'", WebView.class);
    }

    @Override
    public void unbind() {
        TutorialActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.webContent = null;
    }
}
