/*
 * Drives whole trading jobs through the main activity's own views: buying CALL and PUT contracts
 * and checking their settlement by the chart's ticks, the balance, portfolio and statement across
 * a recreate; editing stake and duration on the slim keypad; picking an asset in the symbol
 * dialog; choosing chart overlays; and reading the finances tabs. Each test begins from start(),
 * which waits until history and a proposal are in. After that it waits with AppHost.runUntil
 * wherever the app answers later. The helpers shows, marked and drawnPaths read results from the
 * view tree, the chart data and the chart's drawing calls.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.dispatch.PurchasedContract;
import app.dialog.SelectSymbolDialog;
import app.dialog.TechnicalIndicatorsDialog;
import app.trading.core.IndicatorSeries;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.android.views.TicksChartView;
import com.ralladex.bonustradesimulator.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 demo trade, J3 stake and duration, J4 asset choice, J5 chart indicators, J7 finances. */
@RunWith(RobolectricTestRunner.class)
public class TradingJobsTest {

    /** Launches the app and waits for the asset's history and a proposal. */
    static MainActivity start() {
        MainActivity activity = (MainActivity) AppHost.launch();
        // The enabled CALL button stands for a priced proposal; tests that trade need both
        // conditions before their first click.
        assertTrue(AppHost.runUntil(activity, 40, () -> activity.chartData.size() == 600
                && activity.tradeView.buttonCall.isEnabled()));
        return activity;
    }

