/*
 * Robolectric test that a sign-in returning several accounts sends a usage report flagged
 * `real_sign_in`. It reads the uid stored at launch and creates a virtual and a real stub account
 * with the same email. It then goes from the account screen through the real-account question into
 * `SignInActivity`. The web sign-in is simulated by calling the JavaScript bridge directly, and
 * the result is handed back to `AccountActivity` before waiting for the report on `StubServer`.
 */
package com.ralladex.android.apps.bonustrade.full;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.ralladex.android.apps.bonustrade.AppHost;
import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.android.apps.bonustrade.activities.SignInActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** J25 (full build): a sign-in that brings several accounts sends the usage report with real_sign_in. */
@RunWith(RobolectricTestRunner.class)
public class SignInReportTest {

    @Test
    public void signInWithSeveralAccountsReportsARealSignIn() {
        MainActivity main = (MainActivity) AppHost.launch();
        AppHost.runUntil(main, 1, null); // the uid is asked and stored
        String uid = main.getSharedPreferences("uid", 0).getString("uid", null);
        StubServer.Account virtual = StubServer.createAccount("j25@example.com", "secret25", "de", "virtual", "USD", 10000);
        // A second stub account with the same email, a different kind and a different currency
        // gives the sign-in two accounts to return.
        StubServer.Account real = StubServer.createAccount("j25@example.com", "secret25", "de", "malta", "EUR", 50);

        main.findViewById(R.id.avatar).performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        account.findViewById(R.id.buttonSignIn).performClick();
        // Idling the main looper lets the dialog fragment commit, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("DialogRealAccountQuestion"))
                .getView().findViewById(R.id.buttonPositive).performClick();
        // The sign-in screen is started for a result, so its intent is taken here and later used
        // to route the result back.
        ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        WebView web = signIn.findViewById(R.id.webview);
        ((SignInActivity.AuthResultBridge) shadowOf(web).getJavascriptInterface("AndroidJavascriptInterface"))
                .onSuccess(new String[]{virtual.loginId, real.loginId}, new String[]{virtual.token, real.token});
        // Robolectric does not return results between activities, so `SignInActivity`'s result
        // code and intent are delivered to `AccountActivity` by hand.
        shadowOf(account).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // A report counts only if it carries the uid stored at launch and `real_sign_in` set to
        // true.
        assertTrue(AppHost.runUntil(account, 10, () -> StubServer.reports("usage").stream()
                .anyMatch(r -> r.contains("\"uid\":\"" + uid + "\"") && r.contains("\"real_sign_in\":true"))));
    }
}
