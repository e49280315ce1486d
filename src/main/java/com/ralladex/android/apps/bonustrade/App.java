/*
 * Sets up ACRA crash reporting for the whole app process. The annotations send key-value list
 * reports, built with the core module's BuildConfig, by HTTP POST. attachBaseContext starts ACRA.
 */
package com.ralladex.android.apps.bonustrade;

import android.app.Application;
import android.content.Context;

import app.trading.core.BuildConfig;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

@AcraCore
		(
				buildConfigClass = BuildConfig.class,
				reportFormat = StringFormat.KEY_VALUE_LIST
		)

@AcraHttpSender
		(
				uri = "https://crash-reports.example/app-licensing/acra/report.php",
				httpMethod = HttpSender.Method.POST
		)

public class App extends Application
{
	@Override
	public void attachBaseContext(Context base)
	{
		// The super call comes first so the Application has its base context before ACRA.init
		// reads it.
		super.attachBaseContext(base);

		// The following line triggers the initialization of ACRA
		ACRA.init(this);
	}
}
