/*
 * Reports soft-keyboard show and hide events by listening to global layouts of the activity's
 * content view and comparing the root view's height with the window's visible frame.
 */
package com.dallenix;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

abstract class KeyboardVisibilityUtils {
    /**
     * Returns the first child of the content frame, which exists only after the activity has set
     * its content view.
     */
    private static View getContentView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void setKeyboardVisibilityListener(final Activity activity, final BooleanCallback listener) {
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        } else if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        } else {
            final View contentView = getContentView(activity);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private final int heightThreshold = Math.round(AppUtils.dpToPx(activity, 100.0f));
                private boolean wasVisible = false;
                private final Rect visibleFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    boolean z = true;
                    contentView.getWindowVisibleDisplayFrame(this.visibleFrame);
                    // With a 2000 px root, a 1300 px visible frame and a 300 px threshold, the 700
                    // px gap counts as the keyboard being shown.
                    if (contentView.getRootView().getHeight() - this.visibleFrame.height() <= this.heightThreshold) {
                        z = false;
                    }
                    // The listener fires only on a change. Because wasVisible starts false,
                    // nothing is reported until the keyboard first appears.
                    if (z != this.wasVisible) {
                        this.wasVisible = z;
                        listener.onResult(z);
                    }
                }
            });
        }
    }
}
