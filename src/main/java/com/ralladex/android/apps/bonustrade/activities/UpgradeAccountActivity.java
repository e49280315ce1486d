/*
 * Drives the upgrade as a chain of callbacks on one BinaryApiManager: onResume reloads saved
 * accounts and connects, the connection callback authorizes, the auth callback asks for landing
 * companies of the returned country, and the country list callback preselects that country in four
 * spinners. The inner classes share the activity's fields, so country must be set by the authorize
 * reply before the country list arrives for the default to match. Submit disables itself and sends
 * the whole form; reportAccountCreated then stores the new account and shows the closing dialog.
 * onStop disconnects, and the next onResume reconnects and reloads.
 */
package com.ralladex.android.apps.bonustrade.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;

import androidx.appcompat.widget.Toolbar;

import com.ralladex.android.views.AccountFieldsView;
import com.ralladex.android.views.SpinnerField;
import com.ralladex.bonustradesimulator.R;

import app.api.dispatch.AccountInfo;
import app.api.dispatch.AccountList;
import app.api.dispatch.BinaryApiManager;
import app.api.dispatch.AccountProfile;
import app.api.message.ResidenceListResponse;
import app.config.AppConfig;
import app.dialog.AccountCreatedDialog;
import app.trading.core.AppPrefs;
import app.ui.actions.BaseActivity;
import app.ui.actions.UpgradeAccountCallback;
import app.ui.actions.UpgradeDismissListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upgrades the selected account to a real one: it authorizes the account, asks for the landing
 * company of its country, lets BinaryApiManager fill the paged form and the currency list, and on
 * Submit sends new_account_real or new_account_maltainvest with the form's fields.
 */
public class UpgradeAccountActivity extends BaseActivity implements View.OnClickListener {
	public View progressBar;
	public AccountFieldsView accountFields;
	/**
	 * Compared with "maltainvest" on Submit to choose the request; while it is null the
	 * real-account request is sent.
	 */
	public String regulation;
	public ArrayAdapter<String> currencyAdapter;
	public ArrayAdapter<String> countryAdapter;
	public BinaryApiManager apiClient;
	public AppPrefs accountStore;
	/**
	 * Reloaded from accountStore in every onResume before connect, so onConnected sees the current
	 * list.
	 */
	public AccountList accounts;
	/**
	 * Set from the authorize reply and matched, ignoring case, against the country codes to choose
	 * the default country entry.
	 */
	public String country;


	/** Lets BinaryApiManager reach this activity with the landing_company reply. */
	public class LandingCompanyCallback implements BinaryApiManager.UpgradeCallback {
		public final UpgradeAccountActivity activity = UpgradeAccountActivity.this;
	}


	/**
	 * Only onConnected and onConnectionFailed act. With no saved accounts onConnected authorizes
	 * nothing, so the progress bar shown in onResume stays visible.
	 */
	public class ConnectionCallback implements BinaryApiManager.ConnectionListener {
		@Override
		public void onConnected() {
			// Authorize the selected account if there is one, otherwise the first account.
			if (accounts.findAccount() != null) {
				apiClient.authorize(accounts.findAccount().token);
			}
			else if (accounts.size() > 0) {
				apiClient.authorize(accounts.get(0).token);
			}
		}

		@Override
		public void onConnecting() {
		}

		@Override
		public void onConnectionFailed() {
			// Only logged; the progress bar is left showing.
			Log.d("UpgradeAccountActivity", "Binary API Manager connection failure");
		}

		@Override
		public void onDisconnected() {
		}
	}


	public class AuthCallback implements BinaryApiManager.AuthCallback {
		@Override
		public void onError(String reason) {
			// The spinner is hidden before the alert, and the error reason is shown exactly as
			// received.
			progressBar.setVisibility(View.GONE);
			showAlert("Error", reason);
		}

		@Override
		public void onSuccess(AccountProfile accountInfo) {
			// The landing companies are asked for the country of the authorize reply.
			country = accountInfo.country;
			// If country is null, org.json's put removes the key instead of storing it, so the
			// request goes out as an empty object.
			JSONObject request = new JSONObject();
			try {
				request.put("landing_company", country);
			} catch (JSONException ignored) {}
			// Sent raw on the manager's webSocket field rather than through a manager method.
			apiClient.webSocket.send(request.toString());
		}
	}


