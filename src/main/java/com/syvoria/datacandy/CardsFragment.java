/*
 * Card page whose URI is "cards" plus the stored configuration query string, or plain "cards" when
 * none is stored.
 */
package com.syvoria.datacandy;

import com.syvoria.datacandy.util.PrefUtils;

public class CardsFragment extends PageFragment {

    public static CardsFragment newInstance(int position) {
        return withPosition(new CardsFragment(), position);
    }

    @Override
    protected String getPageUri() {
        return "cards" + PrefUtils.getFromPrefs(getActivity(), "__CONFIGURATIONQUERYSTRING__");
    }
}
