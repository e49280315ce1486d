/*
 * Starts the server, binds the billing service and launches the launcher activity from the
 * manifest for the other tests. runUntil alternates between advancing the main looper in 100 ms
 * steps and sleeping in real time, so network replies can arrive. On each step it answers
 * activities this app started for a result. The controller of the latest launch is kept in a
 * static field. optionsMenu and shownTexts build a menu and collect the visible texts for
 * assertions.
 */
package com.ralladex.android.apps.bonustrade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * Plays the host's part for the tests and the start: starts the server stand-in, launches the
 * manifest's launcher activity, runs the main looper while the network answers, and hands an
 * activity started for a result inside this app its answer.
 */
public final class AppHost {

    /**
     * Only static members are used; the class is never instantiated.
     */
    private AppHost() {
    }

    /** The controller of the activity launch() started last: controller.recreate() restarts it. */
    public static ActivityController<? extends Activity> controller;

    /** Starts the launcher activity that the manifest names, as the launcher does. */
    public static Activity launch() {
        // The server has to be up before the activity's first network request.
        StubServer.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The full build binds its own BillingStateService: hand the binding the service's binder.
        android.app.Service service = Robolectric.buildService(BillingStateService.class).create().get();
        // Registering the binder makes a bindService call for this component receive it, the way a
        // real bind would.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, BillingStateService.class), service.onBind(new Intent()));
        // The launcher intent from the package manager names the activity class, so no activity is
        // hard-coded here.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the lifecycle through create, start and resume, so the returned activity
            // is visible.
            controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper in steps of 100 ms, with real time for the network, until done or timeout. */
    public static boolean runUntil(Activity activity, long seconds, BooleanSupplier done) {
        // The deadline is wall-clock time, seconds × 1000 ms from now.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves Robolectric's clock forward 100 ms and runs the tasks due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            answerStartedActivities(activity);
            // A null condition never ends early, so the call just waits out the time and returns
            // false.
            if (done != null && done.getAsBoolean()) return true;
            try {
                // The real sleep lets network threads deliver replies between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait reports that it did not finish.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs an activity of this app that was started for a result and hands its result back. */
    public static void answerStartedActivities(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        // The loop drains every pending start for a result, not just the first one.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            List<android.content.pm.ResolveInfo> found = activity.getPackageManager().queryIntentActivities(intent, 0);
            // Only the first match is considered. Intents that resolve nowhere or to another
            // package are skipped and get no answer.
            if (found.isEmpty() || !found.get(0).activityInfo.packageName.equals(activity.getPackageName())) continue;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
                // The answering activity runs its whole setup on a copy of the intent, and its
                // result is read afterwards.
                Activity answer = Robolectric.buildActivity(type, new Intent(intent)).setup().get();
                ShadowActivity answerShadow = shadowOf(answer);
                // The result is handed back to the starting activity under the original intent.
                shadow.receiveResult(intent, answerShadow.getResultCode(), answerShadow.getResultIntent());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The options menu as the activity builds and prepares it (for onOptionsItemSelected). */
    public static android.view.Menu optionsMenu(Activity activity) {
        // The PopupMenu only supplies an empty Menu for the activity to fill and prepare.
        android.view.Menu menu = new android.widget.PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The texts of the views that show on screen, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null or empty texts are left out.
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in child order, which gives the layout order of the
            // texts.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
