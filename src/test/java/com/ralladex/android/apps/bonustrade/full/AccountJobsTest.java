/*
 * Exercises the account screens of the full build against StubServer, which the tests use to
 * create accounts, read verification codes and reports, and look accounts up. The first four tests
 * walk whole jobs from a launched main activity, moving from screen to screen with next(), which
 * takes the last started intent and builds that activity. The rest pin single rules on one screen.
 * Accounts are seeded through save(), which writes an AccountList with a selected login to
 * AppPrefs before launch. Dialogs are found by tag after the main looper idles, since fragment
 * transactions run later.
 */
package com.ralladex.android.apps.bonustrade.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.ralladex.android.apps.bonustrade.AppHost;
import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.android.apps.bonustrade.activities.CreateAccountActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.android.apps.bonustrade.activities.SignInActivity;
import com.ralladex.android.apps.bonustrade.activities.UpgradeAccountActivity;
import com.ralladex.android.views.AccountFieldsView;
import com.ralladex.bonustradesimulator.R;

import app.api.dispatch.AccountInfo;
import app.api.dispatch.AccountList;
import app.dialog.SelectAccountDialog;
import app.trading.core.AppPrefs;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The account jobs of the full build (J16, J17, J19, J20) from the app's start, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** J16: avatar, tabs, sign-in through the page's bridge, the account's details, sign out. */
    @Test
    public void accountScreenSignsInShowsTheAccountAndSignsOut() {
        MainActivity main = (MainActivity) AppHost.launch();
        // One email with two accounts: a virtual one with 10000 USD and a gaming one with no
        // currency, which later shows as <Set currency>.
        StubServer.Account virtual = StubServer.createAccount("j16@example.com", "secret16", "gb", "virtual", "USD", 10000);
        StubServer.Account gaming = StubServer.createAccount("j16@example.com", "secret16", "gb", "gaming", "", 0);
        // Without accounts the account line offers the switch to real money, which opens the account screen.
        main.accountText.performClick();
        DialogFragment select = dialog(main, "DialogSelectAccount");
        select.getView().findViewById(R.id.buttonSwitchToRealMoney).performClick();
        // The switch-to-real-money button starts AccountActivity.
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.avatar).performClick();
        // The avatar click starts AccountActivity too; it is built from that intent and kept in a
        // controller for the stop and restart below.
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AccountActivity account = controller.get();
        TabLayout tabs = account.findViewById(R.id.tabs);
        // Tab 2 shows the support layer and hides the account layer; tab 0 brings the account
        // layer back.
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, account.findViewById(R.id.layer_support).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.layer_account).getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, account.findViewById(R.id.layer_account).getVisibility());

        account.findViewById(R.id.buttonSignIn).performClick();
        View question = dialog(account, "DialogRealAccountQuestion").getView();
        ((CheckBox) question.findViewById(R.id.checkBoxDoNotAskAgain)).setChecked(true);
        // The question is answered yes, which starts sign-in for a result.
        question.findViewById(R.id.buttonPositive).performClick();
        ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        // Request code 101 ties the sign-in result back to the account screen.
        assertEquals(101, started.requestCode);
        // The account screen is stopped while sign-in runs and restarted after its result, as in a
        // real switch between activities.
        controller.pause().stop();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        WebView web = signIn.findViewById(R.id.webview);
        // The loaded page is the authorize page on the loopback server, with the app id in its
        // query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:47180/oauth2/authorize?app_id="));
        // A link to another host stays out of the view that holds the bridge.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the WebView does not load the page itself; the authorize page's own host is
        // loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:47180/oauth2/authorize?app_id=1"));
        // The page's script: it hands the signed-in accounts and their tokens to the bridge.
        ((SignInActivity.AuthResultBridge) shadowOf(web).getJavascriptInterface("AndroidJavascriptInterface"))
                .onSuccess(new String[]{virtual.loginId, gaming.loginId}, new String[]{virtual.token, gaming.token});
        // The bridge call finishes sign-in; its result code and intent are handed to the account
        // screen below.
        assertTrue(signIn.isFinishing());
        shadowOf(account).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        controller.restart().resume();

        TextView email = account.findViewById(R.id.account_email);
        TextView currency = account.findViewById(R.id.textViewAccountCurrency);
        // Email and currency come from the server after the restart, so both are awaited; the
        // gaming account has no currency yet.
        assertTrue(AppHost.runUntil(account, 15, () -> email.getText().length() > 0
                && currency.getText().toString().equals("<Set currency>")));
        assertEquals("j16@example.com", email.getText().toString());
        assertEquals("gb", text(account, R.id.account_residence));
        // The selected login is the gaming account, not the virtual one.
        assertEquals(gaming.loginId, text(account, R.id.username));
        assertEquals(View.VISIBLE, account.findViewById(R.id.buttonUpgradeAccount).getVisibility());
        AccountList saved = new AppPrefs(account).loadAccounts();
        assertEquals(2, saved.size());
        // Both accounts are saved, and the selected one holds the gaming token.
        assertEquals(gaming.token, saved.findAccount().token);

        account.findViewById(R.id.buttonSignOut).performClick();
        // Sign out clears the saved accounts and puts the screen back to Demo with Sign in shown.
        assertEquals(0, new AppPrefs(account).loadAccounts().size());
        assertEquals(account.getString(R.string.DemoAccount), text(account, R.id.username));
        assertEquals(View.VISIBLE, account.findViewById(R.id.buttonSignIn).getVisibility());
        // The question was switched off: Sign in now opens the sign-in page at once.
        account.findViewById(R.id.buttonSignIn).performClick();
        // Idling lets any dialog transaction run, so the null check below is meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(account.getSupportFragmentManager().findFragmentByTag("DialogRealAccountQuestion"));
        assertEquals(101, shadowOf(account).getNextStartedActivityForResult().requestCode);
    }

    /** J17: the account line switches to demo (socket reopened, demo state back) and to an account (authorized, lists reset). */
    @Test
    public void accountLineSwitchesBetweenDemoAndAnAccount() {
        StubServer.Account virtual = StubServer.createAccount("j17@example.com", "secret17", "za", "virtual", "USD", 10000);
        StubServer.Account real = StubServer.createAccount("j17@example.com", "secret17", "za", "intl", "USD", 1234.5);
        // The real account is selected before launch, next to a demo balance of 777 and one saved
        // demo contract.
        save(real.loginId, virtual, real);
        new AppPrefs(RuntimeEnvironment.getApplication()).prefs().edit().putFloat("demo_balance", 777)
                .putString("demo_profit_table", "[{\"id\":\"7\",\"purchase_time\":1,\"purchase_price\":1,"
                        + "\"payout\":1.9,\"sale_price\":1.9,\"type\":\"CALL\",\"duration\":5,\"description\":\"d\"}]").commit();
        MainActivity main = (MainActivity) AppHost.launch();
        // The launch authorizes the real account and shows its balance of $1234.50.
        assertTrue(AppHost.runUntil(main, 30, () -> main.balanceText.getText().toString().equals("$1234.50")));
        assertEquals(real.loginId, main.accountText.getText().toString());

        // Two rounds show that switching back and forth works more than once.
        for (int round = 0; round < 2; round++) {
            // The current socket is kept so the demo switch can be shown to replace it.
            okhttp3.WebSocket socket = main.binaryApiClient.webSocket;
            // Row 0 is Demo; the list has only Demo and the real account, as the virtual login is
            // left out.
            SelectAccountDialog select = pick(main, 0);
            assertEquals(2, select.accountsList.getAdapter().getItemCount());
            assertEquals(main.getString(R.string.DemoAccount), main.accountText.getText().toString());
            // Demo state comes back: balance 777, the one saved demo contract, and no selected
            // account saved.
            assertEquals("$777.00", main.balanceText.getText().toString());
            assertEquals(1, main.portfolioContracts.size());
            assertNull(new AppPrefs(main).loadAccounts().findAccount());
            // Demo reopens the socket without authorizing it.
            assertNotSame(socket, main.binaryApiClient.webSocket);

            // Row 1 is the real account: it is selected and saved at once, and its lists start
            // empty.
            pick(main, 1);
            assertEquals(real.loginId, main.accountText.getText().toString());
            assertEquals(0, main.portfolioContracts.size());
            assertEquals(real.loginId, new AppPrefs(main).loadAccounts().findAccount().loginId);
            // The balance returns once the real account is authorized again.
            assertTrue(AppHost.runUntil(main, 15, () -> main.balanceText.getText().toString().equals("$1234.50")));
        }
        // The account line offers no virtual login, yet a pause and a restart keep it saved.
        AppHost.controller.pause().stop().restart().resume();
        // Both logins, the virtual one included, are still saved after the restart.
        assertEquals(2, new AppPrefs(main).loadAccounts().size());
        assertEquals(2, pick(main, 1).accountsList.getAdapter().getItemCount());
    }

    private static SelectAccountDialog pick(MainActivity main, int row) {
        // Opens the account line's dialog and clicks the given row at once; rows are taken as the
        // list's children in order.
        main.accountText.performClick();
        SelectAccountDialog select = (SelectAccountDialog) dialog(main, "DialogSelectAccount");
        select.accountsList.getChildAt(row).performClick();
        return select;
    }

    /** J19: create account opens CreateAccountActivity: email, code, residence, new virtual account, report, upgrade. */
    @Test
    public void createAccountMakesAVirtualAccountAndLeadsToTheUpgrade() {
        MainActivity main = (MainActivity) AppHost.launch();
        main.findViewById(R.id.avatar).performClick();
        AccountActivity account = next(main, AccountActivity.class);
        // Create account asks first; its positive button starts CreateAccountActivity.
        account.findViewById(R.id.buttonCreateAccount).performClick();
        dialog(account, "DialogRealAccountPrompt").getView().findViewById(R.id.buttonPositive).performClick();
        CreateAccountActivity create = next(account, CreateAccountActivity.class);
        // The screen is ready once its progress bar is gone.
        assertTrue(AppHost.runUntil(create, 10, () -> create.progressBar.getVisibility() == View.GONE));

        create.emailField.setText("j19@example.com");
        // Sending the email shows the code fields and fills the country list.
        create.findViewById(R.id.email_submit).performClick();
        assertTrue(AppHost.runUntil(create, 10, () -> create.countryAdapter.getCount() > 0));
        assertEquals(View.VISIBLE, create.codeLayout.getVisibility());
        // The residence preset is the United States.
        assertEquals("United States (us)", create.residenceSpinner.getSelectedItem());
        // StubServer gives the verification code it made for this email.
        create.codeField.setText(StubServer.verificationCode("j19@example.com"));
        create.passwordField.setText("secret19");
        // The United States is refused with its dialog, whose positive button only closes it.
        create.findViewById(R.id.code_submit).performClick();
        dialog(create, "DialogCountryNotSupported").getView().findViewById(R.id.buttonPositive).performClick();

        // With Germany the request goes on and the finish layout appears.
        create.residenceSpinner.setSelection(create.countryAdapter.getPosition("Germany (de)"));
        create.findViewById(R.id.code_submit).performClick();
        assertTrue(AppHost.runUntil(create, 10, () -> create.finishLayout.getVisibility() == View.VISIBLE));
        AccountList saved = new AppPrefs(create).loadAccounts();
        assertEquals(1, saved.size());
        // The new virtual login starts with VRTC, is saved as the only account and exists on the
        // server.
        assertTrue(saved.get(0).loginId.startsWith("VRTC"));
        assertNotNull(StubServer.account(saved.get(0).loginId));
        // The creation report must name the email, the residence and the virtual type.
        assertTrue(AppHost.runUntil(create, 5, () -> StubServer.reports("account-creation").stream()
                .anyMatch(r -> r.contains("j19@example.com") && r.contains("Germany (de)") && r.contains("virtual"))));

        // OK finishes this screen and starts UpgradeAccountActivity.
        create.okButton.performClick();
        assertTrue(create.isFinishing());
        next(create, UpgradeAccountActivity.class);
    }

    /** J20: upgrade opens UpgradeAccountActivity: landing company, paged form, a server error, then the new account. */
    @Test
    public void upgradeOpensARealAccount() {
        StubServer.Account virtual = StubServer.createAccount("j20@example.com", "secret20", "za", "virtual", "USD", 10000);
        save(virtual.loginId, virtual);
        MainActivity main = (MainActivity) AppHost.launch();
        main.findViewById(R.id.avatar).performClick();
        AccountActivity account = next(main, AccountActivity.class);
        View upgrade = account.findViewById(R.id.buttonUpgradeAccount);
        // The upgrade button appears once the virtual account's details have arrived.
        assertTrue(AppHost.runUntil(account, 10, () -> upgrade.getVisibility() == View.VISIBLE));
        upgrade.performClick();
        UpgradeAccountActivity activity = next(account, UpgradeAccountActivity.class);
        AccountFieldsView form = activity.accountFields;
        assertTrue(AppHost.runUntil(activity, 10, () -> form.getVisibility() == View.VISIBLE
                && activity.countryAdapter.getCount() > 0));
        // Residence za gives the intl company, with residence and currency preset from the virtual
        // account.
        assertEquals("intl", activity.regulation);
        assertEquals("South Africa (za)", form.getFieldResidence().getSelectedItem());
        assertEquals("USD", form.getFieldCurrency().getSelectedItem());
        // Next is pressed until Submit shows, at most 20 times, so a pager that never reaches it
        // ends the loop.
        for (int i = 0; i < 20 && form.buttonSubmit.getVisibility() != View.VISIBLE; i++) form.buttonNext.performClick();

        // Submitting the empty form disables Submit while the request runs; it comes back with an
        // error dialog naming first_name.
        form.getButtonSubmit().performClick();
        assertFalse(form.getButtonSubmit().isEnabled());
        assertTrue(AppHost.runUntil(activity, 10, () -> form.getButtonSubmit().isEnabled()));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("first_name"));

        form.getFieldFirstName().getEditText().setText("Jo");
        form.getFieldLastName().getEditText().setText("Upgrade");
        form.getFieldAddressLine1().getEditText().setText("1 Main Road");
        form.getFieldAddressCity().getEditText().setText("Cape Town");
        form.getFieldPhone().getEditText().setText("+27123456789");
        // The date picker's positive button takes its preset date, shown as 1990-01-01.
        form.getFieldDateOfBirth().performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-01-01", form.getFieldDateOfBirth().getTextView().getText().toString());
        form.getButtonSubmit().performClick();
        assertTrue(AppHost.runUntil(activity, 10, () -> activity.getSupportFragmentManager()
                .findFragmentByTag("DialogAccountCreated") != null));
        // The new account starts with CR, is saved as selected and has USD on the server.
        AccountInfo created = new AppPrefs(activity).loadAccounts().findAccount();
        assertTrue(created.loginId.startsWith("CR"));
        assertEquals("USD", StubServer.account(created.loginId).currency());
        // Closing the created dialog finishes the upgrade screen.
        dialog(activity, "DialogAccountCreated").getView().findViewById(R.id.buttonPositive).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Sign-in selects the first login not starting with vrtc (any case); tokens pair by index; cancel keeps all. */
    @Test
    public void signInSelectsTheFirstNonVirtualAccount() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // VRTC1 is skipped, so CR2 is the first real login and takes t2, the token at its index.
        signIn(account, Activity.RESULT_OK, new String[]{"VRTC1", "CR2", "MF3"}, new String[]{"t1", "t2", "t3"});
        assertEquals("t2", new AppPrefs(account).loadAccounts().findAccount().token);
        // A lowercase vrtc is skipped as well, so MX5 is selected.
        signIn(account, Activity.RESULT_OK, new String[]{"vrtc4", "MX5"}, new String[]{"t4", "t5"});
        assertEquals("MX5", new AppPrefs(account).loadAccounts().findAccount().loginId);
        // A cancel changes nothing: the two logins from the last sign-in stay saved.
        signIn(account, Activity.RESULT_CANCELED, new String[]{"CR6"}, new String[]{"t6"});
        assertEquals(2, new AppPrefs(account).loadAccounts().size());
        // Only a virtual login: it is saved, but no account is selected.
        signIn(account, Activity.RESULT_OK, new String[]{"VRTC7"}, new String[]{"t7"});
        assertNull(new AppPrefs(account).loadAccounts().findAccount());
    }

    /** The account line lists Demo and each non-virtual login with its type by prefix. */
    @Test
    public void accountTypeFollowsTheLoginPrefix() {
        AccountList list = new AccountList();
        for (String id : new String[]{"VRTC1", "CR1", "MF1", "MX1", "MLT1"}) {
            AccountInfo info = new AccountInfo();
            info.loginId = id;
            info.token = "t" + id;
            list.add(info);
        }
        // Saved before launch, so the dialog lists them at once; VRTC1 must not appear.
        new AppPrefs(RuntimeEnvironment.getApplication()).saveAccounts(list);
        MainActivity main = (MainActivity) AppHost.launch();
        main.accountText.performClick();
        SelectAccountDialog select = (SelectAccountDialog) dialog(main, "DialogSelectAccount");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < select.accountsList.getChildCount(); i++) {
            View row = select.accountsList.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.accountName)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.accountType)).getText()).append(';');
        }
        // Demo comes first, then each real login with the type its prefix gives.
        assertEquals("Demo Demo account;CR1 Real;MF1 Investment;MX1 Gaming;MLT1 Financial;", rows.toString());
    }

    /** Every code of BinaryUnsupportedCountryCodes gives CountryNotSupportedDialog; another residence is sent. */
    @Test
    public void unsupportedResidenceGivesItsDialog() {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        String[] unsupported = create.getResources().getStringArray(R.array.BinaryUnsupportedCountryCodes);
        // Each unsupported code is added in order, so spinner index i holds code i, with Germany
        // last.
        for (String code : unsupported) create.countryAdapter.add("Country (" + code + ")");
        create.countryAdapter.add("Germany (de)");
        for (int i = 0; i < unsupported.length; i++) {
            create.residenceSpinner.setSelection(i);
            create.findViewById(R.id.code_submit).performClick();
            // Each dialog is dismissed so the next submit can show it again.
            dialog(create, "DialogCountryNotSupported").dismiss();
        }
        create.residenceSpinner.setSelection(unsupported.length);
        create.findViewById(R.id.code_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Germany shows no dialog and sends the request for a virtual account instead.
        assertNull(create.getSupportFragmentManager().findFragmentByTag("DialogCountryNotSupported"));
        assertNotNull(create.binaryApiManager.virtualAccountListener);
    }

    /**
     * The form asks what the landing company requires: the gaming company's rule leads, maltainvest adds its
     * assessment, a gaming company alone gives its own; a country the broker refuses shows its message.
     */
    @Test
    public void formFieldsFollowTheLandingCompany() {
        // de leads to malta and it to maltainvest, each with the field set upgradeForm checks.
        assertEquals("malta", upgradeForm("de"));
        assertEquals("maltainvest", upgradeForm("it"));
        // im gives the gaming company, with GBP first among the currencies and salutation among
        // the fields.
        UpgradeAccountActivity gaming = startUpgrade("im");
        assertEquals("gaming", gaming.regulation);
        assertEquals("GBP", gaming.currencyAdapter.getItem(0));
        assertTrue(gaming.accountFields.getFields().contains("salutation"));
        // us is refused, and the dialog shows the server's message.
        startUpgrade("us");
        assertEquals("Accounts cannot be opened in this country.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The upgrade screen of a new virtual account of this residence, once the landing company has answered. */
    private static UpgradeAccountActivity startUpgrade(String residence) {
        // The email includes the residence, so each call creates a separate account.
        StubServer.Account virtual = StubServer.createAccount("form-" + residence + "@example.com", "secret1",
                residence, "virtual", "USD", 10000);
        save(virtual.loginId, virtual);
        UpgradeAccountActivity activity = Robolectric.buildActivity(UpgradeAccountActivity.class).setup().get();
        // The progress bar is gone once the landing company has answered.
        assertTrue(AppHost.runUntil(activity, 10, () -> activity.progressBar.getVisibility() == View.GONE));
        return activity;
    }

    private String upgradeForm(String residence) {
        UpgradeAccountActivity activity = startUpgrade(residence);
        assertEquals(View.VISIBLE, activity.accountFields.getVisibility());
        // The fields every company here asks for.
        HashSet<String> expected = new HashSet<>(Arrays.asList("salutation", "first_name", "last_name", "residence",
                "date_of_birth", "place_of_birth", "citizen", "tax_residence", "tax_identification_number",
                "address_line_1", "address_city", "address_postcode", "phone", "account_opening_reason",
                "secret_question", "secret_answer", "currency"));
        // maltainvest adds its assessment and the risk disclaimer.
        if (activity.regulation.equals("maltainvest")) expected.addAll(Arrays.asList("education_level",
                "estimated_worth", "employment_industry", "occupation", "net_income", "income_source", "risk_disclaimer"));
        assertEquals(expected, activity.accountFields.getFields());
        // The disclaimer's enabled tag is TRUE only when the disclaimer is among the expected
        // fields.
        assertEquals(expected.contains("risk_disclaimer") ? Boolean.TRUE : Boolean.FALSE,
                activity.accountFields.fieldRiskDisclaimer.getTag(R.id.FieldViewEnabled));
        return activity.regulation;
    }

    private static void signIn(AccountActivity account, int result, String[] logins, String[] tokens) {
        // Logins and tokens go in the ACCOUNTS and TOKENS extras and pair by index.
        Intent data = new Intent().putExtra("ACCOUNTS", logins).putExtra("TOKENS", tokens);
        Intent request = new Intent(account, SignInActivity.class);
        // The result is delivered straight to the account screen, so no SignInActivity is built.
        account.startActivityForResult(request, 101);
        shadowOf(account).receiveResult(request, result, data);
    }

    private static void save(String selected, StubServer.Account... accounts) {
        AccountList list = new AccountList();
        for (StubServer.Account account : accounts) {
            AccountInfo info = new AccountInfo();
            info.loginId = account.loginId;
            info.token = account.token;
            list.add(info);
        }
        // The selected login is stored on the list itself and saved before any activity starts.
        list.loginId = selected;
        new AppPrefs(RuntimeEnvironment.getApplication()).saveAccounts(list);
    }

    private static DialogFragment dialog(AppCompatActivity activity, String tag) {
        // Idles first, so pending fragment transactions have run before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the last started intent, checks it targets this class and builds the activity from
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
