/*
 * Connects the settings fragment to its inflated layout. The constructor stores the three required
 * views on the fragment, forwards spinner selections, list item taps and register button clicks to
 * the fragment's methods, and loads its two string arrays from resources. unbind reverses this,
 * clearing the view fields and removing the listeners, and may run only once.
 */
package com.dallenix;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileOpenSettingFragment_ViewBinding implements Unbinder {
    private ProfileOpenSettingFragment target;

    private View spinnerView;
    private View listViewView;
    private View buttonView;

    public ProfileOpenSettingFragment_ViewBinding(final ProfileOpenSettingFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id; the message names both the field and the method that
        // rely on it.
        view = Utils.findRequiredView(source, R.id.openCdSpinner, "field 'openCdSpinner' and method 'spinnerSelected'");
        target.openCdSpinner = Utils.castView(view, R.id.openCdSpinner, "field 'openCdSpinner'", Spinner.class);
        spinnerView = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the parent is passed on; the fragment reads the position from the spinner
                // itself.
                target.spinnerSelected(parent);
            }

            // Clearing the selection has no effect on the fragment.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        target.customHeadline = Utils.findRequiredViewAsType(source, R.id.customHeadline, "field 'customHeadline'", TextView.class);
        view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
        target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
        listViewView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the position is forwarded; the fragment uses it to index
                // SettingKeys.profileEditFields.
                target.clickListItem(position);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRegist, "method 'clickBtnRegist'");
        buttonView = view;
        // ButterKnife's debouncing listener ignores clicks that follow too quickly after one it
        // has just handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnRegist();
            }
        });
        Context context = source.getContext();
        Resources r = context.getResources();
        target.profileOpenCds = r.getStringArray(R.array.profileOpenCds);
        target.profileCustomOpenCds = r.getStringArray(R.array.profileCustomOpenCds);
    }

    @Override
    public void unbind() {
        ProfileOpenSettingFragment target = this.target;

        // A null target means unbind already ran, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.openCdSpinner = null;
        target.customHeadline = null;
        target.listView = null;
        ((AdapterView<?>) spinnerView).setOnItemSelectedListener(null);
        spinnerView = null;
        ((AdapterView<?>) listViewView).setOnItemClickListener(null);
        listViewView = null;
        // Listeners are removed so the views no longer reference the fragment.
        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
