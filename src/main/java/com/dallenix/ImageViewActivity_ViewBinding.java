/*
 * Connects ImageViewActivity's image field and close button to the layout, and unbind reverses
 * this. The close button is kept in closeButtonView so unbind can remove its listener; a second
 * unbind throws IllegalStateException.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ImageViewActivity_ViewBinding implements Unbinder {
  private ImageViewActivity target;

  private View closeButtonView;

  public ImageViewActivity_ViewBinding(final ImageViewActivity target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
    closeButtonView = view;
    // Clicks go through the library's debouncing listener to clickBtnClose, which finishes the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnClose();
      }
    });
  }

  @Override
  public void unbind() {
    ImageViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
