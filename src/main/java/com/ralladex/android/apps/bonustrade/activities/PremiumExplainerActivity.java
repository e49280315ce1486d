/*
 * Shows the premium explanation screen that PremiumActivity opens when it has no billing manager
 * of its own. Its three views share one click handler, which closes the screen, opens this app's
 * store listing through the inherited openStorePage, or opens the support page through an
 * ACTION_VIEW intent.
 */
package com.ralladex.android.apps.bonustrade.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralladex.bonustradesimulator.R;

import app.ui.actions.BaseActivity;

public class PremiumExplainerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium_explainer);

        findViewById(R.id.buttonClose).setOnClickListener(this);
        findViewById(R.id.googlePlayBadge).setOnClickListener(this);
        findViewById(R.id.helpLink).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClose:
                finish();
                break;
            case R.id.googlePlayBadge:
                openStorePage("com.ralladex.bonustradesimulator");
                break;
            case R.id.helpLink:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-app.example/support/")));
                break;
        }
    }
}
