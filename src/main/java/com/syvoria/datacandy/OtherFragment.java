/*
 * Page for the "other" section; it only supplies its fixed web app URI.
 */
package com.syvoria.datacandy;

public class OtherFragment extends PageFragment {

    public static OtherFragment newInstance(int position) {
        return withPosition(new OtherFragment(), position);
    }

    @Override
    protected String getPageUri() {
        return "other";
    }
}