	public class CountryListCallback implements BinaryApiManager.ResidenceListCallback {
		@Override
		public void onSuccess(ArrayList<ResidenceListResponse.Residence> countries) {
			countryAdapter.clear();
			int defIndex = 0;
			// Each entry reads "name (code)", the shape getCountryCode later cuts the code from.
			// defIndex stays 0 when no code matches, so the first country becomes the default; for
			// example country "de" matching the entry at index 4 makes all four country spinners
			// select 4.
			for (int i = 0, n = countries.size(); i < n; ++i) {
				countryAdapter.add(String.format("%s (%s)", countries.get(i).text, countries.get(i).value));
				if (countries.get(i).value.equalsIgnoreCase(country))
					defIndex = i;
			}
			countryAdapter.notifyDataSetChanged();
			accountFields.getFieldResidence().setSelection(defIndex);
			accountFields.getFieldCitizen().setSelection(defIndex);
			accountFields.getFieldTaxResidence().setSelection(defIndex);
			accountFields.getFieldPlaceOfBirth().setSelection(defIndex);
		}

		@Override
		public void onError() {
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_account);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		progressBar = findViewById(R.id.progressBar);
		accountFields = (AccountFieldsView) findViewById(R.id.accountFields);

		// The currency list starts empty and is filled by other code.
		currencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		accountFields.getFieldCurrency().setAdapter(currencyAdapter);
		countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		// Starts empty; CountryListCallback fills it once the residence list arrives.
		accountFields.setCountryAdapter(countryAdapter);
		// Each choice spinner gets its own adapter of resource strings, and the text shown is
		// exactly what getChoice later sends.
		setChoices(accountFields.getFieldAccountOpeningReason(), R.array.UpgradeAccountActivity_AccountOpeningReasons);
		setChoices(accountFields.getFieldSecretQuestion(), R.array.UpgradeAccountActivity_SecretQuestions);
		setChoices(accountFields.getFieldEducationLevel(), R.array.UpgradeAccountActivity_EducationLevels);
		setChoices(accountFields.getFieldEstimatedWorth(), R.array.UpgradeAccountActivity_EstimatedWorths);
		setChoices(accountFields.getFieldEmploymentIndustry(), R.array.UpgradeAccountActivity_EmploymentIndustries);
		setChoices(accountFields.getFieldOccupation(), R.array.UpgradeAccountActivity_Occupations);
		setChoices(accountFields.getFieldNetIncome(), R.array.UpgradeAccountActivity_NetIncomes);
		setChoices(accountFields.getFieldIncomeSource(), R.array.UpgradeAccountActivity_IncomeSources);

		// The activity handles clicks for both the date field and Submit; onClick tells them apart
		// by view identity.
		accountFields.getFieldDateOfBirth().setOnClickListener(this);
		accountFields.getButtonSubmit().setOnClickListener(this);

		// Every callback is attached here in onCreate, which runs before onResume calls connect,
		// so no reply can arrive without a handler.
		accountStore = new AppPrefs(this);
		apiClient = new BinaryApiManager(new AppConfig(this, null).binaryAppId);
		apiClient.listener = new ConnectionCallback();
		apiClient.authCallback = new AuthCallback();
		apiClient.upgradeCallback = new LandingCompanyCallback();
		apiClient.residenceListener = new CountryListCallback();
		// Real and maltainvest creation replies each get their own UpgradeAccountCallback bound to
		// this activity.
		apiClient.realAccountListener = new UpgradeAccountCallback(this);
		apiClient.maltainvestAccountListener = new UpgradeAccountCallback(this);
	}


