/*
 * Binds CrossingLogFragment to its layout. It stores listView, btnCrossing and noDataText in the
 * fragment and wires row taps to clickList, the favorite and visit tabs to clickTab, and the
 * reload button to clickBtnReload. The constructor throws if an id is missing or has the wrong
 * type. unbind() may run once; it nulls the three fields and removes the four listeners.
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
 * {@link butterknife.Unbinder} class for {@link CrossingLogFragment}.
 */
public class CrossingLogFragment_ViewBinding implements Unbinder {
    private CrossingLogFragment target;

    /**
     * These four views are kept only so unbind() can remove their listeners.
     */
    private View listViewView;
    private View favoriteTabView;
    private View visitTabView;
    private View reloadButtonView;

    public CrossingLogFragment_ViewBinding(final CrossingLogFragment target, View source) {
        this.target = target;

        View view;
        // The list view is both a field and a source of item clicks, so it is cast for the field
        // and kept for its listener.
        view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickList'");
        target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
        listViewView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the position is passed on; clickList uses it to index the fragment's items.
                target.clickList(position);
            }
        });
        target.btnCrossing = Utils.findRequiredViewAsType(source, R.id.btnCrossing, "field 'btnCrossing'", TextView.class);
        target.noDataText = Utils.findRequiredViewAsType(source, R.id.noDataText, "field 'noDataText'", TextView.class);
        // Both tabs share clickTab, which tells them apart by the clicked view's id.
        view = Utils.findRequiredView(source, R.id.btnFavorite, "method 'clickTab'");
        favoriteTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickTab(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnVisit, "method 'clickTab'");
        visitTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickTab(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
        reloadButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnReload();
            }
        });
    }

    @Override
    public void unbind() {
        CrossingLogFragment target = this.target;
        // A second call throws because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.btnCrossing = null;
        target.noDataText = null;

        ((AdapterView<?>) listViewView).setOnItemClickListener(null);
        listViewView = null;
        favoriteTabView.setOnClickListener(null);
        favoriteTabView = null;
        visitTabView.setOnClickListener(null);
        visitTabView = null;
        reloadButtonView.setOnClickListener(null);
        reloadButtonView = null;
    }
}
