/*
 * Registers a mail address and password with the server and stores both locally once the server
 * accepts them. onCreateView binds the views, takes the ApiService and the application context,
 * and sets the SettingActivity header. It also fills both fields from preferences when both saved
 * values are non-empty. clickBtnSave validates the fields and enqueues the request with the
 * one-time key. On "SUCCESS" it writes both values to the same preference keys that the prefill
 * reads. Both fields share focusChange, which hides the keyboard when either field loses focus.
 */
package com.dallenix;

import android.content.Context;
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

public class MailAddressFragment extends Fragment {

    private Context context;
    private ApiService apiService;
    private Unbinder unbinder;

    @BindView(R.id.mailAddress) EditText mailAddress;
    @BindView(R.id.password) EditText password;

    /**
     * Clearing focus first runs focusChange for whichever field had it, so the keyboard is hidden
     * before any dialog appears.
     */
    @OnClick(R.id.btnSave) public void clickBtnSave() {
        mailAddress.clearFocus();
        password.clearFocus();

        // If either field is empty, the method stops here with an alert and sends no request.
        if(mailAddress.getText().length() ==0 || password.getText().length() == 0) {
            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk);
            return;
        }

        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        Call call = apiService.registMailAddress(AppUtils.getStringPreference(context,"PREFS", "ONETIME_KEY"), mailAddress.getText().toString(), password.getText().toString() );
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Dismissed before the activity check, so the progress dialog closes even if the
                // fragment was detached while the request was pending.
                AppUtils.dismissProgressDialog();
                if(getActivity() == null) { return; }

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.parseTabList((String) response.body());
                    if(!list.isEmpty() && list.get(0).equals("SUCCESS")) {
                        // The stored values are read from the fields when the reply arrives, not
                        // when the request was sent, so edits made while it was pending are what
                        // get saved.
                        AppUtils.putStringPreference(context,"PREFS", "MAIL_ADDRESS", mailAddress.getText().toString());
                        AppUtils.putStringPreference(context,"PREFS", "PASSWORD", password.getText().toString());
                        AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage27, R.string.dialogOk);
                        // Each handled case returns. Anything else falls through to the error
                        // dialog below: an unsuccessful response, or a reply matching neither
                        // pattern.
                        return;
                    }
                    // Example: a reply parsed to ["FAILED", "address in use"] shows "address in
                    // use". A reply of just ["FAILED"] has size 1 and falls through to the error
                    // dialog.
                    if(list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, list.get(1), R.string.dialogOk);
                        return;
                    }
                }
                // Request failed or the response was not understood
                ((SettingActivity)getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // There was a network error
                AppLogger.debugWithTag("onFailure", " Throwable "+ t);
                AppUtils.dismissProgressDialog();
                if(getActivity() == null) { return; }
                ((SettingActivity)getActivity()).showErrorDialog();
            }
        });
    }

    @OnFocusChange({R.id.mailAddress, R.id.password}) public void focusChange(View view, boolean hasFocus) {
        if(!hasFocus) {
            // editText lost focus
            if(getActivity() == null) return;
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    /**
     * Bound to R.id.layout. It returns false so the touch still propagates, and clearing both
     * fields fires focusChange, which hides the keyboard.
     */
    @OnTouch(R.id.layout) public boolean touchBackground(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mailAddress.clearFocus();
            password.clearFocus();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.mail_address_fragment, container, false);
        unbinder = ButterKnife.bind(this, theView);

        if(getActivity() == null) { return theView; }
        apiService = ((AppController)getActivity().getApplication()).getApiService();
        ((SettingActivity)getActivity()).setHeaderTitle(getString(R.string.headerMailAddress));
        ((SettingActivity)getActivity()).setBackButtonVisible(true);

        context = getActivity().getApplicationContext();

        String mail = AppUtils.getStringPreference(context,"PREFS", "MAIL_ADDRESS");
        String pass = AppUtils.getStringPreference(context,"PREFS", "PASSWORD");
        // The fields are filled only when both values are stored, so a pair with one value missing
        // leaves both fields empty.
        if(!mail.isEmpty() && !pass.isEmpty()) {
            mailAddress.setText(mail);
            password.setText(pass);
        }

        return theView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
