/*
 * Connects MainActivity to its layout: it assigns ten of the activity's view fields and attaches
 * click handlers to six views, and unbind undoes both. The back and setting buttons call their own
 * methods. All four navigation buttons share clickNavMenu, and each passes the tapped view as its
 * argument. unbind nulls the fields and listeners, and throws IllegalStateException if called
 * after an earlier unbind.
 */
package com.dallenix;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View btnBackView;

  private View btnNavChatView;

  private View btnNavSearchView;

  private View btnNavHistoryView;

  private View btnNavPointView;

  private View btnSettingView;

  /**
   * A missing or mistyped view at any step throws from here, and the fields assigned before that
   * step stay set.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Views that are only fields are fetched with Utils.findRequiredViewAsType and not stored here.
    // Views that also carry a handler go through Utils.findRequiredView and Utils.castView, and are
    // stored so unbind can remove the listener.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'clickBtnBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    // DebouncingOnClickListener filters rapid repeated taps before calling clickBtnBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickBtnBack();
      }
    });
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.footerLayout, "field 'footerLayout'", LinearLayout.class);
    target.footerWebBanner = Utils.findRequiredViewAsType(source, R.id.footerWebBanner, "field 'footerWebBanner'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btnNavChat, "field 'btnNavChat' and method 'clickNavMenu'");
    target.btnNavChat = Utils.castView(view, R.id.btnNavChat, "field 'btnNavChat'", ImageView.class);
    btnNavChatView = view;
    // The clicked view passed to clickNavMenu is the only difference between the four navigation
    // buttons' calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickNavMenu(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNavSearch, "field 'btnNavSearch' and method 'clickNavMenu'");
    target.btnNavSearch = Utils.castView(view, R.id.btnNavSearch, "field 'btnNavSearch'", ImageView.class);
    btnNavSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickNavMenu(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNavHistory, "field 'btnNavHistory' and method 'clickNavMenu'");
    target.btnNavHistory = Utils.castView(view, R.id.btnNavHistory, "field 'btnNavHistory'", ImageView.class);
    btnNavHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickNavMenu(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNavPoint, "field 'btnNavPoint' and method 'clickNavMenu'");
    target.btnNavPoint = Utils.castView(view, R.id.btnNavPoint, "field 'btnNavPoint'", ImageView.class);
    btnNavPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickNavMenu(view);
      }
    });
    target.unreadBadge = Utils.findRequiredViewAsType(source, R.id.unreadBadge, "field 'unreadBadge'", ImageView.class);
    // The setting button is looked up only to attach clickBtnSetting. The activity has no field
    // for it, so unbind clears only its listener and this object's reference.
    view = Utils.findRequiredView(source, R.id.btnSetting, "method 'clickBtnSetting'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickBtnSetting();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before anything else. A repeated
    // unbind then hits the null check and throws instead of clearing the views twice.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.headerTitle = null;
    target.btnBack = null;
    target.footerLayout = null;
    target.footerWebBanner = null;
    target.btnNavChat = null;
    target.btnNavSearch = null;
    target.btnNavHistory = null;
    target.btnNavPoint = null;
    target.unreadBadge = null;

    // Only views that carry listeners are stored here, so only these six are detached. The
    // field-only views need nothing beyond the nulling of the activity's references above.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnNavChatView.setOnClickListener(null);
    btnNavChatView = null;
    btnNavSearchView.setOnClickListener(null);
    btnNavSearchView = null;
    btnNavHistoryView.setOnClickListener(null);
    btnNavHistoryView = null;
    btnNavPointView.setOnClickListener(null);
    btnNavPointView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
  }
}
