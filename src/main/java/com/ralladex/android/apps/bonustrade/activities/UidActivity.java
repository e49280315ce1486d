/*
 * Returns a per-install identifier as the activity result without showing any screen. It reads the
 * uid preference, generates and stores a random UUID the first time, and finishes with the value
 * under the uid extra.
 */
package com.ralladex.android.apps.bonustrade.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ui.actions.BaseActivity;

import java.util.UUID;

public class UidActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uid = getSharedPreferences("uid", Context.MODE_PRIVATE).getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            getSharedPreferences("uid", Context.MODE_PRIVATE).edit().putString("uid", uid).apply();
        }

        Intent output = new Intent();
        output.putExtra("uid", uid);
        setResult(RESULT_OK, output);
        finish();
    }
}
