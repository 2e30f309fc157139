/*
 * Lets a user send a mail address and password to the preLoginSucceed API. When the reply begins
 * with SUCCESS, it stores the returned UID, one-time key and a registration code in the PREFS
 * preferences and then restarts at SplashActivity. apiClient is set in onCreateView only when an
 * activity is attached, so clickBtnSubmit depends on onCreateView having run with one.
 * AppUtils.parseTabList splits the reply body into a list, and its first entry chooses among
 * success, a server-supplied error message and a generic error dialog. When either field loses
 * focus, focusChange hides the keyboard.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationSucceedFragment extends Fragment {

    @BindView(R.id.mailAddress) EditText mailAddress;
    @BindView(R.id.password) EditText password;

    private ApiService apiClient;
    private Unbinder unbinder;

    @OnClick(R.id.btnSubmit)
    public void clickBtnSubmit() {

        // Clearing focus fires focusChange for whichever field held it, so the keyboard is hidden
        // before any dialog appears.
        mailAddress.clearFocus();
        password.clearFocus();

        // Only the length is checked, so text made of spaces counts as filled in.
        if ( mailAddress.getText().length() == 0 || password.getText().length() == 0 ) {

            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk);
            return;
        }
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        // The call is asynchronous, so either callback may run after the fragment has left its
        // activity; that is why each one checks getActivity().
        apiClient.preLoginSucceed(mailAddress.getText().toString(), password.getText().toString()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // The progress dialog is dismissed before the getActivity() check, so it closes even when
                // the result is then ignored.
                AppUtils.dismissProgressDialog();

                if (getActivity() == null) {
                    return;
                }

                if ( response.isSuccessful() ) {
                    String body = (String) response.body();
                    ArrayList tabList = AppUtils.parseTabList(body);

                    // A first entry of SUCCESS passes the whole list to onRegistrationSucceeded,
                    // which reads entries 1 to 3.
                    if ( !tabList.isEmpty() && ((String) tabList.get(0)).equals("SUCCESS") ) {

                        onRegistrationSucceeded(tabList);
                        return;
                    }
                    else if ( tabList.size() > 1 && ((String) tabList.get(0)).equals("FAILED") ) {

                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) tabList.get(1), R.string.dialogOk);
                        return;
                    }
                }

                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);

            }

            @Override
            public void onFailure(Call call, Throwable error) {

                AppLogger.debugWithTag("onFailure"," Throwable " + error);

                if (getActivity() == null) {
                    return;
                }

                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);

            }
        });
    }

    @OnClick(R.id.buttonClose)
    public void clickClose() {

        // Returns to the previous entry on the parent fragment manager's back stack.
        getParentFragmentManager().popBackStack();
    }

    @OnFocusChange({ R.id.mailAddress, R.id.password})
    public void focusChange(View view, boolean hasFocus) {

        // The keyboard is hidden only when a field loses focus while the fragment still has an
        // activity.
        if ( !hasFocus && getActivity() != null ) {

            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    @OnTouch(R.id.layout)
    public boolean touchBackground(MotionEvent mv) {

        // 0 is MotionEvent.ACTION_DOWN, so focus is cleared once, at the start of each touch.
        // Returning false leaves the event unconsumed.
        if ( mv.getAction() == 0 ) {

            mailAddress.clearFocus();
            password.clearFocus();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.registration_succeed_fragment, container, false);
        // Binding happens before the getActivity() check, so the fields are bound even when apiClient stays
        // null.
        this.unbinder = ButterKnife.bind(this, view);

        if (getActivity() == null) {
            return view;
        }
        this.apiClient = ((AppController) getActivity().getApplication()).getApiService();
        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // After unbinding, the EditText fields are null until onCreateView binds them again.
        this.unbinder.unbind();
    }

    /**
     * Expects entries 1, 2 and 3 to hold the UID, the one-time key and a flag. A flag of "1"
     * stores REGIST_CD 2, and any other value stores 1. The writes go through the application
     * context.
     */
    private void onRegistrationSucceeded(ArrayList list) {

        if (getActivity() == null) {
            return;
        }
        Context context = getActivity().getApplicationContext();

        AppUtils.putStringPreference(context, "PREFS", "UID", (String) list.get(1));
        AppUtils.putStringPreference(context, "PREFS", "ONETIME_KEY", (String) list.get(2));

        if ( ((String) list.get(3)).equals("1") ) {

            AppUtils.putIntPreference(context, "PREFS", "REGIST_CD", 2);
        }
        else {
            AppUtils.putIntPreference(context, "PREFS", "REGIST_CD", 1);
        }
        // Because the dialog cannot be cancelled, its OK button is the only way to close it, and
        // that button always leads to goToSplash.
        new AlertDialog.Builder(getActivity()).setMessage(R.string.dialogMessage33).setCancelable(false).setPositiveButton(R.string.dialogOk, (dialog, id) -> goToSplash(dialog, id)).show();
    }

    private void goToSplash(DialogInterface dialog, int id) {

        // NEW_TASK combined with CLEAR_TOP starts SplashActivity and closes any activities above
        // an existing instance of it; finish() then removes the current activity as well.
        startActivity(new Intent(getActivity(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
    }
}
