/*
 * Sends one request to a bound service over a Messenger as soon as the connection is made, and
 * records the flag in the service's reply in connectionReady before notifying the listener.
 * Replies come back through ReplyHandler, which keeps a reference to the BillingConnection it
 * updates.
 */
package app.trading.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class BillingConnection {

    public interface ConnectionListener {

        void onPurchaseStatusChecked();
    }
    
    public static class ReplyHandler extends Handler {

        public BillingConnection connection;

        public ReplyHandler(BillingConnection connection) {
            this.connection = connection;
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 11:
                    // Only message code 11 is handled: arg1 equal to 1 sets connectionReady true,
                    // and any other value sets it false. Other codes are ignored.
                    connection.connectionReady = (boolean)(msg.arg1 == 1);
                    if (connection.listener != null) connection.listener.onPurchaseStatusChecked();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Starts true, so it reads as ready until a reply with code 11 says otherwise.
     */
    public boolean                      connectionReady = true;

    /**
     * Handler's no-argument constructor binds to the constructing thread's Looper, so build this
     * object on a thread that has one, such as the main thread.
     */
    public Messenger                    replyMessenger  = new Messenger(new ReplyHandler(this));

    public ServiceConnection            serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Sends code 10 with both arguments zero; the only reply this class acts on is code
            // 11.
            Message message = Message.obtain(null, 10, 0, 0);

            message.replyTo = replyMessenger;  // replies arrive at the reply handler

            try {
                new Messenger(iBinder).send(message);
            } catch (RemoteException re) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * May be null; the reply handler checks before calling it.
     */
    public ConnectionListener listener;

    public BillingConnection(ConnectionListener listener) {
        this.listener = listener;

    }
}
