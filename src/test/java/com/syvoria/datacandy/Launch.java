/*
 * Walks the launch chain: it builds the launcher intent's class through its full lifecycle, and
 * the shadow's next started intent, if any, becomes the next class to build. The loop stops at the
 * first activity that starts nothing. findWebView then searches that activity's window for the
 * WebView whose last URL is printed.
 */
package com.syvoria.datacandy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android would, follows the screens it opens, and prints them
 * and the URL that the last one's WebView loaded. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Each setup() runs the whole lifecycle, so an activity that starts another from onCreate,
        // as SplashActivity does, supplies the next intent here.
        while (intent != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + activity.getClass().getName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("url: " + shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl());
    }

    private static WebView findWebView(View view) {
        // Depth-first search from the last child backwards. A view that is not a ViewGroup starts
        // at -1, so the loop is skipped and only the view itself is tested.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            WebView webView = findWebView(((ViewGroup) view).getChildAt(i));
            if (webView != null) {
                return webView;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }
}