	public final void setChoices(SpinnerField field, int arrayId) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		// addAll keeps the array's order, so the spinner lists choices as the resource does.
		adapter.addAll(getResources().getStringArray(arrayId));
		field.setAdapter(adapter);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume so accounts saved while the activity was stopped are seen.
		accounts = accountStore.loadAccounts();
		// Stays visible until authorization fails or the account is created.
		progressBar.setVisibility(View.VISIBLE);
		apiClient.connect();
	}


	@Override
	public void onStop() {
		super.onStop();
		// Closes the connection whenever the activity is stopped; a later onResume connects again.
		apiClient.disconnect();
	}


	@Override
	public void onClick(View view) {
		if (view == accountFields.getFieldDateOfBirth()) {
			// The picker always opens on 1 January 1990, not on the field's current value. Its
			// month is 0-based, so 5 March 1990 arrives as (1990, 2, 5) and is written
			// "1990-03-05", with Locale.US keeping the digits ASCII.
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker picker, int year, int month, int day) {
					accountFields.getFieldDateOfBirth().getTextView()
							.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
				}
			}, 1990, 0, 1).show();
		}
		else if (view == accountFields.getButtonSubmit()) {
			// Disabled before sending so further taps cannot send the request again while it is
			// pending.
			accountFields.getButtonSubmit().setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			// The maltainvest company has its own request; every other one opens a real account.
			JSONObject request = new JSONObject();
			try {
				// The request is named by its key with value 1; calling equals on the literal
				// keeps a null regulation from throwing.
				request.put("maltainvest".equals(regulation) ? "new_account_maltainvest" : "new_account_real", 1);
				// Every field name the form reports is sent; getFieldValue answers names it
				// doesn't know with an empty string.
				for (String field : accountFields.getFields())
					request.put(field, getFieldValue(field));
			} catch (JSONException ignored) {}
			apiClient.webSocket.send(request.toString());
		}
	}


	/** The form's value for a field name: text as typed, a choice as shown, a country as its code. */
	public final Object getFieldValue(String field) {
		// A string switch compares with equals, so names must match exactly, including case. Only
		// risk_disclaimer is sent as a number, 1 or 0; every other value is a string.
		switch (field) {
			case "salutation": return getChoice(accountFields.getFieldSalutation());
			case "first_name": return accountFields.getFieldFirstName().getEditText().getText().toString();
			case "last_name": return accountFields.getFieldLastName().getEditText().getText().toString();
			case "date_of_birth": return accountFields.getFieldDateOfBirth().getTextView().getText().toString();
			case "place_of_birth": return getCountryCode(accountFields.getFieldPlaceOfBirth());
			case "residence": return getCountryCode(accountFields.getFieldResidence());
			case "citizen": return getCountryCode(accountFields.getFieldCitizen());
			case "tax_residence": return getCountryCode(accountFields.getFieldTaxResidence());
			case "phone": return accountFields.getFieldPhone().getEditText().getText().toString();
			case "address_city": return accountFields.getFieldAddressCity().getEditText().getText().toString();
			case "address_line_1": return accountFields.getFieldAddressLine1().getEditText().getText().toString();
			case "address_postcode": return accountFields.getFieldAddressPostcode().getEditText().getText().toString();
			case "account_opening_reason": return getChoice(accountFields.getFieldAccountOpeningReason());
			case "tax_identification_number": return accountFields.getFieldTaxIdentificationNumber().getEditText().getText().toString();
			case "secret_question": return getChoice(accountFields.getFieldSecretQuestion());
			case "secret_answer": return accountFields.getFieldSecretAnswer().getEditText().getText().toString();
			case "education_level": return getChoice(accountFields.getFieldEducationLevel());
			case "estimated_worth": return getChoice(accountFields.getFieldEstimatedWorth());
			case "employment_industry": return getChoice(accountFields.getFieldEmploymentIndustry());
			case "occupation": return getChoice(accountFields.getFieldOccupation());
			case "net_income": return getChoice(accountFields.getFieldNetIncome());
			case "income_source": return getChoice(accountFields.getFieldIncomeSource());
			case "currency": return getChoice(accountFields.getFieldCurrency());
			case "risk_disclaimer": return accountFields.getCheckBoxRiskDisclaimer().isChecked() ? 1 : 0;
		}
		// An empty string rather than null, because org.json's put with null would drop the key
		// from the request.
		return "";
	}


	public static String getChoice(SpinnerField field) {
		// With no selection, for example an empty adapter, the selected item is null and "" is
		// returned.
		Object item = field.spinner.getSelectedItem();
		return item == null ? "" : item.toString();
	}


	/** "Germany (de)" gives "de", the two letters inside the trailing parentheses. */
	public static String getCountryCode(SpinnerField field) {
		String name = getChoice(field);
		// Takes the two characters before the last one, so it relies on a "(xx)" suffix: "Spain
		// (es)" has length 10 and substring(7, 9) gives "es". A choice shorter than 3, such as "",
		// gives "".
		return name.length() < 3 ? "" : name.substring(name.length() - 3, name.length() - 1);
	}


	/** The new account joins the saved ones as the selected account; the dialog's dismissal finishes. */
	public static void reportAccountCreated(UpgradeAccountActivity activity, String login, String token) {
		activity.progressBar.setVisibility(View.GONE);
		AccountInfo account = new AccountInfo();
		account.loginId = login;
		account.token = token;
		// Loaded fresh from storage rather than taken from the activity's accounts field, so the
		// save keeps whatever storage holds now.
		AccountList accounts = activity.accountStore.loadAccounts();
		accounts.add(account);
		accounts.loginId = login;
		// Saved before the dialog appears, so the account is kept even if the activity goes away
		// before the dialog is dismissed.
		activity.accountStore.saveAccounts(accounts);

		AccountCreatedDialog dialog = new AccountCreatedDialog();
		dialog.dismissListener = new UpgradeDismissListener(activity);
		dialog.show(activity.getSupportFragmentManager(), "DialogAccountCreated");
	}
}
