/*
 * Shows a confirmation screen for withdrawing for the reason id passed in the fragment arguments,
 * sends that id with the stored one-time key to the API when confirmed, and acts on the reply.
 * onCreateView must run first, because it sets apiService, appContext and reasonId, which
 * clickBtnSecession reads. A "SUCCESS" reply stores REGIST_CD as 1 and shows a dialog that cannot
 * be cancelled and whose OK finishes the activity. A "FAILED" reply that carries a message shows
 * that message. Any other reply, an unsuccessful HTTP status or a network failure shows the host
 * SettingActivity's error dialog instead.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecessionFragment extends Fragment {
    private Unbinder unbinder;

    /**
     * Read from the "reasonId" argument in onCreateView; 0 means no reason was supplied.
     */
    private int reasonId;

    /**
     * apiService and appContext are set only when onCreateView finds both an activity and
     * arguments.
     */
    private ApiService apiService;
    private Context appContext;

    @OnClick
            (R.id.btnSecession)
    public void clickBtnSecession() {
        // The progress dialog opens before the request, and each callback dismisses it before
        // anything else.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        Call apiCall = this.apiService.executeSecession(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), reasonId);
        apiCall.enqueue(new Callback() {
            // OK handler of the success dialog; finishing the host activity ends the withdrawal
            // flow.
            private void onSecessionConfirmed(DialogInterface dialogInterface, int id) {
                getActivity().finish();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                // A callback can arrive after the fragment has left its activity, and then nothing
                // is shown; the progress dialog was already dismissed above.
                if (getActivity() == null) {
                    return;
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // The first parsed field is the status, and for "FAILED" the second field is
                    // the text shown to the user.
                    ArrayList strResponse = AppUtils.parseTabList((String) response.body());
                    // The size check guards get(1): a lone "FAILED" with no message falls through
                    // to the generic error dialog.
                    if (strResponse.size() > 1 && ((String) strResponse.get(0)).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) strResponse.get(1), R.string.dialogOk);
                    } else if (!strResponse.isEmpty() && ((String) strResponse.get(0)).equals("SUCCESS")) {
                        // The flag is stored before the dialog appears, so it is kept even if the
                        // activity goes away before OK is tapped.
                        AppUtils.putIntPreference(appContext, "PREFS", "REGIST_CD", 1);
                        // Because the dialog cannot be cancelled, OK is the only way out, and it
                        // finishes the activity.
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.dialogMessage32)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialogOk, (dialogInterface, i) -> this.onSecessionConfirmed(dialogInterface, i))
                                .show();
                    } else {
                        ((SettingActivity) getActivity()).showErrorDialog();
                    }
                } else {
                    ((SettingActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    @OnClick
            (R.id.btnCancelSecession)
    public void clickBtnCancelSecession() {
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secession_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Without an activity or arguments the bare view is returned, with no fields set and the
        // header left unchanged.
        if (getActivity() == null || getArguments() == null) {
            return view;
        }

        this.apiService = ((AppController) getActivity().getApplication()).getApiService();
        this.appContext = getActivity().getApplicationContext();

        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerSecession));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        // A missing key yields 0, which the check below treats as an error.
        this.reasonId = getArguments().getInt("reasonId", 0);
        if (reasonId == 0) {
            ((SettingActivity) getActivity()).showErrorDialog();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView; the binding class throws if unbind is called
        // twice.
        unbinder.unbind();
    }
}
