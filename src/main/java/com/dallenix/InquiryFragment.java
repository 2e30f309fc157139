/*
 * Sends a free-text inquiry to the server and reports the outcome in dialogs. onCreateView binds
 * the views, takes the ApiService and the application context, and sets the host's header.
 * clickBtnSend then enqueues the request with the one-time key read from preferences, and its
 * callback closes the progress dialog before choosing a dialog from the reply. Touching the
 * background clears the field's focus, which makes focusChange hide the keyboard. The host
 * activity is cast to SettingActivity throughout.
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

public class InquiryFragment extends Fragment {

    private Context context;
    private ApiService apiService;
    private Unbinder unbinder;

    @BindView(R.id.message) EditText message;
    /**
     * An empty field stops here with an alert, so no request is sent and no progress dialog
     * appears.
     */
    @OnClick(R.id.btnSend) public void clickBtnSend() {

        if(message.getText().length() == 0) {
            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage30, R.string.dialogOk);
            return;
        }
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        Call call = apiService.sendInquiry(AppUtils.getStringPreference(context,"PREFS", "ONETIME_KEY"), message.getText().toString());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();
                // The progress dialog is closed before this check, so it is closed even when the
                // fragment lost its activity while the request was pending.
                if(getActivity() == null) { return; }

                if (response.isSuccessful()) {
                    // A reply whose first entry is "SUCCESS" clears the field. A reply of "FAILED"
                    // followed by at least one more entry shows that second entry as the error
                    // text.
                    ArrayList<String> list = AppUtils.parseTabList((String) response.body());
                    if(!list.isEmpty() && list.get(0).equals("SUCCESS")) {
                        message.getEditableText().clear();
                        AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage11, R.string.dialogOk);
                    }
                    else if(list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, list.get(1), R.string.dialogOk);
                    }
                }
                else {
                    // Your request was not successful
                    ((SettingActivity)getActivity()).showErrorDialog();
                }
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

    @OnFocusChange(R.id.message) public void focusChange(View view, boolean hasFocus) {
        if(!hasFocus) {
            // editText lost focus
            if(getActivity() == null) return;
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    /**
     * Returns false so the touch is not consumed. Clearing focus on ACTION_DOWN makes focusChange
     * run with hasFocus false.
     */
    @OnTouch(R.id.rootLayout) public boolean touchBackground(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            message.clearFocus();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.inquiry_fragment, container, false);
        // Binding comes before the activity check, so the fields and unbinder exist even on the
        // early return, and onDestroyView can rely on unbinder being set.
        unbinder = ButterKnife.bind(this, theView);

        if(getActivity() == null) { return theView; }
        apiService = ((AppController)getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();
        ((SettingActivity)getActivity()).setHeaderTitle(getString(R.string.headerInquiry));
        ((SettingActivity)getActivity()).setBackButtonVisible(true);

        return theView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
