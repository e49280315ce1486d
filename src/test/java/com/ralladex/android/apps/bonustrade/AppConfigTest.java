/*
 * Launches the app against the server with changed config values. It checks that the config's app
 * id is stored and used by the next launch's socket, and that raised APK levels bring up update
 * dialogs. A critical update shows a dialog that cannot be cancelled and disconnects trading. A
 * recommended update shows its dialog once across a pause and resume. Both positive buttons open
 * the store page, and only the critical one finishes the activity.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J13: the config loads on resume, its app id is stored for the next socket; update dialogs by the APK levels. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @After
    public void serverDefaults() {
        // The server's config is static and shared with the other tests, so each test's change is
        // undone here.
        StubServer.setConfig("binary_app_id", 24680);
        StubServer.setConfig("min_recommended_apk", 12);
        StubServer.setConfig("min_supported_apk", 10);
    }

    @Test
    public void configAppIdIsStoredAndOpensTheNextSocket() {
        StubServer.setConfig("binary_app_id", 13579);
        MainActivity activity = (MainActivity) AppHost.launch();
        // The app id reaches the preferences only after the config loads, hence the wait.
        assertTrue(AppHost.runUntil(activity, 15, () -> activity.getSharedPreferences("app_config", 0)
                .getInt("binary_app_id", 0) == 13579));
        // With the default levels no update dialog opens.
        assertNull(activity.alertDialog);
        assertTrue(AppHost.runUntil(activity, 15, () -> activity.binaryApiClient.connected));

        // A second launch builds its socket from the stored id, so the app_id query parameter
        // shows the stored value in use.
        MainActivity next = (MainActivity) AppHost.launch();
        assertEquals("13579", next.binaryApiClient.webSocket.request().url().queryParameter("app_id"));
        assertTrue(AppHost.runUntil(next, 15, () -> next.binaryApiClient.connected));
    }

    @Test
    public void criticalUpdateStopsTradingBehindItsDialog() {
        // Raising min_supported_apk to 13 turns the update critical, which is the case that blocks
        // trading.
        StubServer.setConfig("min_supported_apk", 13);
        MainActivity activity = (MainActivity) AppHost.launch();
        assertTrue(AppHost.runUntil(activity, 15, () -> activity.alertDialog != null));
        AlertDialog dialog = activity.alertDialog;
        assertTrue(dialog.isShowing());
        // A dialog that cannot be cancelled cannot be dismissed with back, so trading stays
        // stopped behind it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(AppHost.shownTexts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.AlertCriticalAppUpdateTitle)));
        assertFalse(activity.binaryApiClient.connected);
        assertFalse(activity.findViewById(R.id.buttonCall).isEnabled());

        // This is cleared first so that the next started activity read below is the one the
        // positive button launched.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RatingTest.settle();
        assertTrue(activity.isFinishing());
        assertStorePage(shadowOf(activity).getNextStartedActivity());
        // The finishing activity is taken through pause, stop and destroy, so it does not stay
        // alive into later tests.
        AppHost.controller.pause().stop().destroy();
    }

    @Test
    public void recommendedUpdateOffersTheStoreOnce() {
        StubServer.setConfig("min_recommended_apk", 13);
        MainActivity activity = (MainActivity) AppHost.launch();
        assertTrue(AppHost.runUntil(activity, 15, () -> activity.alertDialog != null));
        AlertDialog dialog = activity.alertDialog;
        assertTrue(AppHost.shownTexts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.AlertAppUpdateTitle)));
        assertEquals(activity.getString(R.string.ButtonMaybeLater), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Pausing and resuming reloads the config. The same dialog object remaining, with one
        // alert dialog shown in all, is what "once" means here.
        AppHost.controller.pause().resume();
        AppHost.runUntil(activity, 3, null);
        assertSame(dialog, activity.alertDialog);
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown instanceof AlertDialog).count());
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RatingTest.settle();
        assertFalse(activity.isFinishing());
        assertStorePage(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * AboutTest shares this helper to check the store intent.
     */
    static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:47180/store/apps/details?id=com.ralladex.bonustradesimulator", intent.getDataString());
    }
}
