/*
 * History page: a PageFragment whose WebView loads the fixed web app URI "history".
 */
package com.syvoria.datacandy;

public class HistoryFragment extends PageFragment {

    public static HistoryFragment newInstance(int position) {
        return withPosition(new HistoryFragment(), position);
    }

    @Override
    protected String getPageUri() {
        return "history";
    }
}
