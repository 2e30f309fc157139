/*
 * Account-transfer form hosted by SettingActivity: the entered mail address and password are sent,
 * together with the stored ONETIME_KEY, through the succeed call. A SUCCESS reply overwrites UID,
 * ONETIME_KEY and REGIST_CD in preferences. After an acknowledgment dialog it restarts
 * SplashActivity, so startup runs again with the new identity. ButterKnife binds views and
 * handlers in onCreateView and releases them in onDestroyView, and the host is cast to
 * SettingActivity for the header and error dialog.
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

public class SucceedFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView and set back to null by unbind.
     */
    @BindView(R.id.mailAddress) EditText mailAddress;
    @BindView(R.id.password) EditText password;

    private ApiService api;
    private Context appContext;

    /**
     * Returned by ButterKnife.bind; onDestroyView calls unbind on it, and a second unbind would
     * throw.
     */
    private Unbinder unbinder;

    // Fragment初期構築
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.succeed_fragment, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // Without an activity, api and appContext stay null and the header is not set.
        if(getActivity() == null) return rootView;

        api = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        ((SettingActivity)getActivity()).setHeaderTitle(getString(R.string.headerSucceed));
        ((SettingActivity)getActivity()).setBackButtonVisible(true);

        return rootView;
    }

    // UnBind
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    // 送信ボタンクリック
    @OnClick(R.id.btnSubmit)
    public void clickBtnSubmit(){

        // Clearing focus triggers focusChange, which hides the keyboard before any dialog appears.
        mailAddress.clearFocus();
        password.clearFocus();

        // Both fields must be non-empty; the address format is not checked here.
        if(mailAddress.getText().length() == 0 || password.getText().length() == 0){
            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk);
        }else{
            AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
            // ONETIME_KEY is the key SplashActivity saved from the initUser reply.
            api.succeed(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), mailAddress.getText().toString(), password.getText().toString()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    AppLogger.debugWithTag("onFailure", " Throwable " + t);
                    AppUtils.dismissProgressDialog();
                    if(getActivity() == null) return;
                    ((SettingActivity)getActivity()).showErrorDialog();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Dismissed before the getActivity() check, so the progress dialog closes even when it
                    // is null.
                    AppUtils.dismissProgressDialog();
                    if(getActivity() == null) return;
                    if(response.isSuccessful()){
                        ArrayList result = AppUtils.parseTabList((String) response.body());
                        // onRegistrationSucceeded reads items 1 to 3, so a SUCCESS reply is
                        // expected to carry four items: uid, key and the registration flag.
                        if(result.size() > 1 && result.get(0).equals("SUCCESS")){
                            onRegistrationSucceeded(result);
                        }else if(result.size() > 1 && result.get(0).equals("FAILED")){
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
                        }else{
                            ((SettingActivity)getActivity()).showErrorDialog();
                        }
                    }else{
                        ((SettingActivity)getActivity()).showErrorDialog();
                    }
                }
            });
        }
    }

    // フォーカスが外れたら、キーボード閉じる
    @OnFocusChange({R.id.mailAddress, R.id.password})
    public void focusChange(View v, boolean hasFocus) {
        // Only losing focus matters; gaining focus is left to the system.
        if(!hasFocus){
            if(getActivity() == null) return;
            AppUtils.hideKeyboard(getActivity(), v);
        }
    }

    // Backgroundをタッチした時の処理
    @OnTouch(R.id.layout)
    public boolean touchBackground(MotionEvent event){
        // A touch-down on the background removes focus from both fields, which in turn hides the
        // keyboard.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mailAddress.clearFocus();
                password.clearFocus();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the layout's normal touch handling still
        // runs.
        return false;
    }

    // 引き継ぎ登録成功
    private void onRegistrationSucceeded(ArrayList result){
        // Uses the same REGIST_CD mapping as SplashActivity.saveNewUid ("1" gives 2, otherwise 1);
        // routeNext treats either value as registered and goes to loginWithKey.
        AppUtils.putStringPreference(appContext, "PREFS", "UID", (String) result.get(1));
        AppUtils.putStringPreference(appContext, "PREFS", "ONETIME_KEY", (String) result.get(2));

        if(((String) result.get(3)).equals("1")){
            AppUtils.putIntPreference(appContext, "PREFS", "REGIST_CD", 2);
        }else{
            AppUtils.putIntPreference(appContext, "PREFS", "REGIST_CD", 1);
        }

        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialogMessage33)
                .setCancelable(false)
                .setPositiveButton(R.string.dialogOk, (dialog, which) -> restartSplash(dialog, which))
                .show();
    }

    // Splash画面に戻る
    private void restartSplash(DialogInterface dialog, int id) {
        // CLEAR_TOP with NEW_TASK starts SplashActivity afresh, and its onCreate reads the UID
        // just stored.
        startActivity(new Intent(getActivity(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK));
        if(getActivity() == null) return;
        // Finishing the host removes the settings screen, so it is not left behind the restarted
        // splash.
        getActivity().finish();
    }
}
