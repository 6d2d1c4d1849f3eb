/*
 * Robolectric tests of start and login. They check which screen SplashActivity picks from the
 * stored username, and how the login page's script bridge stores credentials and language and
 * restarts the app.
 */
package com.syvoria.datacandy;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvoria.datacandy.util.DcWebViewClient;
import com.syvoria.datacandy.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Starts SplashActivity with the intent and returns the class name of the activity it opens. */
    private String openedBySplash(Intent intent) {
        // setup() runs onCreate, so on return the next activity has been recorded and the splash
        // must already be finishing.
        assertTrue(Robolectric.buildActivity(SplashActivity.class, intent).setup().get().isFinishing());
        return shadowOf(mApp).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startOpensLoginWithoutStoredUsernameAndMainWithOne() {
        // With nothing stored the username reads as "", so login opens.
        assertEquals(LoginActivity.class.getName(), openedBySplash(null));

        PrefUtils.saveToPrefs(mApp, "__USERNAME__", "ann@example.com");
        assertEquals(MainActivity.class.getName(), openedBySplash(null));
    }

    @Test
    public void loginPageRunsItsScriptThenStoresCredentialsAndLanguage() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // LoginActivity's only view is the WebView set as its content, so it is the content
        // frame's first child.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("http://localhost:8080/com.datacandy.toyota/1.1.0/user/login", shadowWebView.getLastLoadedUrl());

        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "candy://readyHref"));
        assertTrue(shadowWebView.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowWebView.getLastLoadedUrl().contains("LoginJSInterface.sendLoginInfo("));

        DcWebViewClient.LoginJavaScriptInterface loginJSInterface =
                (DcWebViewClient.LoginJavaScriptInterface) shadowWebView.getJavascriptInterface("LoginJSInterface");
        // Sending login info stores both values and restarts SplashActivity in a cleared task,
        // which now picks MainActivity.
        loginJSInterface.sendLoginInfo("ann@example.com", "secret");
        assertEquals("ann@example.com", PrefUtils.getFromPrefs(mApp, "__USERNAME__"));
        assertEquals("secret", PrefUtils.getFromPrefs(mApp, "__PASSWORD__"));
        Intent restart = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals(MainActivity.class.getName(), openedBySplash(restart));

        // Empty login info must leave the stored username empty, because the restart then leads
        // back to login.
        loginJSInterface.sendLoginInfo("", "");
        assertEquals(LoginActivity.class.getName(), openedBySplash(shadowOf(mApp).getNextStartedActivity()));

        // The login bridge also has setLanguage, which stores the language and switches the
        // default Locale.
        loginJSInterface.setLanguage("fr");
        assertEquals("fr", PrefUtils.getFromPrefs(mApp, "__LANG__"));
        assertEquals("fr", Locale.getDefault().getLanguage());
    }
}
