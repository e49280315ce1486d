/*
 * Walks the main screen's rating journey: the experience question after the countdown, Yes, a low
 * rating, the feedback report, the hidden Rate item, and menu Feedback posting rating 0. It also
 * holds the static helpers RatingRulesTest uses. launchWithCountdown seeds preferences before
 * launch. settle advances the main looper. shown returns a dialog fragment only while its dialog
 * is showing. press clicks an alert button with a settle on each side. submitFeedback picks an
 * option and returns the body of the single new report the stub server recorded.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import app.dialog.FeedbackDialog;
import app.dialog.RateDialog;
import stubserver.StubServer;

/** J11: the question countdown, Yes, a low rating, the feedback report; Rate hides; menu Feedback posts rating 0. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void questionLeadsThroughALowRatingToTheReport() throws Exception {
        // Two seconds left, with up to 30 seconds of running, gives the countdown ample time to
        // reach the question.
        MainActivity activity = launchWithCountdown(2);
        assertTrue(AppHost.runUntil(activity, 30, () -> shown(activity, "dialogQuestionExperience") != null));
        press(activity, "dialogQuestionExperience", DialogInterface.BUTTON_POSITIVE);
        ((RateDialog) shown(activity, "dialogRate")).ratingBar.stars[1].performClick();
        settle();
        assertNull(shown(activity, "dialogRate"));
        // Once a rating has been given, the menu's Rate item is hidden.
        assertFalse(AppHost.optionsMenu(activity).findItem(R.id.action_rate).isVisible());

        // Radio options are zero-based, so option 2 is the third one, and the report carries the
        // URL-encoded text of DialogFeedback_Option3 with rating 2.
        String body = submitFeedback(activity, 2, null);
        assertNotNull(shown(activity, "dialogThanksForRating"));
        assertTrue(body, body.startsWith("app_id=com.ralladex.bonustradesimulator&device="));
        assertTrue(body, body.endsWith("&rating=2&feedback="
                + URLEncoder.encode(activity.getString(R.string.DialogFeedback_Option3), "UTF-8") + "&"));

        // Feedback from the menu has no star rating, so the report shows rating=0. Option 4 takes
        // free text, which is form-encoded with + for each space.
        activity.onOptionsItemSelected(AppHost.optionsMenu(activity).findItem(R.id.action_feedback));
        body = submitFeedback(activity, 4, "Too few assets");
        assertTrue(body, body.endsWith("&rating=0&feedback=Too+few+assets&"));
    }

    /** Launches with the onboarding callouts done and this many seconds left before the question. */
    static MainActivity launchWithCountdown(int seconds) {
        // The preferences are committed synchronously before launch reads them. All four callouts
        // are marked accepted so onboarding does not hold back the countdown.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                .putInt("dialog_question_experience_countdown_seconds", seconds)
                .putBoolean("callout_assets_accepted", true).putBoolean("callout_stake_accepted", true)
                .putBoolean("callout_duration_accepted", true).putBoolean("callout_trade_accepted", true).commit();
        return (MainActivity) AppHost.launch();
    }

    /** Runs the main looper through half a second of its clock. */
    static void settle() {
        // idleFor moves Robolectric's main-looper clock forward and runs each task that falls due,
        // including delayed posts within the half second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static DialogFragment shown(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // This is null when the fragment is absent, its dialog is not created yet, or the dialog
        // has been dismissed. Callers that dereference the result then fail with a
        // NullPointerException.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    static void press(Activity activity, String tag, int button) {
        // Settling first lets a pending fragment transaction show the dialog. Settling afterwards
        // lets the click's effects run.
        settle();
        ((AlertDialog) shown(activity, tag).getDialog()).getButton(button).performClick();
        settle();
    }

    /** Picks the option (0-4, 4 with this text) in the shown feedback dialog, submits, returns the report. */
    static String submitFeedback(Activity activity, int option, String text) {
        settle();
        FeedbackDialog feedback = (FeedbackDialog) shown(activity, "dialogFeedback");
        // Submit must stay disabled until an option is chosen.
        assertFalse(feedback.submitButton.isEnabled());
        ((RadioButton) feedback.radioGroup.getChildAt(option)).performClick();
        if (text != null) feedback.feedbackText.setText(text);
        int before = StubServer.reports("rating").size();
        press(activity, "dialogFeedback", DialogInterface.BUTTON_POSITIVE);
        // Waits up to 10 seconds for the report to arrive, then requires exactly one new report.
        assertTrue(AppHost.runUntil(activity, 10, () -> StubServer.reports("rating").size() > before));
        List<String> reports = StubServer.reports("rating");
        assertEquals(before + 1, reports.size());
        return reports.get(before);
    }
}
