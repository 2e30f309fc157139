/*
 * Shows the server's help text inside SettingActivity and opens the inquiry or withdrawal screen
 * when a button is tapped. onCreateView binds the views and sets the activity's header. It then
 * shows a progress dialog and asks for the help contents with the stored one-time key. The
 * callback closes the dialog and then shows the text, shows the server's FAILED message, or falls
 * back to the activity's error dialog. onDestroyView releases the bindings made in onCreateView.
 */
package com.dallenix;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Help screen of the settings: shows the help text from the server and leads on to the inquiry
 * form and to withdrawal.
 */
public class ArticleFragment extends Fragment {

    private Context context;
    private Unbinder unbinder;

    @BindView(R.id.content) TextView content;

    @OnClick(R.id.btnInquiry) public void clickBtnInquiry() {
        // Both buttons replace whatever is in R.id.container and add the change to the back stack,
        // so Back returns to this help screen.
        getParentFragmentManager().beginTransaction().replace(R.id.container, new InquiryFragment()).addToBackStack("").commit();
    }

    @OnClick(R.id.btnSecession) public void clickBtnSecession() {
        getParentFragmentManager().beginTransaction().replace(R.id.container, new SecessionSelectFragment()).addToBackStack("").commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Without an activity the view is returned bare: no header, no request, no text.
        if (getActivity() == null) { return view; }
        ApiService apiService = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();
        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerHelp));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        // Makes links in the help text respond to taps; without it they would render but do
        // nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        apiService.getHelpContents(AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY")).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();
                // The reply can arrive after the view is gone, when unbind has already nulled
                // content; this check keeps the callback from writing to it.
                if (getActivity() == null || getView() == null) { return; }

                if (response.isSuccessful()) {
                    // The first field is the status and the second is the help text or the error
                    // message, so both branches need at least two fields.
                    ArrayList<String> list = AppUtils.parseTabList((String) response.body());
                    if (list.size() > 1 && list.get(0).equals("SUCCESS")) {
                        // Plain text with newlines, shown as on the terms screen.
                        content.setText(Html.fromHtml(list.get(1).replace("\n", "<BR>"), Html.FROM_HTML_MODE_LEGACY));
                        return;
                    } else if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, list.get(1), R.string.dialogOk);
                        return;
                    }
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // The throwable is only logged; the error dialog appears only while the fragment
                // is still attached.
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) { return; }
                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears content and both button listeners; a second call throws.
        unbinder.unbind();
    }
}
