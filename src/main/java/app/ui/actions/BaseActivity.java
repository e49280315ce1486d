/*
 * Shared base for the app's activities that handles the options menu items for help, share, about,
 * premium, feedback and rate, and offers helpers for alerts, snackbars, store links and opening
 * other screens. The rating flow starts in showRatingPrompt and leads to either the rate dialog or
 * the feedback question. showExperienceDialog, onRateDialogClosed and onRatingSelected each call
 * markAppRated and then invalidateOptionsMenu. markAppRated writes a flag to the private "prefs"
 * store, and onPrepareOptionsMenu reads that flag to hide the rate item, so the menu has to be
 * invalidated after the write before the change shows. Feedback text from the menu or from the
 * rating flow goes out as a form-encoded POST through sendFeedbackReport.
 */
package app.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ralladex.android.apps.bonustrade.activities.AboutActivity;
import com.ralladex.android.apps.bonustrade.activities.FullAppActivity;
import com.ralladex.android.apps.bonustrade.activities.HelpActivity;
import com.ralladex.android.apps.bonustrade.activities.PremiumActivity;
import com.ralladex.bonustradesimulator.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.Locale;

import app.dialog.FeedbackDialog;
import app.dialog.FeedbackThanksDialog;
import app.dialog.QuestionExperienceDialog;
import app.dialog.QuestionFeedbackDialog;
import app.dialog.RateDialog;
import app.http.task.HttpRequest;
import app.http.task.HttpTask;
import app.trading.core.Formats;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * ClearRatingFlagTask sets this public flag back to false before it dismisses its rate dialog;
     * this class itself never reads or sets it.
     */
    public boolean ratingPending = false;
    /**
     * The Ok button has a null listener, so pressing it only closes the dialog.
     */
    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
    }

    public void openStorePage(String packageName) {
        Uri uri = Uri.parse(String.format("market://details?id=%s", packageName));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Tying the intent to the Play Store package makes resolveActivity below return null when
        // that app is not installed.
        intent.setPackage("com.android.vending");
        if (intent.resolveActivity(getPackageManager()) != null) {
            // These flags open the store in a new task and document instead of stacking it on this
            // activity's task, and keep it out of history.
            startActivity(intent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // This fallback runs when no store app handles the intent; it formats the package name
            // into the web store URL resource and lets any browser open it.
            String url = getString(R.string.GooglePlayUrl, packageName);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void openPremium() {
        Intent intent = new Intent(this, PremiumActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true when the IsFullApp resource is false; shareApp uses it to choose the store link
     * over the app link.
     */
    public boolean hasOwnBilling() {
        return !getResources().getBoolean(R.bool.IsFullApp);
    }

    public void showExperienceDialog() {
        QuestionFeedbackDialog questionDialog = new QuestionFeedbackDialog();
        // The listener carries rating 0, which is also the value the menu feedback path sends.
        questionDialog.listener = new FeedbackListener(this, 0);
        questionDialog.show(getSupportFragmentManager(), "dialogQuestionExperience");

        // The app is marked rated as soon as the question is shown, so the rate menu item hides
        // even if the user backs out; invalidateOptionsMenu makes onPrepareOptionsMenu run again
        // to apply this.
        markAppRated();
        invalidateOptionsMenu();
    }

    public void onRateDialogClosed() {
        markAppRated();
        invalidateOptionsMenu();
    }

    public void onRatingSelected() {
        markAppRated();
        invalidateOptionsMenu();
    }

    /**
     * Builds key=value pairs, URL-encoding every text value, and appends an ampersand after each
     * one, so the body ends in '&'; for example rating 4 and feedback "ok" end the body with
     * rating=4&feedback=ok&.
     */
    public void sendFeedbackReport(int rating, String feedback) {
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add("app_id=com.ralladex.bonustradesimulator");
        arguments.add("device=" + Formats.urlEncode(Build.MANUFACTURER + " " + Build.MODEL));
        // The version string is fixed here and is not read from the installed package.
        arguments.add("app_version=" + Formats.urlEncode("2.4 (Build 1) [12]"));
        arguments.add("android_version=" + Formats.urlEncode(Build.VERSION.RELEASE));
        arguments.add("locale=" + Formats.urlEncode(Locale.getDefault().toString()));
        arguments.add("rating=" + rating);
        arguments.add("feedback=" + Formats.urlEncode(feedback));
        StringBuilder sbArgs = new StringBuilder();
        for (String arg : arguments) sbArgs.append(arg).append("&");
        HttpRequest request = new HttpRequest();
        request.url = getString(R.string.RatingReportUrl);
        request.method = "POST";
        request.body = sbArgs.toString();
        // The request is started and no reply is read here; the second HttpTask argument is null.
        new HttpTask(request, null).execute(request.url);
    }

    public void markAppRated() {
        // Uses the same file and key that onPrepareOptionsMenu reads; apply writes to disk in the
        // background, but the in-memory value is seen by the next read at once.
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("user_has_rated_app", true).apply();
    }

    public void showRatingPrompt() {
        QuestionExperienceDialog questionDialog = new QuestionExperienceDialog();
        // Yes leads to the rate dialog, No to the feedback question.
        questionDialog.listener = new QuestionExperienceDialog.QuestionExperienceListener() {
            @Override public void onNegativeExperience() { showExperienceDialog(); }
            @Override public void onPositiveExperience() { showRateDialog(); }
        };
        // Uses the same fragment tag as the dialog in showExperienceDialog.
        questionDialog.show(getSupportFragmentManager(), "dialogQuestionExperience");
    }

    public void showRateDialog() {
        RateDialog rateDialog = new RateDialog();
        // The listener holds both this activity and the dialog, and ClearRatingFlagTask later uses
        // that pair to reset ratingPending and dismiss the dialog.
        rateDialog.listener = new RatingDialogListener(this, rateDialog);
        rateDialog.show(getSupportFragmentManager(), "dialogRate");
    }

    /**
     * Shows a long snackbar with centered text.
     */
    public void showSnackbar(int text) {
        // Anchors the snackbar to the window's content root; text is a string resource id.
        View view = findViewById(android.R.id.content);
        CharSequence message = view.getResources().getText(text);
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // Finds the snackbar's own text view by the Material library id so its gravity can be
        // centered.
        TextView textView = (TextView)(snackbar.getView().findViewById(R.id.snackbar_text));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    public void openFullApp() {
        startActivity(new Intent(this, FullAppActivity.class));
    }

    public void shareApp() {
        String emailSubject = getString(R.string.ShareWithFriendsEmailSubject);
        // The two line separators leave a blank line between the message and the link added below.
        String text = getString(R.string.ShareWithFriendsEmailText) + System.lineSeparator() + System.lineSeparator();
        String end;
        if (hasOwnBilling()) {
            end = getString(R.string.GooglePlayUrl, "com.ralladex.bonustradesimulator");
        } else {
            end = getString(R.string.AppUrl);
        }
        String emailText = text + end;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, emailText);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        // Wrapping the intent in a chooser shows the app picker each time instead of using a saved
        // default.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.ShareWithFriends)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; any other id falls through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.action_share:
                shareApp();
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.action_premium:
                openPremium();
                return true;
            case R.id.action_feedback:
                // Menu feedback is always sent with rating 0, and the thanks dialog is shown
                // before the POST starts.
                FeedbackDialog feedbackDialog = new FeedbackDialog();
                feedbackDialog.callback = new FeedbackDialog.FeedbackCallback() {
                    @Override
                    public void onSubmit(String feedback) {
                        FeedbackThanksDialog dialog = new FeedbackThanksDialog();
                        dialog.show(getSupportFragmentManager(), "dialogThanksForRating");
                        sendFeedbackReport(0, feedback);
                    }
                };
                feedbackDialog.show(getSupportFragmentManager(), "dialogFeedback");
                return true;
            case R.id.action_rate:
                showRatingPrompt();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Check if user has already rated the app

        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // A missing key reads as false, so on a fresh install the rate item stays visible.
        boolean userHasRated = prefs.getBoolean("user_has_rated_app", false);

        if (userHasRated) {
            MenuItem itemRate = menu.findItem(R.id.action_rate);
            // The null check covers menus that were inflated without a rate item.
            if (itemRate!=null) {
                itemRate.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
