package com.ralladex.android.apps.bonustrade.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.trading.core.AppPrefs;
import app.trading.core.UsageReporter;
import app.trading.core.UsageTimer;
import app.ui.actions.BaseActivity;
import app.ui.actions.CreateRealAccountListener;
import app.ui.actions.RealAccountPromptListener;
import app.ui.actions.RealAccountQuestionListener;
import app.ui.actions.RealMoneyListener;
import app.api.dispatch.AccountInfo;
import app.api.dispatch.AccountList;
import app.api.dispatch.BinaryApiManager;
import app.api.dispatch.AccountProfile;
import app.config.AppConfig;
import app.dialog.RealAccountPromptDialog;
import app.dialog.RealAccountQuestionDialog;
import app.dialog.RealMoneyAccountDialog;

import com.ralladex.bonustradesimulator.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account screen. It shows either the signed-in accounts or the demo state, switches the account,
 * cashier and support layers by tab, and starts the sign-in and account creation flows.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener,
		TabLayout.OnTabSelectedListener
{
	public View currencyRow;
	public AppConfig appConfig;
	public AccountList accounts;
	public UsageTimer sessionTimer;
	public BinaryApiManager accountController;
	public AppPrefs accountStore;
	public View accountLayer, cashierLayer, supportLayer;
	public View accountDetails, emailField, residenceField;
	public TextView usernameView, emailView, residenceView, currencyView;
	public View upgradeButton, signInButton, signOutButton, createAccountButton, createAccountPanel;
	public TabLayout tabLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		accountStore = new AppPrefs(this);
		appConfig = new AppConfig(this, null);
		accountController = new BinaryApiManager(appConfig.binaryAppId);
		// All callbacks are set here, before connect() is first called in onResume, so no server
		// event arrives without a handler.
		accountController.listener = new ConnectionCallback();
		accountController.authCallback = new AuthCallback();
		accountController.accountSettingsListener = new SettingsCallback();

		// Initialize the main currency listener.
		accountController.payoutCurrenciesListener = new CurrencyListener();

		accountLayer = findViewById(R.id.layer_account);
		cashierLayer = findViewById(R.id.layer_cashier);
		supportLayer = findViewById(R.id.layer_support);

		accountDetails = findViewById(R.id.account_details);
		emailField = findViewById(R.id.fieldEmail);
		residenceField = findViewById(R.id.fieldResidence);
		currencyRow = findViewById(R.id.fieldCurrency);

		usernameView = (TextView)findViewById(R.id.username);
		emailView = (TextView)findViewById(R.id.account_email);
		residenceView = (TextView)findViewById(R.id.account_residence);
		currencyView = (TextView)findViewById(R.id.textViewAccountCurrency);
		upgradeButton = findViewById(R.id.buttonUpgradeAccount);
		signInButton = findViewById(R.id.buttonSignIn);
		signOutButton = findViewById(R.id.buttonSignOut);
		createAccountButton = findViewById(R.id.buttonCreateAccount);
		tabLayout = (TabLayout)findViewById(R.id.tabs);
		createAccountPanel = findViewById(R.id.createAccount);

		upgradeButton.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		signOutButton.setOnClickListener(this);
		createAccountButton.setOnClickListener(this);
		findViewById(R.id.link_cashier).setOnClickListener(this);
		findViewById(R.id.link_support).setOnClickListener(this);

		// Register this activity as a tab selection listener once.
		tabLayout.addOnTabSelectedListener(this);

		sessionTimer = new UsageTimer(this, null);
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// If there are saved accounts, load them.
		accounts = accountStore.loadAccounts();
		// Disconnected again in onStop.
		accountController.connect();

		// Hide account details until there is at least one account connected.
		emailField.setVisibility(View.GONE);
		residenceField.setVisibility(View.GONE);
		currencyRow.setVisibility(View.GONE);
		currencyView.setOnClickListener(null);

		emailView.setText(null);
		residenceView.setText(null);
		currencyView.setText(null);
		upgradeButton.setVisibility(View.GONE);

		if(accounts.size() > 0)
		{
			accountDetails.setVisibility(View.VISIBLE);

			// If there is only one account, use the loginId for the username field.
			// If several, use the user's fullname for the username field.
			if(accounts.size() == 1)
			{
				usernameView.setText(accounts.get(0).loginId);
			}

			else
			{
				// The stored full name may be missing; setText(null) then shows an empty name.
				String fullName = accountStore.context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
						.getString("binary_user_fullname", null);
				usernameView.setText(fullName);
			}

			signInButton.setVisibility(View.GONE);
			signOutButton.setVisibility(View.VISIBLE);
			createAccountPanel.setVisibility(View.GONE);
		}

		else
		{
			accountDetails.setVisibility(View.GONE);
			usernameView.setText(R.string.DemoAccount);

			signInButton.setVisibility(View.VISIBLE);
			signOutButton.setVisibility(View.GONE);
			createAccountPanel.setVisibility(View.VISIBLE);
		}

		if(getResources().getBoolean(R.bool.AdsEnabled))
		{
			// Ads need both the resource flag and usage strictly above the limit. For example, 300
			// seconds used against a limit of 300 loads no ad.
			if(sessionTimer.totalUsageSeconds > getResources().getInteger(R.integer.EnableAdsAfterSeconds))
			{
				AdView adsView = (AdView)findViewById(R.id.adView);
				adsView.setVisibility(View.VISIBLE);
				adsView.loadAd(new AdRequest.Builder().build());
			}
		}

		// If this was launched with the REAL action, show the real account prompt.
		if(getIntent() != null && getIntent().getAction() != null)
		{
			// The intent keeps its action, so this prompt shows again on every resume of this
			// activity.
			if(getIntent().getAction().equals("com.ralladex.bonustrade.intent.action.REAL"))
			{
				RealAccountPromptDialog dialog = new RealAccountPromptDialog();
				dialog.listener = new RealAccountPromptListener(AccountActivity.this);
				dialog.show(getSupportFragmentManager(), "DialogRealAccountPrompt");
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Disconnect from the server.
		accountController.disconnect();
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab)
	{}


	@Override
	public void onTabSelected(TabLayout.Tab tab)
	{
		// Values 0, 1 and 2 show the account, cashier and support layers, each hiding the other
		// two; any other value changes nothing.
		switch(tab.getPosition())
		{
			case 0:
				accountLayer.setVisibility(View.VISIBLE);
				cashierLayer.setVisibility(View.GONE);
				supportLayer.setVisibility(View.GONE);
				break;

			case 1:
				accountLayer.setVisibility(View.GONE);
				cashierLayer.setVisibility(View.VISIBLE);
				supportLayer.setVisibility(View.GONE);
				break;

			case 2:
				accountLayer.setVisibility(View.GONE);
				cashierLayer.setVisibility(View.GONE);
				supportLayer.setVisibility(View.VISIBLE);
				break;
		}
	}


	@Override
	public void onTabUnselected(TabLayout.Tab tab)
	{}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			case 101:

				// Request 101 is the sign-in activity. A canceled result or missing data leaves
				// the stored accounts untouched.
				if(resultCode == RESULT_OK && data != null)
				{
					// Accounts received from sign-in.
					String[] newLoginIds = data.getStringArrayExtra("ACCOUNTS");
					// ACCOUNTS and TOKENS are paired by index, so entry i of each describes one
					// account.
					String[] newAccountTokens = data.getStringArrayExtra("TOKENS");

					// Remove all previous accounts.
					accounts.clear();

					for(int i = 0, len = newLoginIds.length; i < len; i++)
					{
						AccountInfo accountInfo = new AccountInfo();
						accountInfo.loginId = newLoginIds[i];
						accountInfo.token = newAccountTokens[i];

						accounts.add(accountInfo);
					}

					// Iterate through new accounts to find a real account.
					for(AccountInfo info : accounts)
					{
						// Ids starting with vrtc, in any letter case, are skipped, and the first
						// other id becomes the selected login. If every id starts with vrtc, the
						// selection is not set here.
						if(!info.loginId.toLowerCase().startsWith("vrtc"))
						{
							accounts.loginId = info.loginId;
							break;
						}
					}

					// A report is sent only when more than one account came back.
					if(accounts.size() > 1) UsageReporter.sendReport(true);

					// Save the accounts list in preferences.
					accountStore.saveAccounts(accounts);

					Toast.makeText(AccountActivity.this, R.string.AccountActivity_SignInSuccess, Toast.LENGTH_LONG).show();
				}

				break;
		}
	}


	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.buttonSignIn:

				// Bonus players go straight to the real money dialog. Others see the question
				// dialog unless its preference is off, in which case sign-in starts with request
				// 101.
				if(hasOwnBilling())
				{
					// Show a dialog for creating a real money account.
					RealMoneyAccountDialog dialog = new RealMoneyAccountDialog();
					dialog.listener = new RealMoneyListener(AccountActivity.this);
					dialog.show(getSupportFragmentManager(), "DialogRealMoneyAccount");
				}

				else
				{
					// Ask first unless the question dialog has been turned off.
					if(accountStore.prefs().getBoolean("is_show_dialog_real_account", true))
					{
						RealAccountQuestionDialog dialog = new RealAccountQuestionDialog();
						dialog.listener = new RealAccountQuestionListener(AccountActivity.this);
						dialog.show(getSupportFragmentManager(), "DialogRealAccountQuestion");
					}

					else
					{
						// Initiate sign-in with a new activity.
						Intent intent = new Intent(AccountActivity.this, SignInActivity.class);
						startActivityForResult(intent, 101);
					}
				}

				break;

			case R.id.buttonSignOut:

				// Hide account details.
				accountDetails.setVisibility(View.GONE);
				emailField.setVisibility(View.GONE);
				residenceField.setVisibility(View.GONE);
				currencyRow.setVisibility(View.GONE);

				// Revert username to default.
				usernameView.setText(R.string.DemoAccount);
				upgradeButton.setVisibility(View.GONE);

				signInButton.setVisibility(View.VISIBLE);
				signOutButton.setVisibility(View.GONE);
				createAccountPanel.setVisibility(View.VISIBLE);

				// Clear the existing accounts.
				accounts.clear();
				// The selected login is cleared too, so the save stores no selection.
				accounts.loginId = null;

				accountStore.saveAccounts(accounts);
				break;

			case R.id.buttonCreateAccount:

				if(hasOwnBilling())
				{
					// Show a dialog for creating a real money account.
					RealMoneyAccountDialog dialog = new RealMoneyAccountDialog();
					dialog.listener = new CreateRealAccountListener(AccountActivity.this);
					dialog.show(getSupportFragmentManager(), "DialogRealMoneyAccount");
				}

				// Otherwise, display the account requester.
				else
				{
					// Display a dialog for confirmation before initiating account creation.
					RealAccountPromptDialog dialog = new RealAccountPromptDialog();
					dialog.listener = new RealAccountPromptListener(AccountActivity.this);
					dialog.show(getSupportFragmentManager(), "DialogRealAccountPrompt");
				}

				break;

			case R.id.buttonUpgradeAccount:
				// This intent variable is in scope for the following cases, which reassign it, so
				// this case must stay ahead of them.
				Intent intent = new Intent(this, UpgradeAccountActivity.class);
				startActivity(intent);
				break;

			case R.id.link_cashier:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.binary.com/en/cashier.html"));
				startActivity(intent);
				break;

			case R.id.link_support:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.binary.com/en/contact.html"));
				startActivity(intent);
				break;
		}
	}


	/** Starts the in-app account creation, which carries the affiliate token. */
	public static void start(AccountActivity activity)
	{
		activity.startActivity(new Intent(activity, CreateAccountActivity.class));
	}


	/** Opens the affiliate link in a browser. */
	public static void openAffiliateLink(AccountActivity activity)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.BinaryAffiliateLink)));
		activity.startActivity(intent);
	}


	public class AuthCallback implements BinaryApiManager.AuthCallback
	{
		@Override
		public void onError(String reason)
		{
			Log.d("AccountActivity", "Authorization failed. " + reason);
		}


		@Override
		public void onSuccess(AccountProfile accountInfo)
		{
			// Check for canceled sign out.
			if(signInButton.getVisibility() == View.VISIBLE)
				return;

			// If the account supports other accounts, enable the upgrade button.
			if(accountInfo.tags != null && accountInfo.tags.size() > 0)
				upgradeButton.setVisibility(View.VISIBLE);

			// A non-blank full name is preferred for the displayed name; otherwise the login id
			// is shown.
			if(accountInfo.fullName != null && !accountInfo.fullName.trim().isEmpty())
				usernameView.setText(accountInfo.fullName);

			else usernameView.setText(accountInfo.loginId);

			// A blank currency means no main currency is set. The placeholder stays until the currency
			// listener replaces it after the payout currencies reply.
			if(accountInfo.currency.trim().isEmpty())
			{
				currencyRow.setVisibility(View.VISIBLE);
				currencyView.setText("<Not set>");

				// Request server to populate list of acceptable currencies.
				accountController.webSocket.send("{\"payout_currencies\": 1}");
			}

			else
			{
				// Fill-in the main currency field with the main currency.
				currencyRow.setVisibility(View.VISIBLE);
				currencyView.setText(accountInfo.currency);
			}

			// Request the user's settings.
			JSONObject request = new JSONObject();

			// put with a non-null key and an int value does not throw, so the catch is left empty.
			try
			{
				request.put("get_settings", 1);
			}

			catch(JSONException ignored)
			{
			}

			// Sent on both branches above.
			accountController.webSocket.send(request.toString());
		}
	}


	/**
	 * Implements no methods; the get_settings reply reaches this activity through its activity field.
	 */
	public class SettingsCallback implements BinaryApiManager.AccountSettingsListener
	{
		public final AccountActivity activity = AccountActivity.this;
	}


	public class ConnectionCallback implements BinaryApiManager.ConnectionListener
	{
		@Override
		public void onConnected()
		{
			// Authorize the selected account if there is one, otherwise the first account.
			if(accounts.findAccount() != null)
			{
				accountController.authorize(accounts.findAccount().token);
			}

			else if(accounts.size() > 0)
			{
				// With no accounts neither branch runs, and no authorization is sent.
				accountController.authorize(accounts.get(0).token);
			}
		}

		@Override
		public void onConnecting()
		{}


		@Override
		public void onDisconnected()
		{}


		@Override
		public void onConnectionFailed()
		{}
	}


	public class CurrencyListener implements BinaryApiManager.PayoutCurrenciesListener
	{
		@Override
		public void onSuccess(ArrayList<String> currencies)
		{
			// The received list itself is not shown; only the placeholder text changes.
			currencyView.setText("<Set currency>");
			currencyRow.setVisibility(View.VISIBLE);
		}


		@Override
		public void onError()
		{
		}
	}
}
