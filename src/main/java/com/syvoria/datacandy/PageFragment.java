/*
 * Subclasses name a web app URI and, optionally, a layout. onCreateView inflates that layout,
 * turns on scripts in its webView, attaches the activity's bridge and loads the URI. The section
 * number stored by withPosition is reported to the host on every resume, and Back first walks the
 * WebView's own history. The host must be a MainActivity that also implements
 * NavigationDrawerCallbacks, because both casts are unchecked.
 */
package com.syvoria.datacandy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvoria.datacandy.listener.OnBackPressListener;
import com.syvoria.datacandy.util.DcWebViewClient;

/**
 * A page of the main screen: a WebView on its page of the web app.
 */
public abstract class PageFragment extends Fragment implements OnBackPressListener {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private WebView mWebView;
    private DcWebViewClient mWebViewClient;

    /**
     * Generic, so each subclass's newInstance returns its own type. The stored position is read
     * back in onResume.
     */
    protected static <T extends PageFragment> T withPosition(T fragment, int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return the page's uri on the web app
     */
    protected abstract String getPageUri();

    /**
     * Subclasses may override this, but their layout must still contain R.id.webView.
     */
    protected int getLayoutId() {
        return R.layout.fragment_page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        mWebView = (WebView) rootView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebViewClient = new DcWebViewClient(getActivity());
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.addJavascriptInterface(((MainActivity) getActivity()).getJavaScriptInterface(), "JSInterface");
        loadPage();
        return rootView;
    }

    protected void loadPage() {
        mWebView.loadUrl(mWebViewClient.getWebAppUrl(getPageUri()));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavigationDrawerFragment.NavigationDrawerCallbacks) getActivity())
                .onFragmentResume(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when WebView history used up the press, and true when the caller should
        // handle it, for example by popping the page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return true;
    }
}
