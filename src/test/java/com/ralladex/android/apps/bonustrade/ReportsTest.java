/*
 * Checks two reports the app posts to the stub server. One is a usage report, sent after the main
 * screen is ready, which must carry the instance-id token and the uid stored in the "uid"
 * preferences. The other is an API error report, posted when the server refuses an oversized
 * stake. The usage report's JSON body is checked for the app id, language and timezone offset, and
 * for the absence of real_sign_in.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J25: the usage report once the Firebase stand-in gave a token; an error reply of the socket posts the API error report. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void usageAndApiErrorReportsReachTheServer() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch();
        View call = main.findViewById(R.id.buttonCall);
        // A shown and enabled Call button is the sign that the main screen has loaded, within 40
        // seconds.
        assertTrue(AppHost.runUntil(main, 40, () -> call.isShown() && call.isEnabled()));
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        String uid = main.getSharedPreferences("uid", 0).getString("uid", null);
        // A report counts only if it holds both the token and the uid as JSON string fields, so
        // reports from before the token existed do not match.
        assertTrue(AppHost.runUntil(main, 10, () -> StubServer.reports("usage").stream()
                .anyMatch(r -> r.contains("\"token\":\"" + token + "\"") && r.contains("\"uid\":\"" + uid + "\""))));
        // The report is picked by uid, the same value the wait above matched on.
        String report = StubServer.reports("usage").stream().filter(r -> r.contains(uid)).findFirst().get();
        JSONObject json = new JSONObject(report);
        assertTrue(report, json.getString("app").equals("com.ralladex.bonustradesimulator")
                && json.has("language") && json.has("timezone_offset_seconds") && !json.has("real_sign_in"));

        // A stake of 100000 through the keypad: the server refuses the proposal.
        main.tradeView.stakeBox.performClick();
        // Five taps of 0 on the keypad, then confirm. The resulting error report must name
        // ContractBuyValidationError and the stake 100000.
        for (int i = 0; i < 5; i++) main.slimKeyboard.button0.performClick();
        main.slimKeyboard.confirmButton.performClick();
        assertTrue(AppHost.runUntil(main, 10, () -> StubServer.reports("api-error").stream()
                .anyMatch(r -> r.contains("ContractBuyValidationError") && r.contains("100000"))));
    }
}
