/*
 * Connects WebViewActivity to its layout. The constructor fills webContent and sends clicks on the
 * close button, through a debouncing listener, to clickBtnClose. unbind clears the activity
 * reference and its field, removes the click listener, and throws if it has already run.
 */
package com.dallenix;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewActivity_ViewBinding implements Unbinder
{
  private WebViewActivity target;

  private View closeButtonView;

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source)
  {
    this.target = target;

    target.webContent = Utils.findRequiredViewAsType(source, R.id.webContent, "field 'webContent'", WebView.class);
    View view;
    // This lookup throws, naming the method, if the layout has no close button.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView)
      {
        target.clickBtnClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind()
  {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webContent = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
