/*
 * Binds CrossingSettingFragment to its layout and loads the string arrays it uses from resources.
 * The list view becomes a fragment field and passes each item tap, with the tapped row view and
 * its position, to clickListItem. The register button calls clickBtnRegist. unbind() clears
 * listView and both listeners but leaves the eight arrays on the fragment, since they are not
 * views.
 */
package com.dallenix;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * {@link butterknife.Unbinder} class for {@link CrossingSettingFragment}.
 */
public class CrossingSettingFragment_ViewBinding implements Unbinder {
    private CrossingSettingFragment target;

    private View listViewView;
    /**
     * Kept only so unbind() can remove its click listener.
     */
    private View registButtonView;

    public CrossingSettingFragment_ViewBinding(final CrossingSettingFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
        target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
        listViewView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Unlike the crossing-log list, this handler also receives the tapped row view.
                target.clickListItem(itemView, position);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRegist, "method 'clickBtnRegist'");
        registButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnRegist();
            }
        });
        // The resources come from the source view's context, so the arrays follow that context's
        // configuration, such as its locale.
        Resources res = source.getContext().getResources();
        target.crossingArea = res.getStringArray(R.array.crossingArea);
        target.searchSex = res.getStringArray(R.array.searchSex);
        target.searchParam1 = res.getStringArray(R.array.searchProfileParams1);
        target.searchParam2 = res.getStringArray(R.array.searchProfileParams2);
        target.searchParam3 = res.getStringArray(R.array.searchProfileParams3);
        target.searchParam4 = res.getStringArray(R.array.searchProfileParams4);
        target.selectOnOff = res.getStringArray(R.array.selectOnOff);
        target.searchAttachment = res.getStringArray(R.array.searchAttachment);
    }

    @Override
    public void unbind() {
        CrossingSettingFragment target = this.target;
        // A second call throws IllegalStateException because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;

        ((AdapterView<?>) listViewView).setOnItemClickListener(null);
        listViewView = null;
        registButtonView.setOnClickListener(null);
        registButtonView = null;
    }
}
