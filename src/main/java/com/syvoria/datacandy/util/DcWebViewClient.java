package com.syvoria.datacandy.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvoria.datacandy.BuildConfig;
import com.syvoria.datacandy.LoginActivity;
import com.syvoria.datacandy.MainActivity;
import com.syvoria.datacandy.R;
import com.syvoria.datacandy.SplashActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class DcWebViewClient extends WebViewClient {
    private static final String TAG = "DcWebViewClient";

    private static final String URL_SHEME = "candy";

    private LoginJavaScriptInterface mLoginJavaScriptInterface;
    private Context mContext;
    /**
     * Holds a URL only between an accessDenied redirect and the finished reconnected page.
     */
    private String originalUrl = null;

    /**
     * Leaves mContext and the bridge null, so getWebAppUrl and getLoginJavaScriptInterface work
     * only after the Context constructor.
     */
    public DcWebViewClient() {
    }

    public DcWebViewClient(Context context) {
        super();
        this.mContext = context;
        mLoginJavaScriptInterface = new LoginJavaScriptInterface(context);
    }

    public class LoginJavaScriptInterface {
        private Context mContext;

        public LoginJavaScriptInterface(Context context) {
            this.mContext = context;
        }

        /**
         * Saves both credentials, then starts SplashActivity in a new cleared task, which drops
         * every existing activity.
         */
        @JavascriptInterface
        public void sendLoginInfo(String username, String password) {
            //set items in shared preference
            PrefUtils.saveToPrefs(mContext, "__USERNAME__", username);
            PrefUtils.saveToPrefs(mContext, "__PASSWORD__", password);

            Intent intent = new Intent(mContext, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }

        /**
         * Performs the same locale switch as the main bridge, but on mContext's resources and
         * without redrawing a drawer.
         */
        @JavascriptInterface
        public void setLanguage(String lang) {
            PrefUtils.saveToPrefs(mContext, "__LANG__", lang);

            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            mContext.getResources().updateConfiguration(config, null);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // If no page is pending, nothing happens, not even showing the view. Clearing originalUrl
        // makes the reload happen only once per reconnect.
        if (url != null && url.endsWith("user/reconnected")) {
            if (this.originalUrl != null) {
                view.setVisibility(View.INVISIBLE);
                view.loadUrl(this.originalUrl);
                this.originalUrl = null;
            }
        } else {
            super.onPageFinished(view, url);
            // Every other page makes the view visible again and clears its cache, including disk
            // files.
            view.setVisibility(View.VISIBLE);
            view.clearCache(true);
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true keeps the WebView from loading the URL itself, and false lets it load
        // normally.
        boolean handled = false;
        Context context = view.getContext();

        //if url starts with "candy://"
        if (url != null && url.startsWith(URL_SHEME + "://")) {
            // The suffix checks come before the direction prefix check, so a direction URL ending
            // in signOut is treated as a sign-out.
            if (url.endsWith("readyHref")) {
                //if url ends with readyHref, we should call javascript
                String javascript = "javascript:" +
                        "   LoginJSInterface.sendLoginInfo(document.getElementById('email').value, document.getElementById('password').value);\n";
                view.loadUrl(javascript);
                handled = true;
            } else if (url.endsWith("signOut")) {
                PrefUtils.logout(context);
                handled = true;
            } else if (url.startsWith("candy://direction")) {
                Map<String, List<String>> queryParams = getQueryParams(url);
                String lat = queryParams.get("destinationLat").get(0);
                String lng = queryParams.get("destinationLng").get(0);

                Uri gmmIntentUri = Uri.parse("https://maps.google.com/maps?daddr="+ lat+","+lng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                context.startActivity(mapIntent);
                handled = true;
            }
        } else if (url != null && url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            context.startActivity(callIntent);

            handled = true;
        }
        else if (url != null && url.endsWith("user/accessDenied")) {
            // session expired: log in again with the stored credentials, then reload the original page
            this.originalUrl = view.getUrl();

            // Reads the credentials and language saved by the bridges' sendLoginInfo,
            // updateStored* and setLanguage.
            String username = PrefUtils.getFromPrefs(context, "__USERNAME__");
            String password = PrefUtils.getFromPrefs(context, "__PASSWORD__");
            String lang = PrefUtils.getFromPrefs(context, "__LANG__");

            String param = "auth[email]=" + formEncode(username) + "&auth[password]=" + formEncode(password) + "&lang=" + formEncode(lang);
            // With base B, this gives B/com.datacandy.toyota/1.1.0/user/reconnect.
            String reconnectUrl = buildWebAppUrl(context.getString(R.string.url), "/user/reconnect");

            // The view stays hidden while the reconnect loads. onPageFinished then either reloads
            // the saved page or shows the result.
            view.setVisibility(View.INVISIBLE);
            view.postUrl(reconnectUrl, EncodingUtils.getBytes(param, "BASE64"));

            handled = true;
        } else if (url != null && url.endsWith("page/errorRedirect")) {


            String username = PrefUtils.getFromPrefs(context, "__USERNAME__");


            Intent mainIntent = new Intent(context, MainActivity.class);
            // An empty stored username restarts at LoginActivity, and otherwise at MainActivity.
            // Both start in a new cleared task.
            if (username.equals("")) {
                mainIntent = new Intent(context, LoginActivity.class);

            }
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(mainIntent);

            handled = true;
        }
        return handled;
    }

    /**
     * Passes null through as null. UTF-8 is always available, so the checked exception is rethrown
     * as an AssertionError.
     */
    private static String formEncode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
    }

    public LoginJavaScriptInterface getLoginJavaScriptInterface() {
        return mLoginJavaScriptInterface;
    }

    /**
     * Splits on every "?" and parses only the second piece. Repeated keys collect their values in
     * order. For example, x?a=1&a=2&b gives a=[1,2] and b=[""]. Since pair is split on every "=",
     * a=b=c yields only "b".
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        try {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }

            return params;
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
    }

    public String getWebAppUrl(String uri) {
        // Needs the Context constructor, because mContext is read here.
        String baseUrl = mContext.getString(R.string.url);

        return buildWebAppUrl(baseUrl, uri);
    }

    public static String buildWebAppUrl(String base, String uri) {
        // With flavor toyota this gives com.datacandy.toyota, and with VERSION_NAME the path
        // segment is 1.1.0.
        String package_name = "com.datacandy." + BuildConfig.FLAVOR;
        String version_name = BuildConfig.VERSION_NAME;

        String[] chunks = new String[] {
                base,
                package_name,
                version_name,
                removeFirstSlash(uri)
        };

        // Inserts exactly one "/" between chunks. Stripping the path's leading slash keeps
        // "/user/reconnect" from producing a double slash.
        return TextUtils.join("/", chunks);
    }

    private static String removeFirstSlash(String s) {
        // Removes only one leading slash, so "//x" becomes "/x".
        return s.startsWith("/") ? s.substring(1) : s;
    }
}
