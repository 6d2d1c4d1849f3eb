/*
 * Login screen: a full-screen WebView with JavaScript on opens the web app's /user/login page and
 * exposes the client's login bridge to it.
 */
package com.syvoria.datacandy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.syvoria.datacandy.util.DcWebViewClient;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        DcWebViewClient webViewClient = new DcWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        // The name must match what the injected script calls, LoginJSInterface.sendLoginInfo.
        webView.addJavascriptInterface(webViewClient.getLoginJavaScriptInterface(), "LoginJSInterface");
        setContentView(webView);

        webView.loadUrl(webViewClient.getWebAppUrl("/user/login"));
    }
}
