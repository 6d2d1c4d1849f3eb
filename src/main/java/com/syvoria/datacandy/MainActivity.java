/*
 * Hosts a navigation drawer fragment and a content container, and adds a new fragment to the back
 * stack for each drawer selection. Back presses and back-stack changes find the current fragment
 * by using the back-stack entry count as an index into the fragment manager's list. An inner
 * bridge object, returned by getJavaScriptInterface, gives web content methods to open the drawer,
 * switch the locale, and save the username, password and card configuration through PrefUtils.
 * onCreate must run first, since it looks up the drawer fragment and creates the bridge that the
 * other methods depend on.
 */
package com.syvoria.datacandy;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;

import com.syvoria.datacandy.listener.OnBackPressListener;
import com.syvoria.datacandy.util.PrefUtils;
import com.newrelic.agent.android.NewRelic;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Created once in onCreate; getJavaScriptInterface returns null until then.
     */
    private JavaScriptInterface mJavaScriptInterface;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The drawer fragment comes from activity_main, so this lookup only works after
        // setContentView has inflated that layout.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        mJavaScriptInterface = new JavaScriptInterface();

        getSupportFragmentManager().addOnBackStackChangedListener(getListener());

        NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN").start(getApplication());
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Positions 0 to 4 open cards, nearby, history, profile and other, 5 logs out, and any
        // other value opens cards. Using add instead of replace keeps earlier fragments in the
        // container, and each one becomes its own entry under the same back-stack name.
        switch (position) {
            case 0:
                fragmentManager.beginTransaction()
                        .add(R.id.container, CardsFragment.newInstance(position))
                        .addToBackStack("mainBackStack")
                        .commit();
                break;
            case 1:
                fragmentManager.beginTransaction()
                        .add(R.id.container, NerbyFragment.newInstance(position))
                        .addToBackStack("mainBackStack")
                        .commit();
                break;
            case 2:
                fragmentManager.beginTransaction()
                        .add(R.id.container, HistoryFragment.newInstance(position))
                        .addToBackStack("mainBackStack")
                        .commit();
                break;
            case 3:
                fragmentManager.beginTransaction()
                        .add(R.id.container, ProfileFragment.newInstance(position))
                        .addToBackStack("mainBackStack")
                        .commit();
                break;
            case 4:
                fragmentManager.beginTransaction()
                        .add(R.id.container, OtherFragment.newInstance(position))
                        .addToBackStack("mainBackStack")
                        .commit();
                break;
            case 5:
                // Logging out adds no fragment and leaves the back stack unchanged.
                PrefUtils.logout(this);
                break;
            default:
                fragmentManager.beginTransaction()
                        .add(R.id.container, CardsFragment.newInstance(position))
                        .addToBackStack("mainBackStack")
                        .commit();
                break;
        }

    }


    /**
     * Lets a resumed fragment move the drawer highlight to its own position.
     */
    @Override
    public void onFragmentResume(int position) {
        mNavigationDrawerFragment.setSelectedPosition(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The fragment is read at the index equal to the entry count, so with two entries this is
        // getFragments().get(2). The cast requires that fragment to implement OnBackPressListener.
        OnBackPressListener lastFragment = (OnBackPressListener) getSupportFragmentManager().getFragments()
                .get(getSupportFragmentManager().getBackStackEntryCount());
        // With more than one entry, the fragment decides and the stack is popped only if its
        // onBackPressed returns true. With one entry or none, the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (lastFragment.onBackPressed()) {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            finish();
        }

    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    int backStackEntryCount = manager.getBackStackEntryCount();
                    if (backStackEntryCount == 0) {
                        finish();
                    }
                    // Calls onResume directly on the fragment at the new count, so popping from
                    // three entries to two resumes getFragments().get(2).
                    Fragment fragment = manager.getFragments().get(backStackEntryCount);
                    fragment.onResume();
                }
            }
        };
    }

    /**
     * Non-static, so its methods can reach the activity's drawer fragment and use it as a Context.
     */
    class JavaScriptInterface {

        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void showDrawer() {
            mNavigationDrawerFragment.openDrawer();
        }

        @JavascriptInterface
        public void setLanguage(String lang) {
            // Persists the language under __LANG__, makes it the default Locale and updates the
            // application resources. setSection then redraws the drawer labels in the new
            // language.
            PrefUtils.saveToPrefs(MainActivity.this, "__LANG__", lang);

            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            // A fresh Configuration carries only the locale, and every other field keeps its
            // default.
            Configuration config = new Configuration();
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config, null);

            mNavigationDrawerFragment.setSection();
        }

        @JavascriptInterface
        public void updateStoredUsernamePassword(String username, String password) {
            // An empty argument leaves the stored value untouched, so ("", "pw") changes only the
            // password.
            if (!username.isEmpty()) {
                updateStoredUsername(username);
            }

            if (!password.isEmpty()) {
                updateStoredPassword(password);
            }
        }

        @JavascriptInterface
        public void updateStoredUsername(String username) {
            PrefUtils.saveToPrefs(MainActivity.this, "__USERNAME__", username);
        }

        @JavascriptInterface
        public void updateStoredPassword(String password) {
            PrefUtils.saveToPrefs(MainActivity.this, "__PASSWORD__", password);
        }

        @JavascriptInterface
        public void sendCardConfiguration(String configurationQueryString) {
            // A leading "?" is added before saving, so "a=1&b=2" is stored as "?a=1&b=2".
            PrefUtils.saveToPrefs(MainActivity.this, "__CONFIGURATIONQUERYSTRING__", "?" + configurationQueryString);
        }

    }

    public JavaScriptInterface getJavaScriptInterface() {
        return this.mJavaScriptInterface;
    }
}