    static boolean shows(MainActivity activity, String text) {
        // List.contains compares with equals, so a text matches only if it equals one shown string
        // exactly, not if it is part of one.
        return AppHost.shownTexts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void demoTradeSettlesByTheTicksAndSurvivesARestart() {
        MainActivity a = start();
        // The payout quoted before the purchase; the CALL contract must carry exactly this value,
        // compared with a delta of 0.
        double payout = a.currentPayout;
        a.tradeView.buttonCall.performClick();
        // Right after a purchase the other button stays disabled until the new contract is marked
        // on the chart, so the second trade waits for both.
        assertFalse(a.tradeView.buttonPut.isEnabled());
        PurchasedContract call = a.openContracts.get(0);
        assertTrue(AppHost.runUntil(a, 10, () -> marked(a, call) && a.tradeView.buttonPut.isEnabled()));
        a.tradeView.buttonPut.performClick();

        // Both contracts are open at once, in purchase order: index 0 is the CALL, index 1 the
        // PUT.
        assertEquals(2, a.openContracts.size());
        PurchasedContract put = a.openContracts.get(1);
        assertEquals("CALL", call.type);
        assertEquals("PUT", put.type);
        assertEquals(5, call.duration);
        assertEquals(payout, call.payout, 0);
        assertNotEquals(call.id, put.id);
        // The keypad starts from a stake of 1, so two purchases take 10000 down to $9998.00.
        assertEquals("$9998.00", a.balanceText.getText().toString());

        // On the finances tab the portfolio lists the two open contracts, and its empty message is
        // hidden.
        a.bottomNavigation.findViewById(R.id.action_finances).performClick();
        assertEquals(View.VISIBLE, a.sectionFinances.getVisibility());
        assertEquals(2, a.portfolioLayout.getRecyclerView().getAdapter().getItemCount());
        assertEquals(View.GONE, a.portfolioLayout.messageView.getVisibility());
        a.bottomNavigation.findViewById(R.id.action_trade).performClick();
        // Back on the trade tab, the PUT must also get its marker on the chart.
        assertTrue(AppHost.runUntil(a, 5, () -> marked(a, put)));

        // Each contract runs 5 ticks, so this waits until both have settled and left the open
        // list.
        assertTrue(AppHost.runUntil(a, 20, () -> a.openContracts.isEmpty()));
        assertEquals(View.VISIBLE, a.contractResultHolder.getVisibility());
        // Balance after the two stakes of 1; each sale price is added back below to give the
        // expected final balance.
        double balance = 10000 - 2;
        for (PurchasedContract c : new PurchasedContract[]{call, put}) {
            assertTrue(c.sold);
            // The entry is the first chart point stamped at the purchase second or the one after
            // it; both are accepted as the contract's entry tick.
            int entry = -1;
            for (int i = 0; i < a.chartData.size() && entry < 0; i++) {
                long t = a.chartData.getPoint(i).tick.timestamp;
                if (t == c.purchaseTime || t == c.purchaseTime + 1) entry = i;
            }
            // The exit is the fifth point after the entry, as the duration is 5; an entry at index
            // 590 would exit at 595.
            double in = a.chartData.getPoint(entry).tick.value, out = a.chartData.getPoint(entry + 5).tick.value;
            // CALL wins only on a strictly higher exit and PUT only on a strictly lower one, so an
            // equal quote is a loss for both.
            boolean won = c == call ? out > in : out < in;
            // A win pays exactly the quoted payout and a loss pays 0.
            assertEquals(won ? c.payout : 0, c.salePrice, 0);
            balance += c.salePrice;
        }
        // The result popup names one contract in its Ref line, and its titles are checked against
        // that contract's sale price.
        PurchasedContract shown = a.contractResultRef.getText().toString().equals("Ref: " + put.id) ? put : call;
        assertEquals(a.getString(shown.salePrice > 0 ? R.string.ContractResultPopup_Win : R.string.ContractResultPopup_Loss),
                a.contractResultTitle.getText().toString());
        assertEquals(a.getString(shown.salePrice > 0 ? R.string.ContractResult_Win : R.string.ContractResult_Loss),
                a.contractResultValueTitle.getText().toString());
        // The expected balance is formatted with the activity's own priceFormat, so the text must
        // match it digit for digit.
        String money = "$" + a.priceFormat.format(balance);
        assertEquals(money, a.balanceText.getText().toString());
        // Both settled contracts are in the portfolio and statement lists.
        assertEquals(2, a.portfolioContracts.size());
        assertEquals(2, a.statementItems.size());

        // New deal hides the result popup.
        a.newDealButton.performClick();
        assertEquals(View.GONE, a.contractResultHolder.getVisibility());

        // Recreating builds a new activity, so balance, contracts and statement must come back
        // from saved state, newest first: the PUT before the CALL.
        MainActivity b = (MainActivity) AppHost.controller.recreate().get();
        assertEquals(money, b.balanceText.getText().toString());
        assertEquals(Arrays.asList(put.id, call.id).toString(), Arrays.asList(b.portfolioContracts.get(0).id,
                b.portfolioContracts.get(1).id).toString());
        assertEquals(2, b.statementItems.size());
        // The newest statement entry is the sale of a contract.
        assertEquals("sell", b.statementItems.get(0).action);
        // With settled contracts saved, the profit table's empty message is hidden.
        assertEquals(View.GONE, b.profitLayout.messageView.getVisibility());
    }

    /**
     * A contract counts as marked when some chart point holds that very object; == compares
     * identity, not the id.
     */
    static boolean marked(MainActivity a, PurchasedContract c) {
        for (IndicatorSeries.PricePoint point : a.chartData.points) if (point.trade == c) return true;
        return false;
    }

    @Test
    public void keypadEditsStakeAndDurationAndANewProposalFollows() {
        MainActivity a = start();
        // Payout at the starting stake, before any edit.
        assertEquals("Payout $1.93", a.tradeView.payoutText.getText().toString());
        a.tradeView.stakeBox.performClick();
        assertEquals(View.VISIBLE, a.slimKeyboard.getVisibility());
        // Digits append to the starting stake of 1: 2 and 5 make 125, backspace leaves 12, and 0
        // makes 120.
        a.slimKeyboard.button2.performClick();
        a.slimKeyboard.button5.performClick();
        a.slimKeyboard.backspaceButton.performClick();
        a.slimKeyboard.button0.performClick();
        assertEquals("Stake $120", a.tradeView.stakeText.getText().toString());
        // Confirming hides the keypad and disables CALL until a proposal for the new stake
        // arrives.
        a.slimKeyboard.confirmButton.performClick();
        assertEquals(View.GONE, a.slimKeyboard.getVisibility());
        assertFalse(a.tradeView.buttonCall.isEnabled());
        // The server prices 120 over 5 ticks at 120 * (1.95 - 0.1 / 5).
        assertTrue(AppHost.runUntil(a, 10, () -> a.tradeView.buttonCall.isEnabled()));
        assertEquals("Payout $231.6", a.tradeView.payoutText.getText().toString());

        // Duration starts at 5, so 9 appends to make 59, which is above the allowed 5 to 10.
        a.tradeView.durationBox.performClick();
        a.slimKeyboard.button9.performClick();
        a.slimKeyboard.confirmButton.performClick();
        // Confirming clamps 59 to the top of the range, 10, and the toast names both bounds.
        assertEquals(a.getString(R.string.Toast_NumberOfTicksAllowed, 5, 10), ShadowToast.getTextOfLatestToast());
        assertEquals("Duration 10 ticks", a.tradeView.durationText.getText().toString());
        assertTrue(AppHost.runUntil(a, 10, () -> a.tradeView.buttonCall.isEnabled()));
        // The new price for 10 ticks is 120 * (1.95 - 0.1 / 10) = 120 * 1.94 = 232.8.
        assertEquals("Payout $232.8", a.tradeView.payoutText.getText().toString());
    }

    @Test
    public void assetChoiceLoadsThePickedAssetAndKeepsIt() {
        MainActivity a = start();
        // A saved indicator state for R_100 makes that row's icon visible; every other row's icon
        // must be invisible.
        a.indicatorStates.put("R_100", new MainActivity.IndicatorState("5m", MainActivity.INDICATORS.get(1)));
        a.tradeView.textViewSymbolDisplayName.performClick();
        AppHost.runUntil(a, 1, null);
        SelectSymbolDialog dialog = (SelectSymbolDialog) a.getSupportFragmentManager().findFragmentByTag("DialogSelectSymbol");
        RecyclerView list = dialog.symbolsList;
        // Measuring at width 1000 with unbounded height, then laying out at that size, gives the
        // list a child for each symbol, which the count check needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        assertEquals(a.binaryApiClient.symbols.size(), list.getChildCount());
        View closed = null, open = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = dialog.symbols.get(i).symbol;
            TextView text = row.findViewById(R.id.Text);
            // WLDUSD is a closed market and is drawn in the disabled color; all other rows use the
            // enabled color.
            assertEquals(name.equals("WLDUSD") ? dialog.disabledTextColor : dialog.enabledTextColor, text.getCurrentTextColor());
            assertEquals(name.equals("R_100") ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.Icon).getVisibility());
            if (name.equals("WLDUSD")) closed = row;
            if (name.equals("R_100")) open = row;
        }
        // Guards the colour checks above: if the two colours matched, they would not tell open
        // from closed rows apart.
        assertNotEquals(dialog.enabledTextColor, dialog.disabledTextColor);

