/*
 * Shows one system message fetched from the server by the messageId argument: it fills a date line
 * and the message body, and makes the first web link in the body tappable. onCreateView inflates
 * and binds the views, checks the argument and sets the host activity's header and nav state. It
 * then starts an asynchronous getMessage call whose callback fills the views and stores the link
 * in a field that clickMessage reads. onDestroyView unbinds, which nulls the bound views, so a
 * callback that arrives afterwards must check them before use.
 */
package com.dallenix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemChatFragment extends Fragment {
    public static final String TAG = "SystemChatFragment";

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    @BindView(R.id.systemMessage)
    TextView systemMessage;
    @BindView(R.id.receiverDatetime)
    TextView receiverDatetime;
    /**
     * First URL found in the message body. It stays null until a response supplies one, so taps
     * before then do nothing.
     */
    private String link;

    /**
     * Opens the stored link with an ACTION_VIEW intent, letting the system choose the handler. A
     * null or empty link leaves the tap unhandled.
     */
    @OnClick
            (R.id.systemMessage)
    public void clickMessage() {
        if(link != null && !link.isEmpty()) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.system_chat_fragment, container, false);

        this.unbinder = ButterKnife.bind(this, v);

        // Without getActivity() and getArguments() nothing can be loaded, so the inflated layout is
        // returned unfilled.
        if(getActivity() == null || getArguments() == null) {
            return v;
        }

        final ApiService apiService = ((AppController) getActivity().getApplication()).getApiService();
        // A missing argument reads as 0, which is treated as no message and ends in the error
        // dialog.
        long messageId = getArguments().getLong("messageId", 0);
        if(messageId == 0) {
            ((MainActivity)getActivity()).showErrorDialog();
            return v;
        }

        AppLogger.debugWithTag(TAG + ".messageId", String.valueOf(messageId));

        ((MainActivity)getActivity()).updateNavIcons(R.id.btnNavChat);
        ((MainActivity)getActivity()).setHeaderTitle(getString(R.string.headerHome));
        ((MainActivity)getActivity()).setBackButtonVisible(true);

        // Both callbacks dismiss this dialog as their first step.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        // The one-time key is the value TutorialActivity stores after a successful registration.
        String oneTimeKey = AppUtils.getStringPreference(getActivity().getApplication(), "PREFS", "ONETIME_KEY");
        apiService.getMessage(oneTimeKey, messageId, 3, 0).enqueue(new Callback() {
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                if(getActivity() == null) {
                    return;
                }
                ((MainActivity)getActivity()).showErrorDialog();
            }

            public void onResponse(Call call, Response response) {
                // Dismissed before the getActivity() check so the progress dialog closes even when the rest
                // of the handler is skipped.
                AppUtils.dismissProgressDialog();
                if(getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    String body = (String)response.body();
                    ArrayList<ArrayList<String>> tableList = AppUtils.parseTable(body);

                    // An empty parse result counts as a failed load.
                    if (tableList.size() == 0) {
                        ((MainActivity)getActivity()).showErrorDialog();
                        return;
                    }
                    // A first row that starts with FAILED carries its error text in the second
                    // cell, and that text is shown as-is.
                    if (tableList.get(0).size() > 1 && tableList.get(0).get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, tableList.get(0).get(1), R.string.dialogOk);
                        return;
                    }

                    // Views are null once onDestroyView has unbound them, which happens when the
                    // response arrives after the view is gone.
                    if(receiverDatetime == null || systemMessage == null) {
                        return;
                    }

                    // The fifth cell holds the timestamp. Splitting on the space gives the date
                    // and time, and each is split again on '/' and ':'.
                    String[] datetime = tableList.get(0).get(4).split(" ");
                    String[] datePart = datetime[0].split("/");
                    String[] timePart = datetime[1].split(":");

                    // The second and third date parts and the hour go through Integer.valueOf, so
                    // a part such as "05" shows as 5. The minutes stay text and keep their leading
                    // zero, as in "07".
                    if(datePart.length == 3 && timePart.length == 3) {
                        receiverDatetime.setText(getString(R.string.textMessageDate, Integer.valueOf(datePart[1]), Integer.valueOf(datePart[2]), Integer.valueOf(timePart[0]), timePart[1]));
                    }
                    else {
                        // Without exactly three date parts and three time parts, characters 5
                        // through 15 of the raw timestamp are shown instead.
                        receiverDatetime.setText(tableList.get(0).get(4).substring(5, 16));
                    }

                    systemMessage.setText(tableList.get(0).get(3));

                    // Remember the first link in the message so a tap on it can open it
                    String matchedUrl = "(http://|https://)[\\w.\\-/:#?=&;%~+]+";
                    Pattern pattern = Pattern.compile(matchedUrl, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(tableList.get(0).get(3));
                    if(matcher.find()) {
                        link = matcher.group();
                    }
                }
                else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }
        });


        return v;
    }

    /**
     * The binding's unbind throws if it runs twice, so it must run once for each onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }
}
