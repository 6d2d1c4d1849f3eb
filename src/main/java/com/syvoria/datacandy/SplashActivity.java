/*
 * Routing screen: opens MainActivity when a username is stored, otherwise LoginActivity, then
 * finishes itself.
 */
package com.syvoria.datacandy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syvoria.datacandy.util.PrefUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String username = PrefUtils.getFromPrefs(this, "__USERNAME__");

        Intent intent = new Intent(this, MainActivity.class);
        // getFromPrefs returns "" for a missing key, so an absent or cleared username both lead to
        // login.
        if (username.equals("")) {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
