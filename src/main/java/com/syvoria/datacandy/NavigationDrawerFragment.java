/*
 * Builds the drawer's rows from string-array resources and passes row clicks to the host activity,
 * which must implement NavigationDrawerCallbacks. A click goes from DrawerItemClickListener to
 * selectItem, which closes the drawer if setUp has supplied one, then calls
 * onNavigationDrawerItemSelected. The highlighted row is kept in mCurrentSelectedPosition and
 * pushed into the adapter by setSelectedPosition. setSection rebuilds the adapter and keeps that
 * highlight. openDrawer needs setUp to have run first. setSelectedPosition needs setSection, run
 * from onCreateView, to have created the adapter.
 */
package com.syvoria.datacandy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvoria.datacandy.adapter.DrawerListAdapter;
import com.syvoria.datacandy.util.DcWebViewClient;

/**
 * The navigation drawer: a list of the sections, whose rows open the pages.
 */
public class NavigationDrawerFragment extends Fragment {

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private DrawerListAdapter mDrawerListAdapter;
    private View mFragmentContainerView;
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes a host without NavigationDrawerCallbacks fail with ClassCastException at
        // attach time rather than on the first click.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first creation reports position 0 to the host. After a state restore nothing is
        // selected again.
        if (savedInstanceState == null) {
            selectItem(mCurrentSelectedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new DrawerItemClickListener(this));
        setSection();
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Package-private so the click listener can call it. It leaves the highlight unchanged,
     * because setSelectedPosition does that.
     */
    void selectItem(int position) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    /**
     * Needs the adapter that setSection creates, so it must come after onCreateView.
     */
    public void setSelectedPosition(int position) {
        mCurrentSelectedPosition = position;
        mDrawerListAdapter.setSelectedPosition(position);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public void openDrawer() {
        // Lets it be called from any thread. runOnUiThread runs the block at once when the caller
        // is already on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
        });
    }

    public void setSection() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] labels = getResources().getStringArray(R.array.section_labels);
                String[] icons = getResources().getStringArray(R.array.section_icons);
                String[] colors = getResources().getStringArray(R.array.section_colors);
                String url = getString(R.string.url);

                // Row count comes from labels. icons and colors need at least as many entries, or
                // the indexing below throws.
                Section[] sections = new Section[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    sections[i] = new Section();
                    sections[i].label = labels[i];
                    // Icon paths are resolved against the base URL resource, so the icons load
                    // from the web app.
                    sections[i].iconURL = DcWebViewClient.buildWebAppUrl(url, icons[i]);
                    sections[i].activeColor = colors[i];
                }

                mDrawerListAdapter = new DrawerListAdapter(getActivity(), sections);
                // Reapplies the current highlight, so a rebuild such as the one after a language
                // change keeps the selected row.
                mDrawerListAdapter.setSelectedPosition(mCurrentSelectedPosition);
                mDrawerListView.setAdapter(mDrawerListAdapter);
            }
        });
    }

    /**
     * Static and holding the fragment explicitly, so the listener carries no implicit outer
     * reference.
     */
    static class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        final NavigationDrawerFragment fragment;

        DrawerItemClickListener(NavigationDrawerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            fragment.selectItem(position);
        }
    }

    /**
     * One drawer row: its label, an absolute icon URL, and the colour string shown while the row
     * is selected.
     */
    public static class Section {
        public String label;
        public String iconURL;
        public String activeColor;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);

        /**
         * Receives the section number a page was created with, sent from PageFragment.onResume.
         */
        void onFragmentResume(int position);
    }
}
