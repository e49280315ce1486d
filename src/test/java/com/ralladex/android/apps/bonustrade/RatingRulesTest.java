/*
 * Drives the app's rating flow against the stub server. It covers the countdown before the
 * experience question, a No to that question, each branch of the star rating, and the report that
 * the About screen's own stars send. Helpers in RatingTest settle the main looper and find a
 * showing dialog fragment by tag. AppHost launches and steps the main activity. Each branch ends
 * by reading user_has_rated_app in the "prefs" file, since every exit from the flow has to mark
 * the user as rated.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ralladex.android.apps.bonustrade.activities.AboutActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.dialog.FeedbackDialog;
import app.dialog.QuestionFeedbackDialog;
import app.dialog.RateDialog;
import app.ui.actions.FeedbackListener;
import app.ui.actions.RatingFeedbackCallback;
import stubserver.StubServer;

/** The question countdown, and the rating flow's branches on a screen of the app (About, a BaseActivity). */
@RunWith(RobolectricTestRunner.class)
public class RatingRulesTest {

    /**
     * The stub server is started first. The screen is then built with setup(), which takes it
     * through create, start and resume to visible.
     */
    static AboutActivity screen() {
        StubServer.start();
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * The false default means preferences with no entry count as not rated.
     */
    static boolean rated(android.app.Activity screen) {
        return screen.getSharedPreferences("prefs", 0).getBoolean("user_has_rated_app", false);
    }

    /**
     * The dialog is shown through the fragment manager, so the looper is settled before the lookup
     * by "dialogRate". The result is null if the dialog is not showing.
     */
    static RateDialog rateDialog(AboutActivity screen) {
        screen.showRateDialog();
        RatingTest.settle();
        return (RateDialog) RatingTest.shown(screen, "dialogRate");
    }

    @Test
    public void countdownWaitsForTheCalloutsAndIsSavedOnPause() {
        // With the callout preferences left unset, no countdown thread exists even after the API
        // client connects and two more seconds pass. The activity is then destroyed so the second
        // launch below starts fresh.
        MainActivity first = (MainActivity) AppHost.launch();
        assertTrue(AppHost.runUntil(first, 15, () -> first.binaryApiClient.connected));
        AppHost.runUntil(first, 2, null);
        assertNull(first.countdownThread);
        AppHost.controller.pause().stop().destroy();

        // With the callouts marked done and 100 seconds left, the thread starts, and pausing after
        // about three seconds must store the remaining seconds. For example, 100 minus 3 gives 97,
        // which lies inside the loose range of 81 to 99.
        MainActivity activity = RatingTest.launchWithCountdown(100);
        assertTrue(AppHost.runUntil(activity, 15, () -> activity.countdownThread != null));
        AppHost.runUntil(activity, 3, null);
        AppHost.controller.pause();
        int saved = activity.getSharedPreferences("prefs", 0).getInt("dialog_question_experience_countdown_seconds", 0);
        assertTrue("saved " + saved, saved < 100 && saved > 80);
    }

    @Test
    public void noToTheExperienceQuestionFromTheMenuAsksForFeedbackRatedZero() {
        MainActivity screen = (MainActivity) AppHost.launch();
        screen.onOptionsItemSelected(AppHost.optionsMenu(screen).findItem(R.id.action_rate));
        // The No button swaps in a QuestionFeedbackDialog under the same tag and already sets the
        // rated flag. Its Yes button then opens the feedback dialog.
        RatingTest.press(screen, "dialogQuestionExperience", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(RatingTest.shown(screen, "dialogQuestionExperience") instanceof QuestionFeedbackDialog);
        assertTrue(rated(screen));
        RatingTest.press(screen, "dialogQuestionExperience", DialogInterface.BUTTON_POSITIVE);
        FeedbackDialog feedback = (FeedbackDialog) RatingTest.shown(screen, "dialogFeedback");
        // The menu path has no star choice, so the feedback callback carries rating 0.
        assertEquals(0, ((RatingFeedbackCallback) feedback.callback).rating);
    }

    @Test
    public void fourStarsThankAndASecondTapIsIgnored() {
        AboutActivity screen = screen();
        RateDialog dialog = rateDialog(screen);
        // The stars array is zero-based, so index 3 is the fourth star.
        dialog.ratingBar.stars[3].performClick();
        // This second tap comes after the four-star choice and must change nothing.
        dialog.ratingBar.stars[0].performClick();
        RatingTest.settle();
        assertNull(RatingTest.shown(screen, "dialogRate"));
        assertNull(RatingTest.shown(screen, "dialogFeedback"));
        // The close text is looked for among the texts AppHost finds under the window's decor
        // view.
        assertTrue(AppHost.shownTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.DialogRate_ToastAfterClose)));
        assertTrue(rated(screen));
    }

