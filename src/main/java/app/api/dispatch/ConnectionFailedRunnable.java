/*
 * Runnable that hands a connection failure to a BinaryApiManager's listener.
 */
package app.api.dispatch;

/**
 * Posted to the main looper after a failure, so onConnectionFailed runs on that thread.
 */
public class ConnectionFailedRunnable implements Runnable {

    public final BinaryApiManager manager;

    public ConnectionFailedRunnable(BinaryApiManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The listener is read when the task runs, not when it was posted, so one cleared in the
        // meantime is skipped without error.
        if (manager.listener != null)
            manager.listener.onConnectionFailed();
    }
}
