/*
 * Robolectric tests of the main screen, started with stored credentials and a language. They drive
 * the drawer list, the page script bridge, the WebView client and Back. They then check which page
 * fragment is on top, the URL its WebView last loaded, the row highlight colours, stored
 * preferences and the activities started. Idling the main looper after an action runs the
 * UI-thread work that drawer and fragment changes post.
 */
package com.syvoria.datacandy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvoria.datacandy.util.DcWebViewClient;
import com.syvoria.datacandy.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of every page URL. The last test shows buildWebAppUrl turning the bare host into this
     * prefix.
     */
    private static final String PAGES = "http://localhost:8080/com.datacandy.toyota/1.1.0/";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainActivity mActivity;
    private ListView mDrawerList;

    /** Records the POST that the app hands it. */
    static class PostRecordingWebView extends WebView {
        /**
         * Last postUrl call, stored as the url, a space, then the body decoded in the platform
         * default charset.
         */
        String mPosted;

        PostRecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void postUrl(String url, byte[] postData) {
            mPosted = url + " " + new String(postData);
        }
    }

    @Before
    public void setUp() {
        // Stored before launch so the activity starts logged in. The password holds an & and a
        // space to exercise form encoding.
        PrefUtils.saveToPrefs(mApp, "__USERNAME__", "ann@example.com");
        PrefUtils.saveToPrefs(mApp, "__PASSWORD__", "p&ss word");
        // Sent later in the reconnect POST as lang=fr.
        PrefUtils.saveToPrefs(mApp, "__LANG__", "fr");
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mDrawerList = (ListView) mActivity.findViewById(R.id.navigation_drawer);
        // Flushes the main-looper tasks posted during startup, so the first page is in place
        // before each test.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page on top, found as MainActivity finds it. */
    private Fragment topPage() {
        // With no back-stack entries this takes index 0, and each pushed page raises the index by
        // one.
        return mActivity.getSupportFragmentManager().getFragments()
                .get(mActivity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private WebView topWebView() {
        // Every page layout, NerbyFragment's included, must use the id webView.
        return (WebView) topPage().getView().findViewById(R.id.webView);
    }

    private void clickRow(int position) {
        // performItemClick needs no real row view. The position is passed again as the item id.
        mDrawerList.performItemClick(null, position, position);
        idle();
    }

    private int rowTextColor(int position) {
        // Builds a fresh row view from the adapter, so the colour follows the adapter's current
        // selection without a layout pass.
        return ((TextView) mDrawerList.getAdapter().getView(position, null, mDrawerList)
                .findViewById(R.id.DrawerListTextView)).getCurrentTextColor();
    }

    private int activeColor(int position) {
        // Expected highlight: the section's colour string parsed to an ARGB int, comparable with
        // getCurrentTextColor.
        return Color.parseColor(mActivity.getResources().getStringArray(R.array.section_colors)[position]);
    }

    @Test
    public void opensOnCardsWithSixSectionsAndHighlightsCards() {
        // Startup lands on section 0, with its URI appended to the base.
        assertTrue(topPage() instanceof CardsFragment);
        assertEquals(PAGES + "cards", shadowOf(topWebView()).getLastLoadedUrl());

        // Six rows; the last is a log-out action rather than a page.
        String[] labels = {"Cards", "Nearby", "History", "Profile", "Other", "Log out"};
        ListAdapter adapter = mDrawerList.getAdapter();
        assertEquals(labels.length, adapter.getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((NavigationDrawerFragment.Section) adapter.getItem(i)).label);
        }
        assertEquals(activeColor(0), rowTextColor(0));
    }

    @Test
    public void drawerRowsOpenTheirPagesAndTheLastLogsOut() {
        Class<?>[] pages = {NerbyFragment.class, HistoryFragment.class, ProfileFragment.class, OtherFragment.class};
        String[] uris = {"nearby", "history", "profile", "other"};
        // Rows 1 to 4 each push a page. The arrays are offset by one because row 0 is Cards.
        for (int row = 1; row <= 4; row++) {
            clickRow(row);
            assertEquals(pages[row - 1], topPage().getClass());
            assertEquals(PAGES + uris[row - 1], shadowOf(topWebView()).getLastLoadedUrl());
            // The clicked row takes its own active colour.
            assertEquals(activeColor(row), rowTextColor(row));
        }

        // Row 5 clears both credentials and starts LoginActivity instead of opening a page.
        clickRow(5);
        assertEquals("", PrefUtils.getFromPrefs(mApp, "__USERNAME__"));
        assertEquals("", PrefUtils.getFromPrefs(mApp, "__PASSWORD__"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageScriptCallsReachTheApp() {
        // The same bridge object the page's scripts reach under the name JSInterface.
        MainActivity.JavaScriptInterface jsInterface =
                (MainActivity.JavaScriptInterface) shadowOf(topWebView()).getJavascriptInterface("JSInterface");

        jsInterface.showDrawer();
        // Lets delayed looper tasks that fall due within one second run before the drawer state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        drawerLayout.computeScroll(); // as the next frame would
        idle();
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));

        ListAdapter sections = mDrawerList.getAdapter();
        // A language change must store the value, switch the default Locale and rebuild the drawer
        // adapter, hence the identity check against the old adapter.
        jsInterface.setLanguage("de");
        assertEquals("de", PrefUtils.getFromPrefs(mApp, "__LANG__"));
        assertEquals("de", Locale.getDefault().getLanguage());
        assertNotSame(sections, mDrawerList.getAdapter());

        // An empty argument leaves that credential unchanged, as both calls show.
        jsInterface.updateStoredUsernamePassword("bob@example.com", "");
        assertEquals("bob@example.com", PrefUtils.getFromPrefs(mApp, "__USERNAME__"));
        assertEquals("p&ss word", PrefUtils.getFromPrefs(mApp, "__PASSWORD__"));
        jsInterface.updateStoredUsernamePassword("", "newSecret");
        assertEquals("newSecret", PrefUtils.getFromPrefs(mApp, "__PASSWORD__"));

        // The stored query string is used when Cards next loads, here after clicking row 0:
        // "cards" plus "?brand=toyota&sort=name".
        jsInterface.sendCardConfiguration("brand=toyota&sort=name");
        clickRow(0);
        assertEquals(PAGES + "cards?brand=toyota&sort=name", shadowOf(topWebView()).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageThenPopsItThenCloses() {
        clickRow(2);
        // Two history entries make canGoBack true for the first Back press.
        shadowOf(topWebView()).pushEntryToHistory(PAGES + "history");
        shadowOf(topWebView()).pushEntryToHistory(PAGES + "history/1");
        // The first Back goes back inside the WebView and keeps the History page on top.
        mActivity.onBackPressed();
        idle();
        assertTrue(topPage() instanceof HistoryFragment);
        assertEquals(1, shadowOf(topWebView()).getGoBackInvocations());

        // The second Back pops History: Cards returns, row 0 is highlighted again and row 2 is
        // black.
        mActivity.onBackPressed();
        idle();
        assertTrue(topPage() instanceof CardsFragment);
        assertEquals(activeColor(0), rowTextColor(0));
        assertEquals(Color.BLACK, rowTextColor(2));

        // With Cards at the bottom and no history left, Back finishes the activity.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void nearbyButtonReloadsTheNearbyPage() {
        clickRow(1);
        // Loading a blank page first shows that the button click, not the first load, produced the
        // nearby URL.
        topWebView().loadUrl("about:blank");
        topPage().getView().findViewById(R.id.nearbyButton).performClick();
        assertEquals(PAGES + "nearby", shadowOf(topWebView()).getLastLoadedUrl());
    }

    private WebViewClient client() {
        return shadowOf(topWebView()).getWebViewClient();
    }

    private Intent follow(String url) {
        // Each custom link must be consumed by the client and turned into an activity start.
        assertTrue(client().shouldOverrideUrlLoading(topWebView(), url));
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void linksInPagesOpenWhatTheyName() {
        // A direction link becomes a VIEW intent on a maps URL with daddr set to lat,lng.
        Intent intent = follow("candy://direction?destinationLat=48.85&destinationLng=2.35");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://maps.google.com/maps?daddr=48.85,2.35", intent.getDataString());

        // tel: links open the dialer with the number unchanged.
        intent = follow("tel:+33123456789");
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:+33123456789", intent.getDataString());

        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // errorRedirect with a stored username restarts MainActivity in a cleared task.
        intent = follow(PAGES + "page/errorRedirect");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newTask, intent.getFlags());

        // signOut logs out, so the next errorRedirect goes to LoginActivity instead.
        intent = follow("candy://signOut");
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", PrefUtils.getFromPrefs(mApp, "__USERNAME__"));

        intent = follow(PAGES + "page/errorRedirect");
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // Ordinary web app pages load normally, and when one finishes the WebView becomes visible
        // again.
        assertFalse(client().shouldOverrideUrlLoading(topWebView(), PAGES + "profile"));
        topWebView().setVisibility(View.INVISIBLE);
        client().onPageFinished(topWebView(), PAGES + "profile");
        assertEquals(View.VISIBLE, topWebView().getVisibility());
    }

    @Test
    public void accessDeniedReconnectsWithTheStoredCredentialsThenReloadsThePageOnce() {
        // A separate recording WebView receives the client's calls. Its loaded history page is the
        // one reloaded later.
        PostRecordingWebView webView = new PostRecordingWebView(mActivity);
        webView.loadUrl(PAGES + "history");
        // accessDenied hides the view and POSTs the stored username, password and language,
        // form-encoded, to user/reconnect: @ becomes %40, & becomes %26 and the space becomes +.
        assertTrue(client().shouldOverrideUrlLoading(webView, PAGES + "user/accessDenied"));
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(PAGES + "user/reconnect auth[email]=ann%40example.com&auth[password]=p%26ss+word&lang=fr",
                webView.mPosted);

        // After a reconnect the page loaded before it is reloaded once. A second reconnected event
        // leaves about:blank in place and the view hidden.
        client().onPageFinished(webView, PAGES + "user/reconnected");
        assertEquals(PAGES + "history", shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl("about:blank");
        client().onPageFinished(webView, PAGES + "user/reconnected");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Only an ordinary page finishing makes the view visible again.
        client().onPageFinished(webView, PAGES + "history");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void queryParamsAndWebAppUrls() {
        // Repeated keys keep all their values in order, a key without = maps to an empty string,
        // and values are percent-decoded with + read as a space.
        Map<String, List<String>> params = DcWebViewClient.getQueryParams("candy://direction?a=1&a=2&b&c=%C3%A9t%C3%A9+x");
        assertEquals(Arrays.asList("1", "2"), params.get("a"));
        assertEquals(Arrays.asList(""), params.get("b"));
        assertEquals(Arrays.asList("\u00e9t\u00e9 x"), params.get("c"));
        // A URL without a query string gives an empty map rather than null.
        assertTrue(DcWebViewClient.getQueryParams("candy://direction").isEmpty());

        // The leading slash is optional; both forms give the same URL.
        assertEquals(PAGES + "user/login", DcWebViewClient.buildWebAppUrl("http://localhost:8080", "/user/login"));
        assertEquals(PAGES + "user/login", DcWebViewClient.buildWebAppUrl("http://localhost:8080", "user/login"));
    }
}
