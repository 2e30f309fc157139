/*
 * Shows a legal article fetched from the server and closes when the agree button is pressed. The
 * intent extra articleCd, defaulting to 0, chooses both the header title and the article
 * requested; the second entry of the response is rendered as HTML into the content view.
 */
package com.dallenix;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProvisionalTermsActivity extends AppCompatActivity {
    @BindView(R.id.headerTitle)
    TextView headerTitle;
    @BindView(R.id.content)
    TextView content;

    @OnClick(R.id.btnAgreement)
    public void clickBtnAgreement() {
        // Only closes the screen; this method records nothing about the agreement.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terms);
        ButterKnife.bind(this);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        ApiService apiService = ((AppController) getApplication()).getApiService();

        // Makes links in the rendered HTML clickable.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        int articleCd = getIntent().getIntExtra("articleCd", 0);

        // 0, 1 and 2 pick headerTerms, headerPrivacy and headerTokusho; any other code keeps the
        // layout's title, but the article is still requested.
        switch (getIntent().getIntExtra("articleCd", 0)) {
            case 0:
                headerTitle.setText(R.string.headerTerms);
                break;
            case 1:
                headerTitle.setText(R.string.headerPrivacy);
                break;
            case 2:
                headerTitle.setText(R.string.headerTokusho);
                break;
        }

        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));

        // The language parameter is fixed to ja.
        apiService.getUnauthArticle("ja", articleCd)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable tr) {
                        AppLogger.debugWithTag("onFailure", " Throwable " + tr);
                        AppUtils.dismissProgressDialog();
                        AppUtils.showAlertDialog(ProvisionalTermsActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        AppUtils.dismissProgressDialog();

                        if (response.isSuccessful()) {
                            ArrayList<String> parseList = AppUtils.parseTabList((String) response.body());

                            // The body needs at least two entries with SUCCESS first; otherwise,
                            // as with an HTTP error, the generic error dialog is shown and content
                            // is not changed.
                            if (parseList.size() > 1 && parseList.get(0).equals("SUCCESS")) {
                                // HTML rendering collapses raw newlines, so each is turned into a
                                // <BR> first.
                                content.setText(Html.fromHtml(parseList.get(1).replace("\n", "<BR>"), Html.FROM_HTML_MODE_LEGACY));
                                return;
                            }
                        }

                        AppUtils.showAlertDialog(ProvisionalTermsActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                });
    }
}
