/*
 * startOffline gives each test a started activity whose socket is closed; receive hands a JSON
 * message to the client's callback and then drains the main looper, and tick and trade build on
 * it. Each step's effects are therefore visible before the next assertion. The tests pin demo
 * settlement with chosen quotes, the keypad's edits and clamps, and which asset is chosen when
 * active_symbols arrives.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import app.api.dispatch.AccountInfo;
import app.api.dispatch.PurchasedContract;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the trading jobs rest on: the demo settlement, the keypad's edits and clamps, and the
 * asset fallback. After the start the socket is closed and the server's messages are handed to the
 * app's socket listener as the server would send them, with quotes chosen by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingRulesTest {

    static MainActivity startOffline() {
        MainActivity a = TradingJobsTest.start();
        a.binaryApiClient.disconnect();
        AppHost.runUntil(a, 2, null);
        return a;
    }

    static void receive(MainActivity a, String message) {
        // Idling the main looper runs any work the message posted, so assertions right after
        // receive see its result.
        a.binaryApiClient.callback.onMessage(a.binaryApiClient.webSocket, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tick(MainActivity a, long epoch, double quote) {
        // The tick carries the current asset's symbol; epoch and quote are the caller's.
        receive(a, "{\"msg_type\":\"tick\",\"tick\":{\"symbol\":\"" + a.currentAsset.name + "\",\"epoch\":" + epoch
                + ",\"quote\":" + quote + ",\"id\":\"t\"}}");
    }

    static void trade(MainActivity a, View button) {
        // Each trade first gets a fresh proposal with payout 1.9 and ask price 1, so every
        // contract costs 1 and pays 1.9 on a win.
        receive(a, "{\"msg_type\":\"proposal\",\"proposal\":{\"payout\":1.9,\"ask_price\":1,\"id\":\"p\"}}");
        button.performClick();
    }

    static void keys(MainActivity a, View box, View... keys) {
        box.performClick();
        for (View key : keys) key.performClick();
    }

    @Test
    public void demoContractsSettleOnTheLastQuoteAgainstTheEntry() {
        MainActivity a = startOffline();
        long last = a.chartData.getLast().tick.timestamp;
        assertTrue(AppHost.runUntil(a, 5, () -> System.currentTimeMillis() / 1000 >= last + 2));
        double balance = a.demoBalance;
        // One PUT and three CALLs at the starting 5 ticks; then backspace and 6 set 6 ticks for
        // one CALL and one PUT: six open in all.
        trade(a, a.tradeView.buttonPut);
        for (int i = 0; i < 3; i++) trade(a, a.tradeView.buttonCall);
        keys(a, a.tradeView.durationBox, a.slimKeyboard.backspaceButton, a.slimKeyboard.button6, a.slimKeyboard.confirmButton);
        trade(a, a.tradeView.buttonCall);
        trade(a, a.tradeView.buttonPut);
        assertEquals(6, a.openContracts.size());
        long entry = 0;
        // The latest purchase time is the epoch the fed ticks start from.
        for (PurchasedContract c : a.openContracts) entry = Math.max(entry, c.purchaseTime);

        // The entry quote is 150.5; the next four ticks at 150.25 are below it, and no 5-tick
        // contract ends before its fifth tick.
        tick(a, entry, 150.5);
        for (int i = 1; i < 5; i++) tick(a, entry + i, 150.25);
        assertEquals(6, a.openContracts.size());
        // Fifth tick above the entry: the 5-tick CALLs win, the PUT loses; the 6-tick ones stay open.
        tick(a, entry + 5, 150.75);
        assertEquals(2, a.openContracts.size());
        assertEquals(a.getString(R.string.ContractResultPopup_Win), a.contractResultTitle.getText().toString());
        assertEquals(3, a.consecutiveDemoWins);
        // Six stakes of 1 paid and three CALLs won 1.9 each: from 10000 this would read $9999.70.
        assertEquals("$" + a.priceFormat.format(balance - 6 + 3 * 1.9), a.balanceText.getText().toString());
        a.newDealButton.performClick();
        // With three demo wins in a row counted, New deal shows the switch-to-real-money banner.
        assertEquals(View.VISIBLE, a.switchToRealMoneyBanner.getVisibility());

        // Equal quotes: neither the CALL nor the PUT wins.
        tick(a, entry + 6, 150.5);
        // The sixth tick ends the two 6-tick contracts and resets the win count.
        assertEquals(0, a.openContracts.size());
        assertEquals(0, a.consecutiveDemoWins);
        assertEquals(a.getString(R.string.ContractResultPopup_Loss), a.contractResultTitle.getText().toString());
        assertEquals(a.getString(R.string.ContractResult_Loss), a.contractResultValueTitle.getText().toString());
        double[] sales = new double[6];
        for (int i = 0; i < 6; i++) sales[i] = a.portfolioContracts.get(i).salePrice;
        // Newest first: the 6-tick PUT and CALL (0, 0), the three CALLs (1.9 each), then the first
        // PUT (0).
        assertEquals("[0.0, 0.0, 1.9, 1.9, 1.9, 0.0]", java.util.Arrays.toString(sales));
        assertEquals(6, a.statementItems.size());
        // The newest statement entry carries the final balance.
        assertEquals(balance - 6 + 3 * 1.9, a.statementItems.get(0).balance, 1e-9);
        // With no contract open, the portfolio shows its empty message.
        assertEquals(View.VISIBLE, a.portfolioLayout.messageView.getVisibility());
        assertTrue(a.tradeView.buttonCall.isEnabled());

        // A tick subscription's error, such as a closed market's, carries no tick and changes nothing.
        int points = a.chartData.size();
        receive(a, "{\"msg_type\":\"tick\",\"error\":{\"code\":\"MarketIsClosed\",\"message\":\"Closed.\"}}");
        assertEquals(points, a.chartData.size());
    }

    @Test
    public void keypadEditsAndClampsStakeAndDuration() {
        MainActivity a = startOffline();
        View one = a.slimKeyboard.button1, two = a.slimKeyboard.button2, three = a.slimKeyboard.button3;
        View back = a.slimKeyboard.backspaceButton, ok = a.slimKeyboard.confirmButton;
        // The stake starts at 1: 2, 3 and 4 append to 1234, and backspace leaves 123.
        keys(a, a.tradeView.stakeBox, two, three, a.slimKeyboard.button4, back);
        assertEquals(123, a.tradeView.getStake(), 0);
        // Three backspaces empty 123, shown as $0.
        keys(a, a.tradeView.stakeBox, back, back, back);
        assertEquals("Stake $0", a.tradeView.stakeText.getText().toString());
        ok.performClick();
        // An emptied stake goes back to the stake the keypad opened with.
        assertEquals(123, a.tradeView.getStake(), 0);

        // Duration 5: backspace empties it and 7 makes 7, inside 5 to 10, so no toast.
        keys(a, a.tradeView.durationBox, back, a.slimKeyboard.button7, ok);
        assertEquals(7, a.tradeView.getDuration());
        // An emptied duration keeps 7 and shows no toast.
        keys(a, a.tradeView.durationBox, back, ok);
        assertEquals(7, a.tradeView.getDuration());
        assertEquals(0, ShadowToast.shownToastCount());
        // Digits append to 7 but stop at three: 1 and 2 make 712, and 3 is dropped.
        keys(a, a.tradeView.durationBox, one, two, three);
        assertEquals(712, a.tradeView.getDuration());
        // Confirming clamps 712 down to 10 with the first toast.
        ok.performClick();
        assertEquals(10, a.tradeView.getDuration());
        // Backspace turns 10 into 1, which confirming lifts to 5 with the second toast.
        keys(a, a.tradeView.durationBox, back, ok);
        assertEquals(5, a.tradeView.getDuration());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.Toast_NumberOfTicksAllowed, 5, 10), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.slimKeyboard.getVisibility());
    }

    /**
     * Five symbols with display names equal to their symbols; WLDUSD is always closed and closed
     * names one more, while null closes only WLDUSD.
     */
    static String symbols(String closed) throws Exception {
        JSONArray list = new JSONArray();
        for (String name : new String[]{"R_50", "R_100", "frxEURUSD", "frxUSDJPY", "WLDUSD"})
            list.put(new JSONObject().put("symbol", name).put("display_name", name)
                    .put("exchange_is_open", name.equals(closed) || name.equals("WLDUSD") ? 0 : 1));
        return new JSONObject().put("msg_type", "active_symbols").put("active_symbols", list).toString();
    }

    @Test
    public void assetFallsBackFromTheSavedOneToTheDefaultThenToR50() throws Exception {
        MainActivity a = startOffline();
        android.content.SharedPreferences prefs = a.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // A saved asset that is open is kept.
        a.appPreferences.saveCurrentSymbol(a.binaryApiClient.getSymbolByName("R_100"));
        receive(a, symbols(null));
        assertEquals("R_100", a.currentAsset.name);
        // A saved asset that is closed falls back to R_50, not to the default frxUSDJPY.
        a.appPreferences.saveCurrentSymbol(a.binaryApiClient.getSymbolByName("frxEURUSD"));
        receive(a, symbols("frxEURUSD"));
        assertEquals("R_50", a.currentAsset.name);
        // With nothing saved, the default frxUSDJPY is chosen and saved.
        prefs.edit().remove("current_symbol").commit();
        receive(a, symbols(null));
        assertEquals("frxUSDJPY", a.currentAsset.name);
        assertEquals("frxUSDJPY", a.appPreferences.loadCurrentSymbol().name);
        // With nothing saved and the default closed, R_50 is chosen.
        prefs.edit().remove("current_symbol").commit();
        receive(a, symbols("frxUSDJPY"));
        assertEquals("R_50", a.currentAsset.name);

        // With an account: its last traded asset, else frxEURUSD, else R_50, kept on the account.
        AccountInfo account = new AccountInfo();
        account.loginId = "CR1001";
        account.token = "t";
        account.lastTradedSymbolName = "R_100";
        a.accounts.add(account);
        a.accounts.loginId = "CR1001";
        receive(a, symbols(null));
        assertEquals("R_100", a.currentAsset.name);
        account.lastTradedSymbolName = null;
        receive(a, symbols(null));
        assertEquals("frxEURUSD", a.currentAsset.name);
        receive(a, symbols("frxEURUSD"));
        assertEquals("R_50", a.currentAsset.name);
        // The fallback is stored on the saved account as its last traded asset.
        assertEquals("R_50", a.appPreferences.loadAccounts().findAccount().lastTradedSymbolName);
    }
}
