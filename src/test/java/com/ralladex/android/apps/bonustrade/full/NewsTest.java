/*
 * Robolectric tests of the News tab. `openNews` starts a ready `MainActivity`, opens the tab and
 * waits for news items. The first test checks the default feed, switching feeds with a chip, and
 * that a fresh launch comes back on the chosen feed. The second test feeds `StubServer` custom
 * channel JSON to check an empty reload, and the fallback when the chosen feed is missing.
 */
package com.ralladex.android.apps.bonustrade.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.android.apps.bonustrade.AppHost;
import com.ralladex.android.apps.bonustrade.SignalsTest;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J8: the News tab loads its channels, a feed chip switches the list, the chosen feed comes back next time; failed and odd loads. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static MainActivity openNews() {
        MainActivity activity = SignalsTest.launchReady();
        activity.findViewById(R.id.action_news).performClick();
        // The wait is bounded; if the news list is still empty when the bound runs out, `runUntil`
        // returns false and the test fails here rather than on a later, less clear assertion.
        assertTrue(AppHost.runUntil(activity, 10, () -> !activity.newsAdapter.news.isEmpty()));
        // With a null condition this only lets queued work run, so views are bound before their
        // texts are read.
        AppHost.runUntil(activity, 1, null);
        assertEquals(View.VISIBLE, activity.sectionNews.getVisibility());
        return activity;
    }

    @Test
    public void feedChipsSwitchTheNewsAndTheChoiceIsKept() {
        MainActivity activity = openNews();
        assertEquals("Markets", activity.newsFeedsAdapter.selectedFeed);
        assertTrue(AppHost.shownTexts(activity.sectionNews).contains("Synthetic indices"));

        // The counter is read before the click, so the check below proves that one feed switch
        // adds exactly one.
        int counted = activity.tradesSinceAd;
        RecyclerView feeds = activity.findViewById(R.id.SectionNewsRecyclerViewFeeds);
        // Position 1 is the second chip, which the later check shows to be "Platform" in the
        // default stub data.
        feeds.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.runUntil(activity, 1, null);
        assertEquals(counted + 1, activity.tradesSinceAd);
        assertTrue(AppHost.shownTexts(activity.sectionNews).contains("Signals refreshed"));
        assertFalse(AppHost.shownTexts(activity.sectionNews).contains("Synthetic indices"));

        // A second launch reads the feed that was left selected, so this checks that the choice
        // outlives the first activity.
        MainActivity next = openNews();
        assertEquals("Platform", next.newsFeedsAdapter.selectedFeed);
        assertTrue(AppHost.shownTexts(next.sectionNews).contains("Signals refreshed"));
    }

    @Test
    public void aFailedReloadEmptiesTheListsAndAChannelWithoutNewsCanBeTheFallback() {
        MainActivity activity = openNews();
        try {
            // A reply with no channels must clear the feed chips, which is why the wait below
            // watches the feeds and not the news.
            StubServer.setNews("{\"channels\": []}");
            activity.loadNews();
            assertTrue(AppHost.runUntil(activity, 10, () -> activity.newsFeedsAdapter.feeds.isEmpty()));
            AppHost.runUntil(activity, 1, null);
            assertFalse(AppHost.shownTexts(activity.sectionNews).contains("Synthetic indices"));

            // The chosen feed is gone and the first channel has no news: it is chosen, empty.
            StubServer.setNews("{\"channels\": [{\"title\": \"Quiet\", \"news\": []}, {\"title\": \"Busy\", \"news\": "
                    + "[{\"title\": \"Open\", \"date\": 1, \"text\": \"\", \"url\": \"\"}]}]}");
            // "Platform" is not among the new channels, so the code falls back to the first
            // channel, "Quiet", even though only "Busy" has items.
            activity.loadNews();
            assertTrue(AppHost.runUntil(activity, 10, () -> activity.newsFeedsAdapter.feeds.size() == 2));
            assertEquals("Quiet", activity.newsFeedsAdapter.selectedFeed);
            assertTrue(activity.newsAdapter.news.isEmpty());
        } finally {
            // This runs even when an assertion fails, so the override set above does not carry
            // into other tests.
            StubServer.setNews(null);
        }
    }
}