        // A closed market brings up an alert and leaves the current asset as it was.
        closed.performClick();
        AppHost.runUntil(a, 1, null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.AlertMarketClosed_Text), message.getText().toString());
        assertEquals("frxUSDJPY", a.currentAsset.name);
        ShadowDialog.getLatestDialog().dismiss();

        a.tradeView.textViewSymbolDisplayName.performClick();
        AppHost.runUntil(a, 1, null);
        // The dialog is opened again and laid out again, so the row for R_100 is taken from this
        // new list.
        dialog = (SelectSymbolDialog) a.getSupportFragmentManager().findFragmentByTag("DialogSelectSymbol");
        dialog.symbolsList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        dialog.symbolsList.layout(0, 0, 1000, dialog.symbolsList.getMeasuredHeight());
        for (int i = 0; i < dialog.symbols.size(); i++)
            if (dialog.symbols.get(i).symbol.equals("R_100")) open = dialog.symbolsList.getChildAt(i);
        // CALL is disabled by hand so the wait below passes only after a proposal for the new
        // asset has come.
        a.tradeView.buttonCall.setEnabled(false);
        open.performClick();
        assertEquals("R_100", a.currentAsset.name);
        assertEquals("Volatility 100 Index", a.tradeView.textViewSymbolDisplayName.getText().toString());
        // R_100 trades near 1200 and USD/JPY near 150: the history is the new asset's.
        assertTrue(AppHost.runUntil(a, 10, () -> a.chartData.getPoint(0).tick.value > 600
                && a.chartData.size() == 600 && a.tradeView.buttonCall.isEnabled()));

        // The picked asset must survive a recreate.
        MainActivity b = (MainActivity) AppHost.controller.recreate().get();
        assertTrue(AppHost.runUntil(b, 20, () -> b.tradeView.buttonCall.isEnabled()));
        assertEquals("R_100", b.currentAsset.name);

        // With the socket closed, picking any row gives the network alert and keeps R_100.
        b.binaryApiClient.disconnect();
        b.tradeView.textViewSymbolDisplayName.performClick();
        AppHost.runUntil(b, 1, null);
        dialog = (SelectSymbolDialog) b.getSupportFragmentManager().findFragmentByTag("DialogSelectSymbol");
        dialog.symbolsList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        dialog.symbolsList.layout(0, 0, 1000, dialog.symbolsList.getMeasuredHeight());
        dialog.symbolsList.getChildAt(0).performClick();
        AppHost.runUntil(b, 1, null);
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No network connection", message.getText().toString());
        assertEquals("R_100", b.currentAsset.name);
    }

    @Test
    public void indicatorsDialogChoosesTheOverlaysAndTheExtrasFlagIsSaved() {
        MainActivity a = start();
        a.tradeView.buttonIndicators.performClick();
        AppHost.runUntil(a, 1, null);
        TechnicalIndicatorsDialog dialog = (TechnicalIndicatorsDialog) a.getSupportFragmentManager()
                .findFragmentByTag("DialogTechnicalIndicators");
        // Ticking SMA and Bollinger and submitting applies them to the chart at once.
        dialog.smaCheckBox.performClick();
        dialog.bollingerCheckBox.performClick();
        dialog.getView().findViewById(R.id.buttonSubmit).performClick();
        TicksChartView chart = a.tradeView.chartView;
        // Draw order: the three Bollinger lines, then SMA, then the price line on top.
        assertEquals(Arrays.asList(chart.bandsPaint, chart.bandsPaint, chart.bandsPaint, chart.smaPaint, chart.pricePaint),
                drawnPaths(chart));

        a.tradeView.buttonIndicators.performClick();
        AppHost.runUntil(a, 1, null);
        dialog = (TechnicalIndicatorsDialog) a.getSupportFragmentManager().findFragmentByTag("DialogTechnicalIndicators");
        // Reopening the dialog shows the saved choices ticked.
        assertTrue(dialog.smaCheckBox.isChecked() && dialog.bollingerCheckBox.isChecked());
        assertFalse(dialog.emaCheckBox.isChecked() || dialog.mamaCheckBox.isChecked());
        // SMA is unticked and EMA ticked, so only the moving-average line changes.
        dialog.smaCheckBox.performClick();
        dialog.emaCheckBox.performClick();
        dialog.getView().findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Arrays.asList(chart.bandsPaint, chart.bandsPaint, chart.bandsPaint, chart.emaPaint, chart.pricePaint),
                drawnPaths(chart));

        // One ACTION_UP at (10, 10) on the chart turns the extras flag on; the recreate shows it
        // was saved under display_extras.
        assertFalse(a.tradeView.chartView.displayExtras);
        a.tradeView.chartView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        MainActivity b = (MainActivity) AppHost.controller.recreate().get();
        assertTrue(b.tradeView.chartView.displayExtras);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getBoolean("display_extras", false));
    }

    /** The paints of the lines the chart draws, in drawing order. */
    static List<Paint> drawnPaths(TicksChartView chart) {
        // Runs onDraw on a Canvas subclass that records the paint of each drawPath call and draws
        // no paths; other drawing calls are not recorded.
        List<Paint> paints = new ArrayList<>();
        chart.onDraw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                paints.add(paint);
            }
        });
        return paints;
    }

    @Test
    public void financesTabsShowTheDemoListsOrTheirEmptyMessages() {
        // Seeds one settled demo contract in the saved profit table before launch, so the profit
        // tab has one row while the portfolio has none.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("demo_profit_table", "[{\"id\":\"7\",\"purchase_time\":1700000000,\"purchase_price\":1,"
                        + "\"payout\":1.93,\"sale_price\":1.93,\"type\":\"CALL\",\"duration\":5,"
                        + "\"description\":\"CALL USD/JPY, 5 ticks\"}]").apply();
        MainActivity a = (MainActivity) AppHost.launch();
        // Waits until the main content is shown before the bottom navigation is used.
        assertTrue(AppHost.runUntil(a, 10, () -> a.findViewById(R.id.content).isShown()));
        a.bottomNavigation.findViewById(R.id.action_finances).performClick();
        assertEquals(View.VISIBLE, a.sectionFinances.getVisibility());
        assertEquals(View.GONE, a.sectionTrade.getVisibility());
        assertTrue(shows(a, a.getString(R.string.Finances_TabPortfolio_Empty)));

        // Tab 1 is the profit table: the portfolio is hidden and the seeded contract's description
        // is shown.
        a.tradesTabs.getTabAt(1).select();
        AppHost.runUntil(a, 1, null);
        assertEquals(View.GONE, a.portfolioLayout.getVisibility());
        assertEquals(1, a.profitLayout.getRecyclerView().getAdapter().getItemCount());
        List<String> texts = AppHost.shownTexts(a.profitLayout);
        assertTrue(texts.toString(), texts.contains("CALL USD/JPY, 5 ticks"));
        assertFalse(texts.contains(a.getString(R.string.Finances_TabProfitTable_Empty)));

        // Tab 2 is the statement: empty for this start, with its progress bar hidden.
        a.tradesTabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, a.statementLayout.getVisibility());
        assertTrue(shows(a, a.getString(R.string.Finances_TabStatement_Empty)));
        assertEquals(View.GONE, a.statementLayout.progressBar.getVisibility());
    }
}
