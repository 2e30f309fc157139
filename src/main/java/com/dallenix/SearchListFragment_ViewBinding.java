/*
 * Attaches SearchListFragment to its layout. The constructor fills searchList and noDataText and
 * sets listeners that forward item clicks and button clicks to clickSearchList, clickBtnReload and
 * clickTab. Each view that received a listener is kept in a field so unbind() can detach the
 * listener and drop the reference. target doubles as the cleared flag, so a second unbind() throws
 * IllegalStateException.
 */
package com.dallenix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the list and the no-data text, and wires the item click and the three button clicks into
 * the fragment. unbind() removes them.
 */
public class SearchListFragment_ViewBinding implements Unbinder {

    private SearchListFragment target;
    private View viewSearchList;

    private View viewBtnReload;

    private View viewBtnSearchThumbnail;

    private View viewBtnSearchSetting;

    public SearchListFragment_ViewBinding(SearchListFragment fragment, View source) {
        this.target = fragment;

        View view = Utils.findRequiredView(source, R.id.searchList, "field 'searchList' and method 'clickSearchList'");
        fragment.searchList = Utils.castView(view, R.id.searchList, "field 'searchList'", ListView.class);
        this.viewSearchList = view;
        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView view, View view2, int position, long id) {
                fragment.clickSearchList(position);
            }
        });
        // noDataText gets no listener, so it is not stored for unbind().
        fragment.noDataText = Utils.findRequiredViewAsType(source, R.id.noDataText, "field 'noDataText'", TextView.class);

        View view2 = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
        this.viewBtnReload = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                fragment.clickBtnReload();
            }
        });

        // Both tab buttons pass their own view, and clickTab switches on its id to choose the
        // destination.
        View view3 = Utils.findRequiredView(source, R.id.btnSearchThumbnail, "method 'clickTab'");
        this.viewBtnSearchThumbnail = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                fragment.clickTab(view);
            }
        });

        View view4 = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickTab'");
        this.viewBtnSearchSetting = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                fragment.clickTab(view);
            }
        });
    }

    @Override
    public void unbind() {
        SearchListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the rest makes a repeated call fail at the check above.
        this.target = null;
        target.searchList = null;
        target.noDataText = null;
        ((AdapterView) viewSearchList).setOnItemClickListener(null);
        this.viewSearchList = null;
        viewBtnReload.setOnClickListener(null);
        this.viewBtnReload = null;
        viewBtnSearchThumbnail.setOnClickListener(null);
        this.viewBtnSearchThumbnail = null;
        viewBtnSearchSetting.setOnClickListener(null);
        this.viewBtnSearchSetting = null;
    }
}
