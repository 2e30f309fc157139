/*
 * Connects the registration activity's views to its fields and handlers. The constructor looks up
 * each view in the inflated layout, stores a typed reference in the activity and attaches
 * listeners that forward clicks, focus changes and touches to the activity's methods. It also
 * loads the prefecture names into the activity. unbind reverses this by clearing the view fields
 * and detaching each listener it set, and it can succeed only once.
 */
package com.dallenix;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserRegistActivity_ViewBinding implements Unbinder {
    /**
     * Kept only until unbind, which nulls it to mark the bindings as cleared.
     */
    private UserRegistActivity target;
    /**
     * Only views that received a listener are kept here, so unbind can detach them later.
     */
    private View maleView;
    private View femaleView;
    private View addressView;
    private View ageView;
    private View nicknameView;
    private View signUpView;
    private View succeedView;
    private View termsView;
    private View privacyView;
    private View lawView;
    private View scrollView;

    public UserRegistActivity_ViewBinding(UserRegistActivity target, View view) {
        this.target = target;
        // The description string goes into the error raised when the id is missing from the
        // layout, naming the field and method that needed it.
        View maleButton = Utils.findRequiredView(view, R.id.btnMale, "field 'btnMale' and method 'clickSexButton'");
        // castView checks that the found view really is an ImageView before it is assigned to the
        // activity.
        target.btnMale = Utils.castView(maleButton, R.id.btnMale, "field 'btnMale'", ImageView.class);
        this.maleView = maleButton;
        // The debouncing base collapses rapid repeated taps, so one burst of taps reaches
        // clickSexButton once.
        maleButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The clicked view is passed on, so the activity can tell male from female by its
                // id.
                target.clickSexButton(view);
            }
        });
        View femaleButton = Utils.findRequiredView(view, R.id.btnFemale, "field 'btnFemale' and method 'clickSexButton'");
        target.btnFemale = Utils.castView(femaleButton, R.id.btnFemale, "field 'btnFemale'", ImageView.class);
        this.femaleView = femaleButton;
        femaleButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickSexButton(view);
            }
        });
        View addressField = Utils.findRequiredView(view, R.id.addressText, "field 'addressText' and method 'clickAddress'");
        target.addressText = Utils.castView(addressField, R.id.addressText, "field 'addressText'", EditText.class);
        this.addressView = addressField;
        addressField.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The address field forwards only the click, which starts the location-or-picker
                // flow in the activity.
                target.clickAddress();
            }
        });
        View ageField = Utils.findRequiredView(view, R.id.ageText, "field 'ageText' and method 'focusChange'");
        target.ageText = Utils.castView(ageField, R.id.ageText, "field 'ageText'", EditText.class);
        this.ageView = ageField;
        // Focus listeners are not debounced; every gain and loss reaches the activity, which
        // reacts only to losses.
        ageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                target.focusChange(view, focus);
            }
        });
        View nicknameField = Utils.findRequiredView(view, R.id.nicknameText, "field 'nicknameText' and method 'focusChange'");
        target.nicknameText = Utils.castView(nicknameField, R.id.nicknameText, "field 'nicknameText'", EditText.class);
        this.nicknameView = nicknameField;
        nicknameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                target.focusChange(view, focus);
            }
        });
        // The footer and checkbox get no listener, so no reference to them is kept on the binding
        // itself.
        target.footerLayout = Utils.findRequiredViewAsType(view, R.id.footerLayout, "field 'footerLayout'", LinearLayout.class);
        target.checkbox = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'checkbox'", CheckBox.class);
        // The sign-up button has a handler but no activity field; only this binding holds it.
        this.signUpView = Utils.findRequiredView(view, R.id.btnSignUp, "method 'signUp'");
        this.signUpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Debouncing here adds to the activity's own submitting flag as a guard against
                // double sends.
                target.signUp();
            }
        });
        this.succeedView = Utils.findRequiredView(view, R.id.succeed, "method 'clickSucceed'");
        this.succeedView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickSucceed();
            }
        });
        this.termsView = Utils.findRequiredView(view, R.id.terms, "method 'clickListItem'");
        this.termsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The terms, privacy and law rows share one handler, which picks the article code
                // from the view id.
                target.clickListItem(view);
            }
        });
        this.privacyView = Utils.findRequiredView(view, R.id.privacy, "method 'clickListItem'");
        this.privacyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickListItem(view);
            }
        });
        this.lawView = Utils.findRequiredView(view, R.id.law, "method 'clickListItem'");
        this.lawView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickListItem(view);
            }
        });
        this.scrollView = Utils.findRequiredView(view, R.id.scrollView, "method 'touchBackground'");
        // A plain touch listener is used because the activity method decides whether the touch is
        // consumed.
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The activity's return value is passed straight through, so false lets the scroll
                // view keep handling the gesture.
                return target.touchBackground(event);
            }
        });
        Resources resources = view.getContext().getResources();
        // The string array comes from resources rather than a view, so it needs no lookup in the
        // layout.
        target.prefectures = resources.getStringArray(R.array.prefectures);
    }

    @Override
    public void unbind() {
        UserRegistActivity target = this.target;
        if (target == null) {
            // Guards against a second unbind, which would otherwise hit views that are already
            // null.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared first, so any later call fails the check above.
            this.target = null;
            target.btnMale = null;
            target.btnFemale = null;
            target.addressText = null;
            target.ageText = null;
            target.nicknameText = null;
            target.footerLayout = null;
            target.checkbox = null;
            // Detaching the listeners drops the views' references to the anonymous listeners,
            // which hold the activity.
            this.maleView.setOnClickListener(null);
            this.maleView = null;
            this.femaleView.setOnClickListener(null);
            this.femaleView = null;
            this.addressView.setOnClickListener(null);
            this.addressView = null;
            this.ageView.setOnFocusChangeListener(null);
            this.ageView = null;
            this.nicknameView.setOnFocusChangeListener(null);
            this.nicknameView = null;
            this.signUpView.setOnClickListener(null);
            this.signUpView = null;
            this.succeedView.setOnClickListener(null);
            this.succeedView = null;
            this.termsView.setOnClickListener(null);
            this.termsView = null;
            this.privacyView.setOnClickListener(null);
            this.privacyView = null;
            this.lawView.setOnClickListener(null);
            this.lawView = null;
            this.scrollView.setOnTouchListener(null);
            this.scrollView = null;
        }
    }
}
