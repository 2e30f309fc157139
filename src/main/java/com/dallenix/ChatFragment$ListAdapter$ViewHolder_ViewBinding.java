/*
 * Fills the sixteen view fields of a chat row holder from one row's root view, and clears them
 * later. The constructor looks up every view at once by its id and checks its type. unbind sets
 * both the holder's fields and this object's reference to null. Calling unbind a second time
 * therefore finds no target and throws IllegalStateException. The fields cover the sender side,
 * the receiver side and the load-more button, and must match the layout the holder was made from.
 */
package com.dallenix;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ChatFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder whose fields this binding fills. unbind sets it to null, and a later call uses
     * that null to detect that the bindings were already cleared.
     */
    private ChatFragment.ListAdapter.ViewHolder target;

    /**
     * Looks up each view under the row root by id and casts it to the field's type.
     * findRequiredViewAsType fails with an error naming the field when an id is absent. The row
     * layout must therefore contain all sixteen ids, even those of the side a row will hide.
     */
    public ChatFragment$ListAdapter$ViewHolder_ViewBinding(ChatFragment.ListAdapter.ViewHolder target, View view) {
        this.target = target;
        target.senderLayout = Utils.findRequiredViewAsType(view, R.id.senderLayout, "field 'senderLayout'", LinearLayout.class);
        target.senderMessage = Utils.findRequiredViewAsType(view, R.id.senderMessage, "field 'senderMessage'", TextView.class);
        target.btnSenderImage = Utils.findRequiredViewAsType(view, R.id.btnSenderImage, "field 'btnSenderImage'", FrameLayout.class);
        target.senderImage = Utils.findRequiredViewAsType(view, R.id.senderImage, "field 'senderImage'", ImageView.class);
        target.btnSenderVideo = Utils.findRequiredViewAsType(view, R.id.btnSenderVideo, "field 'btnSenderVideo'", FrameLayout.class);
        target.senderVideo = Utils.findRequiredViewAsType(view, R.id.senderVideo, "field 'senderVideo'", ImageView.class);
        target.senderDatetime = Utils.findRequiredViewAsType(view, R.id.senderDatetime, "field 'senderDatetime'", TextView.class);
        target.receiverLayout = Utils.findRequiredViewAsType(view, R.id.receiverLayout, "field 'receiverLayout'", LinearLayout.class);
        target.receiverThumbnail = Utils.findRequiredViewAsType(view, R.id.receiverThumbnail, "field 'receiverThumbnail'", ImageView.class);
        target.receiverMessage = Utils.findRequiredViewAsType(view, R.id.receiverMessage, "field 'receiverMessage'", TextView.class);
        target.btnReceiverImage = Utils.findRequiredViewAsType(view, R.id.btnReceiverImage, "field 'btnReceiverImage'", FrameLayout.class);
        target.receiverImage = Utils.findRequiredViewAsType(view, R.id.receiverImage, "field 'receiverImage'", ImageView.class);
        target.btnReceiverVideo = Utils.findRequiredViewAsType(view, R.id.btnReceiverVideo, "field 'btnReceiverVideo'", FrameLayout.class);
        target.receiverVideo = Utils.findRequiredViewAsType(view, R.id.receiverVideo, "field 'receiverVideo'", ImageView.class);
        target.receiverDatetime = Utils.findRequiredViewAsType(view, R.id.receiverDatetime, "field 'receiverDatetime'", TextView.class);
        target.btnNext = Utils.findRequiredViewAsType(view, R.id.btnNext, "field 'btnNext'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatFragment.ListAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The reference is dropped before the fields are cleared, so any second unbind throws
            // instead of clearing again. Clearing the fields releases the row views the holder was
            // pointing at.
            this.target = null;
            target.senderLayout = null;
            target.senderMessage = null;
            target.btnSenderImage = null;
            target.senderImage = null;
            target.btnSenderVideo = null;
            target.senderVideo = null;
            target.senderDatetime = null;
            target.receiverLayout = null;
            target.receiverThumbnail = null;
            target.receiverMessage = null;
            target.btnReceiverImage = null;
            target.receiverImage = null;
            target.btnReceiverVideo = null;
            target.receiverVideo = null;
            target.receiverDatetime = null;
            target.btnNext = null;
        }
    }
}
