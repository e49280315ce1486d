/*
 * Runs a two-step sign-up for a virtual account over the API manager's web socket. The user first
 * submits an email, which sends a verification request. Then a code, password and residence are
 * submitted, which sends the account-creation request. The manager connects in onResume and
 * disconnects in onStop. Inputs stay locked behind the progress overlay until
 * ConnectionCallback.onConnected unlocks them. CountryListCallback fills the residence spinner,
 * and each submit installs its reply callback on the manager before writing the JSON request.
 */
package com.ralladex.android.apps.bonustrade.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ralladex.android.views.EditTextField;
import com.ralladex.android.views.SpinnerField;
import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AppCompatActivity;

import app.api.message.ResidenceListResponse;
import app.trading.core.AppPrefs;
import app.api.dispatch.BinaryApiManager;
import app.config.AppConfig;
import app.dialog.CountryNotSupportedDialog;
import app.ui.actions.CreateAccountCallback;
import app.ui.actions.VerificationCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	public static final int DEFAULT_VALUE = 0;

	public View mainLayout;
	public View progressBar;
	public View emailLayout;
	public View codeLayout;
	public View finishLayout;
	public EditText emailField;
	public EditText codeField;
	public EditText passwordField;
	public View emailSubmitButton;
	public View codeSubmitButton;
	public View okButton;
	public SpinnerField residenceSpinner;

	/**
	 * Shared connection object: it holds the socket and one listener slot per reply kind, so each
	 * request must set its slot before sending or the reply has no handler.
	 */
	public BinaryApiManager binaryApiManager;
	public ArrayAdapter<String> countryAdapter;	
	public AppPrefs accountHelper;
	public AppConfig apiConfig;
	
	
	/**
	 * Dims the form and disables the inputs while a connection or request is pending; hideProgress
	 * undoes exactly these changes.
	 */
	public final void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		mainLayout.setAlpha(0.5f);
		emailField.setEnabled(false);
		codeField.setEnabled(false);
		passwordField.setEnabled(false);
		emailSubmitButton.setEnabled(false);
		residenceSpinner.setEnabled(false);
	}
	
	
	public final void hideProgress() {
		progressBar.setVisibility(View.GONE);
		mainLayout.setAlpha(1.0f);
		emailField.setEnabled(true);
		codeField.setEnabled(true);
		passwordField.setEnabled(true);
		emailSubmitButton.setEnabled(true);
		residenceSpinner.setEnabled(true);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.email_submit: {
				showProgress();
				mainLayout.requestFocus();
				String email = emailField.getText().toString();
				// Installed before the send so the reply is routed to a callback bound to this
				// activity.
				binaryApiManager.verifyEmailListener = new VerificationCallback(this);
				JSONObject request = new JSONObject();
				try {
					request.put("verify_email", email);
					request.put("type", "account_opening");
				} catch (JSONException ignored) {}
				binaryApiManager.webSocket.send(request.toString());
			} break;
			case R.id.code_submit: {
				String verificationCode = codeField.getText().toString();
				String password = passwordField.getText().toString();
				// Spinner entries are built by CountryListCallback as "name (code)", so the text
				// always ends with the two-letter code and a closing parenthesis.
				String residenceName = residenceSpinner.getSelectedItem().toString();
				// The country code is the two letters inside the trailing parentheses, e.g. "Germany (de)"
				String residenceCode = residenceName.substring(residenceName.length() - 3, residenceName.length() - 1);
				// binarySearch needs the resource array sorted in natural String order. A negative
				// result means the code is not listed, so only then is the request sent. Listed
				// codes get the dialog and no request.
				if (Arrays.binarySearch(getResources().getStringArray(R.array.BinaryUnsupportedCountryCodes), residenceCode) < 0) {
					showProgress();
					String affiliateToken = getString(R.string.BinaryAffiliateToken);
					binaryApiManager.virtualAccountListener = new CreateAccountCallback(this);
					JSONObject request = new JSONObject();
					try {
						request.put("new_account_virtual", 1);
						request.put("verification_code", verificationCode);
						request.put("client_password", password);
						request.put("residence", residenceCode);
						// When present, the affiliate token rides along with the creation request.
						if (affiliateToken != null) {
							request.put("affiliate_token", affiliateToken);
						}
					} catch (JSONException ignored) {}
					binaryApiManager.webSocket.send(request.toString());
				}
				else new CountryNotSupportedDialog().show(getSupportFragmentManager(), "DialogCountryNotSupported");
			} break;
			case R.id.button_ok: {
				// Closes this screen before opening the upgrade screen, so Back does not return to
				// the finished sign-up.
				finish();
				startActivity(new Intent(this, UpgradeAccountActivity.class));
			} break;
		}
	}
		

	/**
	 * Fills the residence adapter when the manager delivers the country list, then picks the
	 * default entry. It only clears the progress bar and the alpha; input enabling is left to
	 * hideProgress.
	 */
	public class CountryListCallback implements BinaryApiManager.ResidenceListCallback {
		@Override
		public void onSuccess(ArrayList<ResidenceListResponse.Residence> countries) {
			progressBar.setVisibility(View.GONE);
			mainLayout.setAlpha(1.0f);
			for (ResidenceListResponse.Residence country : countries) {
				countryAdapter.add(String.format("%s (%s)", country.text, country.value)); 
			}
			countryAdapter.notifyDataSetChanged();
			// Falls back to index 0 when neither "us" nor the device country is in the list.
			int defIndex = 0;
			for (int i = 0, n = countries.size(); i < n; ++i)
				if (countries.get(i).value.equalsIgnoreCase("us")) {
					defIndex = i;
					break;
				}
			// Runs after the "us" search so the device country wins. With the locale country "DE"
			// and both "us" and "de" present, the index of "de" is kept.
			for (int i = 0, n = countries.size(); i < n; ++i)
				if (countries.get(i).value.equalsIgnoreCase(Locale.getDefault().getCountry())) {
					defIndex = i;
					break;
				}
			residenceSpinner.setSelection(defIndex);
		}
		
		
		@Override
		public void onError() {
		}
	}
	

	/**
	 * Connection events from the manager: a completed connection unlocks the form, while failures
	 * and disconnects are only logged.
	 */
	public class ConnectionCallback implements BinaryApiManager.ConnectionListener {
		@Override
		public void onConnected() {
			hideProgress();
		}

		@Override
		public void onConnectionFailed() {
			Log.d("CreateAccountActivity", "Binary API Manager connection failure");
		}

		@Override
		public void onDisconnected() {
			Log.d("CreateAccountActivity", "Binary API Manager disconnected");
		}

		@Override
		public void onConnecting() {
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);
		// The config must exist before the manager is built, since its app id is passed in below.
		apiConfig = new AppConfig(this, null);

		progressBar = findViewById(R.id.progress_bar);
		mainLayout = findViewById(R.id.main_layout);
		emailLayout = findViewById(R.id.layout_enter_email);
		codeLayout = findViewById(R.id.layout_enter_code);
		finishLayout = findViewById(R.id.layout_finish);
		emailField = ((EditTextField) findViewById(R.id.editTextFieldEmail)).getEditText();
		codeField = ((EditTextField) findViewById(R.id.inputVerificationCode)).getEditText();
		passwordField = ((EditTextField) findViewById(R.id.inputPassword)).getEditText();
		emailSubmitButton = findViewById(R.id.email_submit);
		codeSubmitButton = findViewById(R.id.code_submit);
		okButton = findViewById(R.id.button_ok);
		residenceSpinner = (SpinnerField) findViewById(R.id.spinnerResidence);

		emailSubmitButton.setOnClickListener(this);
		codeSubmitButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		emailField.setOnEditorActionListener(this);
		codeField.setOnEditorActionListener(this);

		// All listeners are attached here, before onResume calls connect, so no connection or list
		// event arrives unhandled.
		binaryApiManager = new BinaryApiManager(apiConfig.binaryAppId);
		binaryApiManager.listener = new ConnectionCallback();
		binaryApiManager.residenceListener = new CountryListCallback();
		countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		residenceSpinner.setAdapter(countryAdapter);

		accountHelper = new AppPrefs(this);
	}
	
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (view.equals(emailField)) {
			if (actionId == EditorInfo.IME_ACTION_NEXT)
				emailSubmitButton.performClick();
		}
		else if (view.equals(codeField)) {
			if (actionId == EditorInfo.IME_ACTION_NEXT)
				codeSubmitButton.performClick();
		}
		return false;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Locks the form first; it stays locked until onConnected calls hideProgress.
		showProgress();
		binaryApiManager.connect();
	}


	@Override
	public void onStop() {
		super.onStop();
		// Paired with connect in onResume, so each visible period opens one connection.
		binaryApiManager.disconnect();
	}
}
