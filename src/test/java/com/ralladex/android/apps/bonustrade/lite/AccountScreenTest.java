/*
 * Robolectric test of the account screen in the simulator build. Selecting tab 1 shows the cashier
 * layer and hides the account layer, and tab 0 brings the account layer back. Both the sign-in and
 * create-account buttons skip the real-account question and show the real-money dialog instead.
 * Confirming that dialog starts `FullAppActivity`.
 */
package com.ralladex.android.apps.bonustrade.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.ralladex.android.apps.bonustrade.AppHost;
import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.android.apps.bonustrade.activities.FullAppActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16 in the simulator build: the account screen's tabs; sign-in and create account lead to the full app. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    @Test
    public void signInAndCreateAccountOfferTheFullApp() {
        Activity main = AppHost.launch();
        main.findViewById(R.id.avatar).performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TabLayout tabs = account.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, account.findViewById(R.id.layer_cashier).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.layer_account).getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, account.findViewById(R.id.layer_account).getVisibility());

        // Both buttons are expected to behave the same, so one loop checks each of them.
        for (int button : new int[]{R.id.buttonSignIn, R.id.buttonCreateAccount}) {
            account.findViewById(button).performClick();
            // The main looper is idled so that any dialog the click shows is committed before the
            // lookup by tag.
            shadowOf(Looper.getMainLooper()).idle();
            // The real-account question used by the full build must not appear in this build.
            assertNull(account.getSupportFragmentManager().findFragmentByTag("DialogRealAccountQuestion"));
            DialogFragment dialog = (DialogFragment) account.getSupportFragmentManager()
                    .findFragmentByTag("DialogRealMoneyAccount");
            dialog.getView().findViewById(R.id.buttonPositive).performClick();
            // The looper is idled again so the activity start from the positive button is recorded
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(FullAppActivity.class.getName(),
                    shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
