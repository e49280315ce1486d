/*
 * Checks how the main activity gets its uid: at launch it starts an activity for a result with the
 * uid intent action, stores a uid under "uid" in the uid preferences and hands it to
 * UsageReporter. The first test waits for a stored uid, then starts UidActivity with the requested
 * intent and expects that same uid back. The second cancels the request and expects a random UUID.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.android.apps.bonustrade.activities.UidActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

import app.trading.core.UsageReporter;

/** J24: a first start asks for a uid; UidActivity answers one that stays; it is stored and starts the usage reporter. */
@RunWith(RobolectricTestRunner.class)
public class UidTest {

    @Test
    public void firstStartStoresTheUidThatUidActivityKeeps() {
        MainActivity main = (MainActivity) AppHost.launch();
        // peek leaves the started intent in the queue; the second test takes it with get.
        ShadowActivity.IntentForResult asked = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(main.getString(R.string.UidActivityIntentAction), asked.intent.getAction());
        SharedPreferences saved = main.getSharedPreferences("uid", 0);
        assertTrue(AppHost.runUntil(main, 10, () -> saved.getString("uid", null) != null));
        String uid = saved.getString("uid", null);
        assertEquals(uid, UsageReporter.uid);
        // A fresh UidActivity given the same intent must answer RESULT_OK with the uid already
        // stored.
        Activity again = Robolectric.buildActivity(UidActivity.class, asked.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(uid, shadowOf(again).getResultIntent().getStringExtra("uid"));
    }

    @Test
    public void withoutAnAnswerARandomUidIsStored() {
        MainActivity main = (MainActivity) AppHost.launch();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // A cancel with no data is the case without an answer.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        String uid = main.getSharedPreferences("uid", 0).getString("uid", null);
        // Round-tripping through UUID.fromString proves the stored value is a UUID in its standard
        // text form.
        assertEquals(uid, UUID.fromString(uid).toString());
        assertEquals(uid, UsageReporter.uid);
    }
}
