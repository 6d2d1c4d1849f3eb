/*
 * Nearby page with its own layout, which must contain both the shared webView id and a
 * nearbyButton. Each click on that button reloads the "nearby" page.
 */
package com.syvoria.datacandy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NerbyFragment extends PageFragment {

    public static NerbyFragment newInstance(int position) {
        return withPosition(new NerbyFragment(), position);
    }

    @Override
    protected String getPageUri() {
        return "nearby";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nerby;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates getLayoutId(), sets up the WebView and loads the page, so the button
        // lookup must come after it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.findViewById(R.id.nearbyButton).setOnClickListener(new NearbyButtonClickListener(this));
        return rootView;
    }

    public void loadUrlSuccess() {
        // Reissues the same page URL through the base class's loader.
        loadPage();
    }

    /**
     * Static listener holding an explicit fragment reference, like the drawer's click listener.
     */
    static class NearbyButtonClickListener implements View.OnClickListener {
        final NerbyFragment fragment;

        NearbyButtonClickListener(NerbyFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.loadUrlSuccess();
        }
    }
}
