package com.syvoria.datacandy;

import android.view.View;

class NerbyFragment$1 implements View.OnClickListener {
    final NerbyFragment fragment;

    NerbyFragment$1(NerbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadUrlSuccess();
    }
}
