/*
 * Stores the app's settings and saved data in the private SharedPreferences file named "prefs".
 * The constructor records the first launch time, reads the risk-warning flag and flips the launch
 * counter. The other methods read and write accounts, the current symbol, the demo balance and
 * profit table, an id counter and callout flags. Structured values are stored as JSON strings
 * through org.json, and parse errors give back empty results or null instead of throwing. prefs()
 * and the direct getSharedPreferences calls use the same file name, so they see the same data.
 * Writes use apply(), so later reads see a new value at once while the disk write is queued.
 */
package app.trading.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.api.dispatch.AccountInfo;
import app.api.dispatch.AccountList;
import app.api.dispatch.PurchasedContract;
import app.api.dispatch.TradeSymbol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {

    public AppPrefs(Context context) {
        // context must be set first, because prefs() reads it on the next line.
        this.context = context;

        SharedPreferences prefs = prefs();

        // 0 means the key was never stored, so the launch time is written once and then kept.
        long firstLaunch = prefs.getLong("first_launch_millis", 0);
        if (firstLaunch == 0) {
            prefs().edit()
                    .putLong("first_launch_millis", System.currentTimeMillis())
                    .apply();
        }

        // Read once at construction, so the field is a snapshot of the stored flag.
        riskWarningAccepted = prefs.getBoolean("k1", false);

        // alternates between 0 and 1 on every launch
        launchCount = prefs.getInt("k2", 1);
        // On the first launch the default 1 becomes 2 and resets to 0, which is stored. On the
        // next launch 0 becomes 1.
        launchCount++;
        if (launchCount > 1)
            launchCount = 0;

        prefs().edit().putInt("k2", launchCount).apply();
    }

    public int launchCount;
    public boolean riskWarningAccepted = false;

    public Context context;

    public final SharedPreferences prefs() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public AccountList loadAccounts() {
        String jsonStr = prefs().getString("accounts", null);
        AccountList accounts = new AccountList();
        if (jsonStr != null) {
            JSONObject json;
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                // Malformed JSON gives an empty list with no loginId set.
                return accounts;
            }

            // optString returns "" rather than null when the key is missing.
            accounts.loginId = json.optString("current_binary_account_login_id");

            JSONArray accountArray = json.optJSONArray("accounts");
            if (accountArray != null) {
                for (int i = 0, n = accountArray.length(); i < n; i++) {
                    try {
                        var accObj = accountArray.getJSONObject(i);
                        AccountInfo acc = new AccountInfo();
                        // A missing or wrongly typed required field throws here, so only that
                        // entry is skipped and the rest still load.
                        acc.loginId = accObj.getString("loginId");
                        acc.token = accObj.getString("token");
                        acc.isVirtual = accObj.getBoolean("is_virtual");
                        // Optional field; it is null when absent.
                        acc.lastTradedSymbolName = accObj.optString(
                                "last_traded_symbol_name", null);
                        accounts.add(acc);
                    } catch (JSONException ex) { /* skip */ }
                }
            }
        }
        return accounts;
    }

    public void saveAccounts(AccountList list) {
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves out a null value, so a null loginId omits the key and loadAccounts
            // then reads it as "".
            json.putOpt("current_binary_account_login_id", list.loginId);
            JSONArray accountArray = new JSONArray();
            for (AccountInfo acc : list) {
                accountArray.put(acc.toJson());
            }
            json.putOpt("accounts", accountArray);
        } catch (JSONException e) { }
        prefs().edit()
                .putString("accounts", json.toString())
                .apply();
    }

    public double getDemoBalance() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Stored as a float and widened to double; 10000 is returned until a balance has been
        // stored.
        return prefs.getFloat("demo_balance", 10000);
    }

    public void saveCurrentSymbol(TradeSymbol symbol) {
        var obj = new JSONObject();
        try {
            obj.put("name", symbol.name);
            obj.put("display_name", symbol.displayName);
            obj.put("duration_min_ticks", symbol.minTicks);
            obj.put("duration_max_ticks", symbol.maxTicks);
        } catch (JSONException e) { }
        context
                .getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("current_symbol", obj.toString())
                .apply();
    }

    public TradeSymbol loadCurrentSymbol() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        String str = prefs.getString("current_symbol", null);
        if (str != null) {
            try {
                var obj = new JSONObject(str);
                // Both a missing entry and a JSON error give null, so callers must handle null.
                return new TradeSymbol(obj);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public ArrayList<PurchasedContract> loadDemoProfitTable() {
        var list = new ArrayList<PurchasedContract>();
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The "[]" default makes a missing table load as an empty list.
        String jsonStr = prefs.getString("demo_profit_table", "[]");
        try {
            var json = new JSONArray(jsonStr);
            for (int i = 0, n = json.length(); i < n; i++) {
                PurchasedContract trade = PurchasedContract.fromJson(json.getJSONObject(i));
                // Every trade loaded from the table is marked as sold.
                trade.sold = true;
                list.add(trade);
            }
        } catch (JSONException e) {
            // Trades parsed before the failure stay in the returned list, and the stored table is
            // reset to "[]" so the bad data is not read again.
            Log.e("Prefs", "Exception while reading profit table");
            prefs.edit()
                    .putString("demo_profit_table", "[]")
                    .apply();
        }

        return list;
    }

    public int nextId() {
        SharedPreferences prefs = this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The first call ever returns 1, and the stored value carries over between launches.
        int current = prefs.getInt("id_counter", 0);
        current++;
        prefs.edit().putInt("id_counter", current).apply();
        return current;
    }

    public boolean isAssetsCalloutAccepted() {
        // Each callout check reports false until its key has been stored as true.
        return prefs().getBoolean("callout_assets_accepted", false);
    }

    public boolean isDurationCalloutAccepted() {
        return prefs().getBoolean("callout_duration_accepted", false);
    }

    public boolean isStakeCalloutAccepted() {
        return prefs().getBoolean("callout_stake_accepted", false);
    }

    public boolean isTradeCalloutAccepted() {
        return prefs().getBoolean("callout_trade_accepted", false);
    }
}
