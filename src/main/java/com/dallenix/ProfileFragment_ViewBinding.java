/*
 * Binds the ProfileFragment's views from the inflated source hierarchy onto its fields and
 * attaches listeners that forward clicks, touches and focus changes to the fragment's handler
 * methods. The constructor looks up each required view by id and casts it to the field's type.
 * Every view that gets a listener is also kept in a private field of this class, because unbind
 * uses those references to detach the listeners after the fragment's own fields are nulled. unbind
 * may run only once per binding; a second call throws.
 */
package com.dallenix;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: unbind sets it to null, and a later unbind call sees the null and
   * fails.
   */
  private ProfileFragment target;

  /**
   * Listener-bearing views are held here rather than read back from target, since btnSendMessage
   * and layout have no field on the fragment and these are the only references to them.
   */
  private View btnLimitView;

  private View btnFavoriteView;

  private View btnBlockView;

  private View thumbnailImageView;

  private View btnVideoView;

  private View profileListView;

  private View messageView;

  private View btnAttachmentView;

  private View btnSendMessageView;

  private View layoutView;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the error message raised when the id is absent or the view
    // has the wrong type.
    view = Utils.findRequiredView(source, R.id.btnLimit, "field 'btnLimit' and method 'clickBtnLimit'");
    target.btnLimit = Utils.castView(view, R.id.btnLimit, "field 'btnLimit'", ImageView.class);
    btnLimitView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a quick double tap runs clickBtnLimit once.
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
    view = Utils.findRequiredView(source, R.id.btnBlock, "field 'btnBlock' and method 'clickBtnBlock'");
    target.btnBlock = Utils.castView(view, R.id.btnBlock, "field 'btnBlock'", ImageView.class);
    btnBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnBlock();
      }
    });
    view = Utils.findRequiredView(source, R.id.thumbnailImage, "field 'thumbnailImage' and method 'clickThumbnail'");
    target.thumbnailImage = Utils.castView(view, R.id.thumbnailImage, "field 'thumbnailImage'", ImageView.class);
    thumbnailImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickThumbnail();
      }
    });
    // Bound as a field only, with no listener, so no view reference is kept and unbind just nulls
    // the field.
    target.imageFilter = Utils.findRequiredViewAsType(source, R.id.imageFilter, "field 'imageFilter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnVideo, "field 'btnVideo' and method 'clickBtnVideo'");
    target.btnVideo = Utils.castView(view, R.id.btnVideo, "field 'btnVideo'", RelativeLayout.class);
    btnVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnVideo();
      }
    });
    target.thumbnailVideo = Utils.findRequiredViewAsType(source, R.id.thumbnailVideo, "field 'thumbnailVideo'", ImageView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profileList, "field 'profileList' and method 'touchBackground'");
    target.profileList = Utils.castView(view, R.id.profileList, "field 'profileList'", ListView.class);
    profileListView = view;
    // Returns touchBackground's result as-is; returning true consumes the event, so the ListView's
    // own touch handling such as scrolling does not see it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return target.touchBackground(event);
      }
    });
    target.inputForm = Utils.findRequiredViewAsType(source, R.id.inputForm, "field 'inputForm'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    messageView = view;
    // Both the view and the new focus state are passed through, so focusChange can react to
    // gaining and to losing focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        target.focusChange(view, hasFocus);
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
    // Method-only binding: no fragment field is set, and the clicked view itself is passed to the
    // handler.
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "method 'clickBtnSendMessage'");
    btnSendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSendMessage(v);
      }
    });
    // The root layout shares the touchBackground handler with profileList, so touches on either
    // area reach the same method.
    view = Utils.findRequiredView(source, R.id.layout, "method 'touchBackground'");
    layoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return target.touchBackground(event);
      }
    });
    // The string array is read once at bind time from the source view's resources and is not
    // reloaded afterwards.
    Context context = source.getContext();
    target.profileParamTitles = context.getResources().getStringArray(R.array.profileParamTitles);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are touched, so a second unbind call throws rather than nulling
    // already-null fields.
    this.target = null;

    // Only view fields are nulled; profileParamTitles keeps its array after unbinding.
    target.btnLimit = null;
    target.btnFavorite = null;
    target.btnBlock = null;
    target.thumbnailImage = null;
    target.imageFilter = null;
    target.btnVideo = null;
    target.thumbnailVideo = null;
    target.selfIntroduction = null;
    target.profileList = null;
    target.inputForm = null;
    target.message = null;
    target.btnAttachment = null;

    // Listeners are detached through this class's own references, so they still work after the
    // target fields above have been cleared.
    btnLimitView.setOnClickListener(null);
    btnLimitView = null;
    btnFavoriteView.setOnClickListener(null);
    btnFavoriteView = null;
    btnBlockView.setOnClickListener(null);
    btnBlockView = null;
    thumbnailImageView.setOnClickListener(null);
    thumbnailImageView = null;
    btnVideoView.setOnClickListener(null);
    btnVideoView = null;
    profileListView.setOnTouchListener(null);
    profileListView = null;
    messageView.setOnFocusChangeListener(null);
    messageView = null;
    btnAttachmentView.setOnClickListener(null);
    btnAttachmentView = null;
    btnSendMessageView.setOnClickListener(null);
    btnSendMessageView = null;
    layoutView.setOnTouchListener(null);
    layoutView = null;
  }
}
