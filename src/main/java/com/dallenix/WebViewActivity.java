/*
 * Shows the web page named by the "url" extra of the starting intent in a WebView with JavaScript
 * on. Without that extra it shows an error dialog and loads nothing. The close button finishes the
 * activity in either case.
 */
package com.dallenix;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class WebViewActivity extends AppCompatActivity
{
    @BindView(R.id.webContent)
    WebView webContent;

    @OnClick(R.id.btnClose)
    public void clickBtnClose()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // Binding must follow setContentView so that the WebView and the close button can be
        // found.
        ButterKnife.bind(this);

        // Keep the page out of screenshots and the recent apps preview
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        if (url == null)
        {
            AppUtils.showAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
        }
        else
        {
            webContent.getSettings().setJavaScriptEnabled(true);
            webContent.loadUrl(url);
        }
    }
}
