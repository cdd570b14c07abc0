package com.belrovo.chatapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The in-app browser opened from a chat, titled with the peer's name (extra "toUserName"). The
 * address typed in the field opens on the keyboard's Go action.
 */
public class BrowserActivity extends AppCompatActivity {

    private AppCompatEditText addressEditText;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        setTitle(getIntent().getStringExtra("toUserName"));

        addressEditText = (AppCompatEditText) findViewById(R.id.browserAddressEditText);
        webView = (WebView) findViewById(R.id.browserWebView);
        // Links open inside this WebView rather than in another browser
        webView.setWebViewClient(new WebViewClient());

        addressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String url = addressEditText.getText().toString().trim();
                    // An address typed without a scheme, e.g. "www.example.com", gets https://
                    if (!url.contains("://")) {
                        url = "https://" + url;
                    }
                    webView.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
    }
}
