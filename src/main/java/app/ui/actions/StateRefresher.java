package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

public class StateRefresher implements Runnable {
    public final MainActivity.PollListener holder;

    public StateRefresher(MainActivity.PollListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Reconnects only while the minimum supported APK is 12 or lower; higher values skip the connect.
        if (holder.activity.appConfigLoader.minSupportedApk <= 12)
            holder.activity.binaryApiClient.connect();
    }
}
