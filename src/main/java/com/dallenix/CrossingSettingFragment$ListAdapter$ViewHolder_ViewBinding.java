package com.dallenix;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ViewFinder;

/**
 * Binds each ViewHolder field to the view with the matching id inside the row view. Every listed
 * id must exist in view_crossing_setting.
 */
public class CrossingSettingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CrossingSettingFragment.ListAdapter.ViewHolder target;

    public CrossingSettingFragment$ListAdapter$ViewHolder_ViewBinding(CrossingSettingFragment.ListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.layout = ViewFinder.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
        target.blank = ViewFinder.findRequiredView(source, R.id.blank, "field 'blank'");
        target.icon = ViewFinder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.title = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.content = ViewFinder.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.arrow = ViewFinder.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
        target.toggle = ViewFinder.findRequiredViewAsType(source, R.id.toggle, "field 'toggle'", ImageView.class);
    }

    @Override
    public void unbind() {
        CrossingSettingFragment.ListAdapter.ViewHolder target = this.target;
        // Unbinding works once. A second call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are nulled so the holder keeps no references to the row's views after unbind.
        target.layout = null;
        target.blank = null;
        target.icon = null;
        target.title = null;
        target.content = null;
        target.arrow = null;
        target.toggle = null;
    }
}
