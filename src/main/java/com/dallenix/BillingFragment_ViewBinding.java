/*
 * Binds BillingFragment's point text and product list and sends row taps to clickListItem. unbind
 * clears both fields and the item listener and may run only once.
 */
package com.dallenix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * Binds BillingFragment's point text and product list.
 */
public class BillingFragment_ViewBinding implements Unbinder {
  private BillingFragment target;

  private View listViewView;

  public BillingFragment_ViewBinding(final BillingFragment target, View source) {
    this.target = target;

    View view;
    target.pointText = Utils.findRequiredViewAsType(source, R.id.pointText, "field 'pointText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only the position is forwarded; BillingFragment uses it as an index into
        // MainActivity.cartItems.
        target.clickListItem(position);
      }
    });
  }

  @Override
  public void unbind() {
    BillingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pointText = null;
    target.listView = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    // Dropping the reference leaves the list view free to be collected along with the fragment's
    // view.
    listViewView = null;
  }
}
