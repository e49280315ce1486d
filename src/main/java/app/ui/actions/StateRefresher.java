package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

public class StateRefresher implements Runnable {
    public final MainActivity.NetworkListener holder;

    public StateRefresher(MainActivity.NetworkListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Reconnects only while the minimum supported APK is 12 or lower; higher values skip the connect.
        if (holder.activity.appConfig.minSupportedApk <= 12)
            holder.activity.binaryApiClient.connect();
    }
}
