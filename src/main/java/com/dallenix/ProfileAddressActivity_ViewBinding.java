/*
 * Wires ProfileAddressActivity's OK and back buttons to clickBtnOk and clickBtnBack through
 * debouncing listeners, failing if either view is missing, and loads the prefectures array used by
 * the prefecture dialog. unbind detaches both listeners and can run only once; the array stays
 * assigned.
 */
package com.dallenix;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileAddressActivity_ViewBinding implements Unbinder {
    private ProfileAddressActivity target;

    /**
     * Kept only so unbind can remove their listeners, since the activity holds no fields for these
     * views.
     */
    private View okButton;
    private View backButton;


    public ProfileAddressActivity_ViewBinding(ProfileAddressActivity target, View source) {
        this.target = target;

        View okBtnView = Utils.findRequiredView(source, R.id.btnOk, "method 'clickBtnOk'");
        okButton = okBtnView;
        okBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {target.clickBtnOk();}
        });

        View backBtnView = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
        backButton = backBtnView;
        backBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {target.clickBtnBack();}
        });

        // Initialize the bindings properties
        target.prefectures = source.getContext().getResources().getStringArray(R.array.prefectures);
    }

    @Override
    public void unbind() {
        ProfileAddressActivity target = this.target;
        if(target == null) {throw new IllegalStateException("Bindings already cleared.");}
        this.target = null;

        okButton.setOnClickListener(null);
        okButton = null;

        backButton.setOnClickListener(null);
        backButton = null;
    }
}
