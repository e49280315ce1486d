/*
 * Bound service that tells one client, over Messenger IPC, whether premium was purchased. onCreate
 * starts a BillingManager connection. When onPurchaseStatusChecked fires, it sets billingReady and
 * sends the registered client a message with what 11 and arg1 set to 1 for premium or 0 otherwise.
 * A client registers by sending what 10 with replyTo. If the check has already finished, the
 * client gets the same reply at once; otherwise it waits for the callback.
 */
package com.ralladex.android.apps.bonustrade;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.trading.core.BillingManager;

public class BillingStateService extends Service implements BillingManager.BillingListener {
    /**
     * Becomes true once the purchase check completes. This lets a client that registers later be
     * answered immediately instead of waiting.
     */
    public boolean billingReady = false;
    public Messenger serviceMessenger;
    /**
     * Null until a client sends message 10 with a replyTo. Each new registration replaces the
     * previous one, so only the latest client is notified.
     */
    public Messenger clientMessenger;
    public BillingManager billing;

    @Override
    public IBinder onBind(Intent intent) {
        // Handler of incoming messages from clients.
        serviceMessenger = new Messenger(new IncomingHandler());
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        billing = new BillingManager(this, this);
        billing.connect();
    }

    @Override
    public void onPremiumPurchased() {
        // Not used.
    }

    @Override
    public void onPurchaseStatusChecked() {
        billingReady = true;

        if (clientMessenger != null) {
            // arg1 carries the premium flag as 1 or 0; arg2 is always 0.
            Message message = Message.obtain(null, 11, billing.premiumPurchased ? 1 : 0, 0);

            try {
                clientMessenger.send(message);
            }

            catch (RemoteException exception) {
                // The client is dead. Nothing to do?
            }
        }
    }

    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 10:
                    if (message.replyTo != null) {
                        // A message 10 without replyTo is ignored, since there would be nowhere to
                        // answer.
                        clientMessenger = message.replyTo;

                        // Is already billing ready?
                        if (billingReady) {
                            Message response = Message.obtain(null, 11, billing.premiumPurchased ? 1 : 0, 0);

                            try {
                                clientMessenger.send(response);
                            }

                            catch (RemoteException exception) {
                                // The client is dead. Nothing to do?
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
