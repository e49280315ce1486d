/*
 * Holds remote app configuration values. binaryAppId is seeded from saved preferences or the
 * bundled resource default, and AppConfigTask later overwrites the fields and saves binaryAppId.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralladex.bonustradesimulator.R;

public class AppConfig implements AppConfigTask.ConfigTarget {

    public Context context;
    public int binaryAppId = 0;
    public int minRecommendedApk = 0;
    public int minSupportedApk = 0;
    public ConfigListener listener;

    public AppConfig(Context context, ConfigListener listener) {
        this.context = context;
        this.listener = listener;
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        // Only binaryAppId is read from the "app_config" preferences. The two minimum-APK fields
        // stay 0 until AppConfigTask fills them.
        binaryAppId = sharedPreferences.getInt("binary_app_id", context.getResources().getInteger(R.integer.BinaryAppId));
    }

    public interface ConfigListener {
    }

}
