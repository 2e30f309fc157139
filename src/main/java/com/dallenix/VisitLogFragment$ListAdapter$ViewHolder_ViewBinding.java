/*
 * Attaches one list row's four views to its row holder and later detaches them. The constructor
 * stores each view in the holder's fields. unbind clears its own reference first and then nulls
 * those fields, so a second unbind call throws.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class VisitLogFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder
{
  private VisitLogFragment.ListAdapter.ViewHolder target;

  @UiThread
  public VisitLogFragment$ListAdapter$ViewHolder_ViewBinding(VisitLogFragment.ListAdapter.ViewHolder target,
      View source)
  {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or the view has another type, so
    // a row layout lacking any of these four views fails as soon as its holder is built.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.userData = Utils.findRequiredViewAsType(source, R.id.userData, "field 'userData'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    VisitLogFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickName = null;
    target.userData = null;
    target.selfIntroduction = null;
  }
}
