/*
 * Wires the child views of a settings list row into the adapter's view holder, and later releases
 * them. The constructor looks up each required view in the row by id and casts it to the type its
 * field expects. unbind nulls the same seven fields.
 */
package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class CrossingSettingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CrossingSettingFragment.ListAdapter.ViewHolder target;

    public CrossingSettingFragment$ListAdapter$ViewHolder_ViewBinding(CrossingSettingFragment.ListAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup is given a field description, which ButterKnife puts in the exception it
        // throws when the id is missing or has the wrong view type.
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
        target.blank = Utils.findRequiredView(source, R.id.blank, "field 'blank'");
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
        target.toggle = Utils.findRequiredViewAsType(source, R.id.toggle, "field 'toggle'", ImageView.class);
    }

    @Override
    public void unbind() {
        CrossingSettingFragment.ListAdapter.ViewHolder target = this.target;
        // A second unbind fails fast here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout = null;
        target.blank = null;
        target.icon = null;
        target.title = null;
        target.content = null;
        target.arrow = null;
        target.toggle = null;
    }
}
