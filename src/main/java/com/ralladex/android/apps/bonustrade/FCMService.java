/*
 * Receives Firebase Cloud Messaging callbacks and only logs a debug line for a refreshed token or
 * an incoming message; neither the token nor the message is used.
 */
package com.ralladex.android.apps.bonustrade;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService
{
	@Override
	public void onNewToken(String token)
	{
		Log.d("FCMService", "Refreshed token");
	}

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		Log.d("FCMService", "Message received");
	}
}
