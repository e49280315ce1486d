/*
 * Clickable span that opens the app download address: a click builds a view intent for a URL taken
 * from the activity's string resources and starts it from that activity.
 */
package app.ui.actions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.FullAppActivity;
import com.ralladex.bonustradesimulator.R;

public class DownloadLinkSpan extends FullAppActivity.NoUnderlineSpan {
    /**
     * The activity supplies both the URL string and the context that launches the intent.
     */
    public final FullAppActivity activity;

    public DownloadLinkSpan(FullAppActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens BonusTradeAppDownloadUrl with ACTION_VIEW. There is no resolve check, so it assumes
     * some app can handle the URL.
     */
    @Override
    public void onClick(View widget) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.BonusTradeAppDownloadUrl))));
    }
}
