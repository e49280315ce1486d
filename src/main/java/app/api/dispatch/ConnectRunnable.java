package app.api.dispatch;

/**
 * Posted to the main looper after a failure, so onConnectionFailed runs on that thread.
 */
public class ConnectRunnable implements Runnable {

    public final BinaryApiManager manager;

    public ConnectRunnable(BinaryApiManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.listener != null)
            manager.listener.onConnectionFailed();
    }
}
