package com.syvoria.datacandy;

import android.view.View;
import android.widget.AdapterView;

class NavigationDrawerFragment$1 implements AdapterView.OnItemClickListener {
    final NavigationDrawerFragment fragment;

    NavigationDrawerFragment$1(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectItem(position);
    }
}