    @Test
    public void fiveStarsOpenTheStorePageWhereTheBuildHasAStore() {
        AboutActivity screen = screen();
        // This drops activities started during setup, so the next started activity can only come
        // from the five-star tap.
        shadowOf(screen).clearNextStartedActivities();
        rateDialog(screen).ratingBar.stars[4].performClick();
        RatingTest.settle();
        assertTrue(rated(screen));
        // In a build whose IsFullApp is true, five stars act like four: no activity starts and the
        // close text shows.
        if (screen.getResources().getBoolean(R.bool.IsFullApp)) {
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertTrue(AppHost.shownTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.DialogRate_ToastAfterClose)));
            return;
        }
        // Without the store app the store's web page opens; with it, the app's page in the store app.
        AppConfigTest.assertStorePage(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.DialogRate_ToastAfterFiveStars), ShadowToast.getTextOfLatestToast());
        // Registering a resolver for the market URI, limited to the store app's package, makes the
        // store app appear installed. A second five-star tap must then open the app's page there
        // with that package set on the intent.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralladex.bonustradesimulator"))
                .setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(market, store);
        rateDialog(screen).ratingBar.stars[4].performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(market.getData(), opened.getData());
        assertEquals("com.android.vending", opened.getPackage());
    }

    @Test
    public void laterClosesTheRateDialogAsRated() {
        AboutActivity screen = screen();
        rateDialog(screen).getDialog().findViewById(R.id.button_negative).performClick();
        RatingTest.settle();
        assertNull(RatingTest.shown(screen, "dialogRate"));
        assertTrue(rated(screen));
    }

    @Test
    public void aboutStarsReportFourAndAskFeedbackForLowRatings() {
        AboutActivity screen = screen();
        // The report count is taken before the tap, so the new report is read by that index and
        // earlier reports are ignored.
        int reports = StubServer.reports("rating").size();
        screen.ratingBar.stars[3].performClick();
        assertTrue(AppHost.runUntil(screen, 10, () -> StubServer.reports("rating").size() > reports));
        // Four stars count as high, so the report carries the fixed high-rating feedback text
        // instead of asking for feedback.
        assertTrue(StubServer.reports("rating").get(reports).endsWith("&rating=4&feedback=No+feedback+due+to+high+rating+selected&"));
        assertEquals(screen.getString(R.string.DialogRate_ToastAfterClose), ShadowToast.getTextOfLatestToast());

        // commit() writes synchronously, so the rated flag is gone before the second screen is
        // built.
        screen.getSharedPreferences("prefs", 0).edit().clear().commit();
        AboutActivity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
        other.ratingBar.stars[2].performClick();
        RatingTest.settle();
        QuestionFeedbackDialog question = (QuestionFeedbackDialog) RatingTest.shown(other, "dialogQuestionExperience");
        // Three stars go to the experience question instead, and its listener keeps the rating of
        // 3.
        assertEquals(3, ((FeedbackListener) question.listener).rating);
    }
}
