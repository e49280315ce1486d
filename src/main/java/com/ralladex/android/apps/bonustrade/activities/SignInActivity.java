/*
 * Runs an OAuth sign-in page inside a WebView and returns the chosen accounts and their tokens to
 * the caller as the activity result. The sign-in address comes from a system property, or its
 * default, formatted with the app id from AppConfig. The page reports success through the
 * AuthResultBridge JavaScript interface, which sets the result and finishes. The WebViewClient
 * records when a load error happens, and onPageFinished uses that time to show either the page or
 * a network-failure message whose retry button reloads the same address.
 */
package com.ralladex.android.apps.bonustrade.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralladex.bonustradesimulator.R;

import app.trading.core.AppPrefs;
import app.config.AppConfig;
import app.ui.actions.BaseActivity;

public class SignInActivity extends BaseActivity {

    public String authUrl;
    public AppConfig oauthConfig;

    public WebView webView;
    public View progressBar, messageHolder;
    public TextView messageView;

    public long lastErrorTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        oauthConfig = new AppConfig(this, null);
        // The format string needs one %s for the app id; String.format ignores the extra argument
        // if a property value has none.
        authUrl = String.format(System.getProperty("binary.signin.url", "https://oauth.binary.com/oauth2/authorize?app_id=%s"), oauthConfig.binaryAppId);

        new AppPrefs(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webview);

        progressBar = findViewById(R.id.progressBar);
        messageHolder = findViewById(R.id.messageHolder);
        messageView = (TextView) findViewById(R.id.textViewMessage);

        findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the message and shows the spinner before reloading, and
                // onPageFinished then decides again whether the page or the message is shown.
                messageHolder.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(authUrl);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19");

        // Scripts reach the bridge under the name AndroidJavascriptInterface, which is how the
        // sign-in page calls onSuccess; this only works because JavaScript is enabled above.
        webView.addJavascriptInterface(new AuthResultBridge(), "AndroidJavascriptInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is hidden whatever the outcome. lastErrorTime starts at 0, so a load
                // with no error shows the page. With an error logged at 1000 ms, a finish at 1020
                // fails the strict greater-than test and shows the failure message, while a finish
                // at 1025 shows the page.
                progressBar.setVisibility(View.GONE);

                // an error shortly before the page finished means the load failed
                if (System.currentTimeMillis() > lastErrorTime + 20) {
                    webView.setVisibility(View.VISIBLE);
                    messageHolder.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    messageHolder.setVisibility(View.VISIBLE);
                    messageView.setText(R.string.SignInActivity_NetworkFailure);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                lastErrorTime = System.currentTimeMillis();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                lastErrorTime = System.currentTimeMillis();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This overload delegates to the string one so that both callback forms apply the
                // same host rule.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            // Only the sign-in host's pages load here, as the bridge is the sign-in page's alone.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the address, and nothing else
                // opens it. Hosts must match exactly, so a subdomain of the sign-in host is
                // refused as well.
                return !Uri.parse(authUrl).getHost().equals(Uri.parse(url).getHost());
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        webView.loadUrl(authUrl);
    }

    public class AuthResultBridge {
        @JavascriptInterface
        public void onSuccess(String[] accounts, String[] tokens) {
            Intent data = new Intent();
            data.putExtra("ACCOUNTS", accounts);
            data.putExtra("TOKENS", tokens);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
