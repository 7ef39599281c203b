/*
 * Shows the agreement page that ships in the app's assets inside the layout's WebView. Callers
 * start it with the intent from newIntent.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obvinor.puss.R;

/**
 * The user agreement, a page that ships with the app.
 */
public class PolicyActivity extends PussRootActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, PolicyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        WebView webView = (WebView) findViewById(R.id.webview);
        // The page is read from the packaged assets, so it loads without a network connection.
        webView.loadUrl("file:///android_asset/policy.html");
    }
}
