/*
 * Profile page: a PageFragment that only supplies its fixed "profile" web app URI.
 */
package com.syvoria.datacandy;

public class ProfileFragment extends PageFragment {

    public static ProfileFragment newInstance(int position) {
        return withPosition(new ProfileFragment(), position);
    }

    @Override
    protected String getPageUri() {
        return "profile";
    }
}
