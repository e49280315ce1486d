/*
 * Robolectric test of trading on a real, non-virtual stub account that is already signed in. It
 * saves the account into the "prefs" preferences before launch, buys one call contract, and checks
 * the balance on screen and on the server. It then walks the finances tabs (0 portfolio, 1 profit,
 * 2 statement), each of which shows a progress bar while loading. After the contract settles, it
 * checks the result popup, the new balance, the statement order and the empty portfolio.
 */
package com.ralladex.android.apps.bonustrade.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import app.api.dispatch.PurchasedContract;

import com.ralladex.android.apps.bonustrade.AppHost;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** J18: with a signed-in account the app trades on the server and shows its finances. */
@RunWith(RobolectricTestRunner.class)
public class RealTradingTest {

    @Test
    public void buysOnTheServerFollowsTheContractAndShowsTheAccountsLists() throws Exception {
        // The stub account starts with 100 in USD, which is why the screen is expected to show
        // "$100.00".
        StubServer.Account account = StubServer.createAccount("j18@example.com", "secret18", "de", "intl", "USD", 100);
        // `current_binary_account_login_id` points at the single entry in `accounts`, and
        // `is_virtual` false makes it count as a real account.
        JSONObject saved = new JSONObject().put("current_binary_account_login_id", account.loginId)
                .put("accounts", new JSONArray().put(new JSONObject().put("loginId", account.loginId)
                        .put("token", account.token).put("is_virtual", false)));
        // This is written before `AppHost.launch`, so the activity finds the signed-in account
        // when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("accounts", saved.toString()).apply();

        MainActivity a = (MainActivity) AppHost.launch();
        // This uses a longer bound than the other waits, because the call button is only enabled
        // once the account and asset are ready.
        assertTrue(AppHost.runUntil(a, 40, () -> a.tradeView.buttonCall.isEnabled()));
        assertEquals(account.loginId, a.accountText.getText().toString());
        assertEquals("$100.00", a.balanceText.getText().toString());
        assertEquals("frxEURUSD", a.currentAsset.name);

        a.tradeView.buttonCall.performClick();
        // Both conditions share one wait because the contract list and the balance text update
        // separately. 100 minus a 1 stake leaves "$99.00".
        assertTrue(AppHost.runUntil(a, 10, () -> a.openContracts.size() == 1
                && a.balanceText.getText().toString().equals("$99.00")));
        // The server-side balance must agree with the screen: 100 - 1 = 99.
        assertEquals(99, account.balance(), 0);
        // The open contract is kept so its id can be matched against the sold one after
        // settlement.
        PurchasedContract open = a.openContracts.get(0);
        a.bottomNavigation.findViewById(R.id.action_finances).performClick();
        a.tradesTabs.getTabAt(2).select();
        // The progress bar must be showing right after the tab is selected, which proves the
        // statement loads asynchronously.
        assertEquals(View.VISIBLE, a.statementLayout.progressBar.getVisibility());
        assertTrue(AppHost.runUntil(a, 5, () -> a.statementLayout.progressBar.getVisibility() == View.GONE));
        // The newest statement entry comes first; at this point the only entry is the buy.
        assertEquals("buy", a.statementItems.get(0).action);
        a.tradesTabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, a.portfolioLayout.progressBar.getVisibility());
        assertTrue(AppHost.runUntil(a, 5, () -> a.portfolioLayout.progressBar.getVisibility() == View.GONE));
        assertEquals(1, a.portfolioLayout.getRecyclerView().getAdapter().getItemCount());
        assertEquals(View.GONE, a.portfolioLayout.messageView.getVisibility());

        // The result popup appears once the contract has been sold and settled on the server.
        assertTrue(AppHost.runUntil(a, 20, () -> a.contractResultHolder.getVisibility() == View.VISIBLE));
        PurchasedContract sold = a.portfolioContracts.get(0);
        assertEquals(open.id, sold.id);
        assertTrue(a.openContracts.isEmpty());
        // Strictly greater counts as a win, so a sale price equal to the purchase price expects
        // the loss title.
        assertEquals(a.getString(sold.salePrice > sold.purchasePrice ? R.string.ContractResultPopup_Win
                : R.string.ContractResultPopup_Loss), a.contractResultTitle.getText().toString());
        // The expected text is built with the app's own `priceFormat`; for example, a sale price
        // of 1.9 gives `"$" + format(100.9)`.
        String balance = "$" + a.priceFormat.format(99 + sold.salePrice);
        assertTrue(AppHost.runUntil(a, 5, () -> a.balanceText.getText().toString().equals(balance)));
        // The 1e-9 tolerance allows for floating-point error when the sale price is added to 99.
        assertEquals(99 + sold.salePrice, account.balance(), 1e-9);

        a.tradesTabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, a.profitLayout.progressBar.getVisibility());
        assertTrue(AppHost.runUntil(a, 10, () -> a.profitLayout.progressBar.getVisibility() == View.GONE));
        assertEquals(1, a.portfolioContracts.size());
        a.tradesTabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, a.statementLayout.progressBar.getVisibility());
        assertTrue(AppHost.runUntil(a, 10, () -> a.statementLayout.progressBar.getVisibility() == View.GONE));
        // After the sale the statement holds two entries, newest first: the sell, then the buy.
        assertEquals(2, a.statementItems.size());
        assertEquals("sell", a.statementItems.get(0).action);
        assertEquals("buy", a.statementItems.get(1).action);
        a.tradesTabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, a.portfolioLayout.progressBar.getVisibility());
        // The portfolio shows its empty message, not a list, now that the contract has been sold.
        assertTrue(AppHost.runUntil(a, 10, () -> a.portfolioLayout.messageView.getVisibility() == View.VISIBLE));
        assertEquals(a.getString(R.string.Finances_TabPortfolio_Empty), a.portfolioLayout.messageView.getText().toString());
    }
}
