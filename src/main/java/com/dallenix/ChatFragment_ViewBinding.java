/*
 * Connects a ChatFragment to the views of its layout and sends their events back to it. The
 * constructor looks up each view by id and stores the typed ones in the fragment's fields. It
 * keeps its own reference to every view that gets a listener, then attaches touch, focus and click
 * listeners that call the fragment's handlers. unbind() undoes this once: it nulls the fragment's
 * view fields, removes every listener it set and drops its own references.
 */
package com.dallenix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * {@link butterknife.Unbinder} class for {@link ChatFragment}.
 */
public class ChatFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment from construction until unbind(); a null value afterwards marks the
     * bindings as cleared.
     */
    private ChatFragment target;

    /**
     * These nine fields keep each view that received a listener, so unbind() can remove it later.
     * The fragment has no field for btnReload, btnProfile, btnBlock or btnSendMessage, so those
     * views are held only here.
     */
    private View chatListView;
    private View messageView;
    private View btnLimitView;
    private View btnFavoriteView;
    private View btnAttachmentView;
    private View btnReloadView;
    private View btnProfileView;
    private View btnBlockView;
    private View btnSendMessageView;

    /**
     * Fails fast. findRequiredView throws if an id is absent from source, and castView throws if
     * the view is not of the named class; the quoted text names the field or method in the error.
     * target is final because the anonymous listeners capture it.
     */
    public ChatFragment_ViewBinding(final ChatFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.chatList, "field 'chatList' and method 'touchChatList'");
        target.chatList = Utils.castView(view, R.id.chatList, "field 'chatList'", ListView.class);
        chatListView = view;
        // The result of touchChatList is returned unchanged, so the fragment decides whether the
        // touch is consumed before the list's own touch handling runs.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.touchChatList(event);
            }
        });
        view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
        target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
        messageView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.focusChange(v, hasFocus);
            }
        });
        // inputForm gets a field but no listener, so no reference to it is kept for unbind().
        target.inputForm = Utils.findRequiredViewAsType(source, R.id.inputForm, "field 'inputForm'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btnLimit, "field 'btnLimit' and method 'clickBtnLimit'");
        target.btnLimit = Utils.castView(view, R.id.btnLimit, "field 'btnLimit'", ImageView.class);
        btnLimitView = view;
        // DebouncingOnClickListener ignores a click that arrives before the main thread has
        // processed the previous one. The flag is shared across all such listeners, so rapid taps
        // on any of these buttons produce a single handler call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnLimit();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnFavorite, "field 'btnFavorite' and method 'clickBtnFavorite'");
        target.btnFavorite = Utils.castView(view, R.id.btnFavorite, "field 'btnFavorite'", ImageView.class);
        btnFavoriteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnFavorite();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnAttachment, "field 'btnAttachment' and method 'clickBtnAttachment'");
        target.btnAttachment = Utils.castView(view, R.id.btnAttachment, "field 'btnAttachment'", ImageView.class);
        btnAttachmentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnAttachment();
            }
        });
        // From here on the views are bound only for their click handlers, and no fragment field
        // receives them.
        view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
        btnReloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnReload();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnProfile, "method 'clickBtnProfile'");
        btnProfileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnProfile();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBlock, "method 'clickBtnBlock'");
        btnBlockView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnBlock();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSendMessage, "method 'clickBtnSendMessage'");
        btnSendMessageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Of all the click handlers, only this one is passed the clicked view.
                target.clickBtnSendMessage(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A second call throws IllegalStateException because the first call set target to null.
        ChatFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the six views the fragment holds as fields are nulled here; the views with
        // listeners are cleared below.
        target.chatList = null;
        target.message = null;
        target.inputForm = null;
        target.btnLimit = null;
        target.btnFavorite = null;
        target.btnAttachment = null;

        // Removing each listener means the views no longer hold anonymous classes that reference
        // the fragment.
        chatListView.setOnTouchListener(null);
        chatListView = null;
        messageView.setOnFocusChangeListener(null);
        messageView = null;
        btnLimitView.setOnClickListener(null);
        btnLimitView = null;
        btnFavoriteView.setOnClickListener(null);
        btnFavoriteView = null;
        btnAttachmentView.setOnClickListener(null);
        btnAttachmentView = null;
        btnReloadView.setOnClickListener(null);
        btnReloadView = null;
        btnProfileView.setOnClickListener(null);
        btnProfileView = null;
        btnBlockView.setOnClickListener(null);
        btnBlockView = null;
        btnSendMessageView.setOnClickListener(null);
        btnSendMessageView = null;
    }
}
