package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ralladex.android.apps.bonustrade.activities.AboutActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J22: About shows version, build and copyright; a five-star pick runs the build's branch and hides the stars. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndItsStarsRateOnce() {
        MainActivity main = (MainActivity) AppHost.launch();
        // The intent is the one MenuTest.open gets from the about menu item, so About starts the
        // way the menu would start it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, MenuTest.open(main, R.id.action_about)).setup().get();
        assertEquals("Version 2.4", text(about, R.id.version));
        assertEquals("Build 1 (February 21, 2021)", text(about, R.id.build));
        assertTrue(text(about, R.id.copyright).startsWith("Copyright \u00a9 2021."));
        assertTrue(about.findViewById(R.id.rating).isShown());

        // Reports left on the server by earlier tests make the count a baseline. Both branches
        // compare against it.
        int reports = StubServer.reports("rating").size();
        // Stars are indexed from zero, so stars[4] is the fifth star.
        about.ratingBar.stars[4].performClick();
        RatingTest.settle();
        assertEquals(View.GONE, about.findViewById(R.id.rating).getVisibility());
        assertFalse(AppHost.optionsMenu(main).findItem(R.id.action_rate).isVisible());
        if (about.getResources().getBoolean(R.bool.IsFullApp)) {
            assertEquals(about.getString(R.string.DialogRate_ToastAfterClose), ShadowToast.getTextOfLatestToast());
            // With no stop condition this simply runs two seconds, giving a report time to arrive
            // before the check that none did.
            AppHost.runUntil(about, 2, null);
            assertEquals(reports, StubServer.reports("rating").size());
        } else {
            assertEquals(about.getString(R.string.DialogRate_ToastAfterFiveStars), ShadowToast.getTextOfLatestToast());
            AppConfigTest.assertStorePage(shadowOf(about).getNextStartedActivity());
            // Index reports is the first report added after the baseline, the one this click
            // caused.
            assertTrue(AppHost.runUntil(about, 10, () -> StubServer.reports("rating").size() > reports));
            assertTrue(StubServer.reports("rating").get(reports).endsWith("&rating=5&feedback=No+feedback+due+to+high+rating+selected&"));
        }
        // A new instance with no intent still hides the stars, which shows the pick was stored and
        // not just held by the first activity.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rating).getVisibility());
    }

    static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }
}
