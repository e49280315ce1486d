/*
 * Runs one parsed reply from the trading WebSocket by handing it, according to its msgType, to a
 * private handler. Each handler reads a listener or shared state from the BinaryApiManager and
 * either calls that listener or casts it to a MainActivity, AccountActivity or
 * CreateAccountActivity inner class and updates that screen's lists, views and preferences
 * directly. Some replies trigger further requests on the same socket: authorize asks for balance,
 * portfolio, profit table and statement, and a successful verify_email asks for the residence
 * list. The active_symbols and trading_durations replies can arrive in either order, and whichever
 * comes second loads the symbols. Tick replies drive the chart, the signal markers and the local
 * settling of demo contracts.
 */
package app.api.dispatch;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.android.apps.bonustrade.activities.CreateAccountActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import app.api.ApiResponse;
import app.api.message.ActiveSymbolsResponse;
import app.api.message.AuthorizeResponse;
import app.api.message.BalanceResponse;
import app.api.message.BuyResponse;
import app.api.message.GetSettingsResponse;
import app.api.message.MaltainvestAccountResponse;
import app.api.message.OpenContractResponse;
import app.api.message.PayoutCurrenciesResponse;
import app.api.message.PortfolioResponse;
import app.api.message.ProfitTableResponse;
import app.api.message.ProposalResponse;
import app.api.message.RealAccountResponse;
import app.api.message.ResidenceListResponse;
import app.api.message.StatementResponse;
import app.api.message.TickResponse;
import app.api.message.TradingDurationsResponse;
import app.api.message.VerifyEmailResponse;
import app.api.message.VirtualAccountResponse;
import app.signal.info.SignalInfo;
import app.trade.adapters.SignalsAdapter;
import app.trading.core.Formats;
import app.trading.core.IndicatorSeries;
import app.ui.actions.VerificationCallback;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Runnable built for a single reply; its fields are fixed at construction and run() reads them
 * once.
 */
public class ResponseTask implements Runnable {
    /**
     * Manager whose listener fields, socket and asset state the handlers read and write; every
     * handler takes it as an argument rather than reading this field.
     */
    public final BinaryApiManager manager;
    public final ApiResponse response;
    /**
     * The raw reply text; run() uses it only to log new_account_real replies.
     */
    public final String message;

    public ResponseTask(BinaryApiManager manager, ApiResponse response, String message) {
        this.manager = manager;
        this.response = response;
        this.message = message;
    }

    /**
     * Switches on the string msgType. A type with no case, including null-free unknown values, is
     * ignored, and a null msgType would throw from the string switch.
     */
    @Override
    public void run() {
        switch(response.msgType) {
            case "residence_list":
                handleResidenceList(manager, response);
                break;
            case "new_account_virtual":
                handleVirtualAccount(manager, response);
                break;
            case "new_account_real":
                // Logs the full raw reply before handling it; no other message type is logged in
                // raw form here.
                Log.d("BinaryApiManager", message);
                handleRealAccount(manager, response);
                break;
            case "new_account_maltainvest":
                handleMaltainvestAccount(manager, response);
                break;
            case "balance":
                handleBalance(manager, response);
                break;
            case "landing_company":
                // The landing_company reply is handled by a static method on the manager itself
                // rather than in this class.
                BinaryApiManager.handleLandingCompany(manager, response);
                break;
            case "payout_currencies":
                handlePayoutCurrencies(manager, response);
                break;
            case "history":
                handleHistory(manager, response);
                break;
            case "active_symbols":
                handleActiveSymbols(manager, response);
                break;
            case "tick":
                handleTickUpdate(manager, response);
                break;
            case "authorize":
                handleAuthorize(manager, response);
                break;
            case "trading_durations":
                handleTradingDurations(manager, response);
                break;
            case "buy":
                handleBuy(manager, response);
                break;
            case "proposal":
                handleProposal(manager, response);
                break;
            case "proposal_open_contract":
                handleProposalOpenContract(manager, response);
                break;
            case "get_settings":
                handleAccountSettings(manager, response);
                break;
            case "verify_email":
                handleVerifyEmail(manager, response);
                break;
            case "profit_table":
                handleProfitTable(manager, response);
                break;
            case "statement":
                handleStatement(manager, response);
                break;
            case "portfolio":
                handlePortfolio(manager, response);
                break;
        }
    }

    /**
     * Calls the residence-list listener with the parsed residences, or with onError on an error
     * reply; with no listener registered the reply is dropped.
     */
    private static void handleResidenceList(BinaryApiManager manager, ApiResponse response) {
        final BinaryApiManager.ResidenceListCallback listener = manager.residenceListener;
        if (listener == null) return;

        if (response.error != null) {
            listener.onError();
        } else {
            listener.onSuccess(((ResidenceListResponse) response.result).residences);
        }
    }

    /**
     * Reports a new virtual account's client id and OAuth token, or the server's error message, to
     * the registered listener; nothing happens without one.
     */
    private static void handleVirtualAccount(BinaryApiManager manager, ApiResponse response) {
        final BinaryApiManager.NewAccountListener listener = manager.virtualAccountListener;
        if (listener == null) return;

        if (response.error != null) {
            listener.onError(response.error.message);
        } else {
            final VirtualAccountResponse newAccount = (VirtualAccountResponse) response.result;
            listener.onSuccess(newAccount.clientId, newAccount.oauthToken);
        }
    }

    private static void handleRealAccount(BinaryApiManager manager, ApiResponse response) {
        final BinaryApiManager.NewAccountListener listener = manager.realAccountListener;
        if (listener == null) return;

        if (response.error != null) {
            listener.onError(response.error.message);
        } else {
            final RealAccountResponse newAccount = (RealAccountResponse) response.result;
            listener.onSuccess(newAccount.clientId, newAccount.oauthToken);
        }
    }

    /**
     * Unlike the virtual and real account handlers, this one still logs the error or the parsed
     * account when no listener is registered.
     */
    private static void handleMaltainvestAccount(BinaryApiManager manager, ApiResponse response) {
        if (response.error != null) {
            final BinaryApiManager.NewAccountListener listener = manager.maltainvestAccountListener;
            if (listener != null) {
                listener.onError(response.error.message);
            }

            Log.d("BinaryApiManager", response.error.toString());
        } else {
            final MaltainvestAccountResponse newAccount = (MaltainvestAccountResponse) response.result;
            BinaryApiManager.NewAccountListener listener = manager.maltainvestAccountListener;
            if (listener != null) {
                listener.onSuccess(newAccount.clientId, newAccount.oauthToken);
            }

            Log.d("BinaryApiManager", newAccount.toString());
        }
    }

    /**
     * Fills the account screen's email and residence fields from get_settings; the listener must
     * be an AccountActivity.SettingsCallback, since the cast below reaches its activity.
     */
    private static void handleAccountSettings(BinaryApiManager manager, ApiResponse response) {
        final BinaryApiManager.AccountSettingsListener listener = manager.accountSettingsListener;
        if (listener == null) return;

        // An error reply is only logged; the listener and the screen are left unchanged.
        if (response.error != null) {
            Log.d("AccountActivity", "Account settings error");
        } else {
            GetSettingsResponse settings = (GetSettingsResponse) response.result;
            AccountActivity activity = ((AccountActivity.SettingsCallback) listener).activity;
            // The fields are shown and filled only while the sign-in button is not visible, so a
            // signed-out screen keeps them hidden.
            if (activity.signInButton.getVisibility() != View.VISIBLE) {
                activity.emailField.setVisibility(View.VISIBLE);
                activity.residenceField.setVisibility(View.VISIBLE);
                activity.emailView.setText(settings.email);
                activity.residenceView.setText(settings.residence);
            }
        }
    }

    /**
     * Writes the balance into the main screen's balance text; an error reply is only logged and
     * the listener is only used as a MainActivity.BalanceListener.
     */
    private static void handleBalance(BinaryApiManager manager, ApiResponse response) {
        if (response.error != null) {
            Log.d("BinaryApiManager", "onMessageBalance. Error: " + response.error.message);
        } else {
            BalanceResponse balanceResponse = (BalanceResponse) response.result;
            BinaryApiManager.BalanceCallback listener = manager.balanceListener;
            if (listener != null) {
                MainActivity activity = ((MainActivity.BalanceListener) listener).activity;
                // Joins the currency symbol and the formatted amount with no separator, for
                // example a symbol of "$" and a formatted amount of "10.00" give "$10.00".
                activity.balanceText.setText(String.format("%s%s",
                        Formats.currencySymbol(balanceResponse.currency),
                        activity.priceFormat.format(balanceResponse.balance)));
            }
        }
    }

    /**
     * Passes the payout currencies to the listener, or calls its onError on an error reply;
     * nothing happens without a listener.
     */
    private static void handlePayoutCurrencies(BinaryApiManager manager, ApiResponse response) {
        BinaryApiManager.PayoutCurrenciesListener listener = manager.payoutCurrenciesListener;
        if (listener == null) return;

        if (response.error != null) {
            listener.onError();
        } else {
            listener.onSuccess(((PayoutCurrenciesResponse) response.result).currencies);
        }
    }

    /**
     * Rebuilds the statement tab from a statement reply; the listener must be a
     * MainActivity.StatementReplyListener.
     */
    private static void handleStatement(BinaryApiManager manager, ApiResponse response) {
        BinaryApiManager.StatementListener listener = manager.statementListener;
        if (listener == null) return;

        if (response.error != null) {
            // On error the existing rows are cleared before the error message is shown, so stale
            // transactions are not left beside it.
            MainActivity activity = ((MainActivity.StatementReplyListener) listener).activity;
            activity.statementItems.clear();
            activity.statementAdapter.notifyDataSetChanged();
            activity.statementLayout.showMessage(activity.getString(R.string.TransactionsList_Error));
        } else {
            StatementResponse data = (StatementResponse) response.result;
            // Converts each server entry into a Transaction in reply order, copying id, action,
            // payout, amount, balance after and long description.
            ArrayList<Transaction> items = new ArrayList<>();
            for (StatementResponse.StatementEntry entry : data.transactions) {
                Transaction transaction = new Transaction();
                transaction.id = entry.transactionId;
                // The server time is in seconds and Date takes milliseconds; multiplying by 1000L
                // keeps the product in long arithmetic, e.g. 1700000000 becomes 1700000000000.
                transaction.date = new Date(entry.transactionTime * 1000L);
                transaction.action = entry.actionType;
                transaction.payout = entry.payout;
                transaction.amount = entry.amount;
                transaction.balance = entry.balanceAfter;
                transaction.description = entry.longcode;
                items.add(transaction);
            }
            // Rows are replaced as a whole, so the statement tab always shows exactly the latest
            // reply; hideStatus runs before the empty check so an empty reply ends with only the
            // empty message.
            MainActivity activity = ((MainActivity.StatementReplyListener) manager.statementListener).activity;
            activity.statementItems.clear();
            activity.statementItems.addAll(items);
            activity.statementAdapter.notifyDataSetChanged();
            activity.statementLayout.hideStatus();
            if (items.size() == 0) {
                activity.statementLayout.showMessage(activity.getString(R.string.Finances_TabStatement_Empty));
            }
        }
    }

    /**
     * Loads the profit table into the portfolio list shown on the main screen; an error reply is
     * ignored entirely.
     */
    private static void handleProfitTable(BinaryApiManager manager, ApiResponse response) {
        if (response.error != null) {
            return;
        }

        ProfitTableResponse data = (ProfitTableResponse) response.result;
        // Sizes the list to the reply, and every entry is marked sold because the profit table
        // lists only closed contracts.
        ArrayList<PurchasedContract> items = new ArrayList<>(data.transactions.size());
        for (ProfitTableResponse.ProfitTransaction transaction : data.transactions) {
            PurchasedContract contract = new PurchasedContract();
            contract.id = transaction.contractId;
            contract.purchaseTime = transaction.purchaseTime;
            contract.payout = transaction.payout;
            contract.purchasePrice = transaction.buyPrice;
            contract.salePrice = transaction.sellPrice;
            contract.sold = true;
            contract.description = transaction.longcode;
            items.add(contract);
        }

        BinaryApiManager.ProfitTableListener listener = manager.profitTableListener;
        if (listener != null) {
            MainActivity activity = ((MainActivity.ProfitListener) listener).activity;
            // A non-empty table replaces the portfolio rows; an empty one shows the empty message
            // but leaves any existing rows in place.
            if (items.size() > 0) {
                activity.portfolioContracts.clear();
                activity.portfolioContracts.addAll(items);
                activity.portfolioAdapter.notifyDataSetChanged();
                activity.profitLayout.hideStatus();
            } else {
                activity.profitLayout.showMessage(activity.getString(R.string.Finances_TabProfitTable_Empty));
            }
        }
    }

    /**
     * Handles a portfolio reply only to update the portfolio tab's status; error replies are
     * ignored and the contracts themselves are not stored.
     */
    private static void handlePortfolio(BinaryApiManager manager, ApiResponse response) {
        if (response.error != null) {
            return;
        }

        PortfolioResponse data = (PortfolioResponse) response.result;
        BinaryApiManager.PortfolioListener listener = manager.portfolioListener;
        if (listener != null) {
            // Only an empty portfolio is reported here. A non-empty one leaves the screen
            // unchanged but for the progress indicator, which ends.
            if (data.contracts.size() == 0) {
                MainActivity activity = ((MainActivity.PortfolioReplyListener) listener).activity;
                activity.portfolioLayout.showMessage(activity.getString(R.string.Finances_TabPortfolio_Empty));
            }
            else ((MainActivity.PortfolioReplyListener) listener).activity.portfolioLayout.hideStatus();
        }
    }

    /**
     * Applies a proposal_open_contract update for one contract; error replies are ignored and all
     * screen work needs a trade listener that is a MainActivity.ContractUpdateListener.
     */
    private static void handleProposalOpenContract(BinaryApiManager manager, ApiResponse response) {
        if (response.error != null) {
            return;
        }

        OpenContractResponse data = (OpenContractResponse) response.result;
        PurchasedContract contract = new PurchasedContract();
        contract.id = data.contractId;
        contract.payout = data.payout;
        contract.type = data.contractType;
        contract.purchaseTime = data.purchaseTime;
        contract.purchasePrice = data.buyPrice;
        contract.salePrice = data.sellPrice;

        // A sold contract moves from the open list to the top of the portfolio list and shows a
        // result popup.
        if (data.isSold) {
            contract.sold = true;

            BinaryApiManager.TradeListener listener = manager.tradeListener;
            if (listener != null) {
                MainActivity activity = ((MainActivity.ContractUpdateListener) listener).activity;
                // Removal goes by contract id, and the fresh object built from the reply is what
                // gets inserted at index 0 of the portfolio list.
                activity.removeOpenContract(contract.id);
                activity.portfolioContracts.add(0, contract);
                activity.portfolioAdapter.notifyDataSetChanged();
                // Win only when the sale price is strictly above the purchase price; equal prices,
                // e.g. 5.0 and 5.0, show the loss text.
                activity.showContractResult(contract.salePrice > contract.purchasePrice
                        ? activity.getString(R.string.ContractResultPopup_Win)
                        : activity.getString(R.string.ContractResultPopup_Loss), contract);
                activity.tradeView.setTradeButtonsEnabled(true);
                // Chart points that marked this trade by id now point at the sold contract, so the
                // chart reflects its sale price and state.
                for (IndicatorSeries.PricePoint point : activity.chartData.points) {
                    PurchasedContract marked = point.trade;
                    if (marked != null && marked.id.equals(contract.id)) {
                        point.trade = contract;
                    }
                }
            }
        } else {
            // An unsold update refreshes only type and payout on the first open contract with the
            // same id; other fields and a missing id leave the list as is.
            BinaryApiManager.TradeListener listener = manager.tradeListener;
            if (listener != null) {
                MainActivity activity = ((MainActivity.ContractUpdateListener) listener).activity;
                for (PurchasedContract open : activity.openContracts) {
                    if (open.id.equals(contract.id)) {
                        open.type = contract.type;
                        open.payout = contract.payout;
                        break;
                    }
                }
                activity.openContractsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a proposal error as an alert, or stores the quoted payout and enables the trade
     * buttons; nothing happens without a proposal callback.
     */
    private static void handleProposal(BinaryApiManager manager, ApiResponse response) {
        BinaryApiManager.ProposalCallback listener = manager.proposalCallback;

        if (listener != null) {
            if (response.error != null) {
                String errorMessage = response.error.message;
                MainActivity activity = ((MainActivity.ProposalReplyListener) listener).activity;
                activity.showAlert(activity.getString(R.string.TradingAlert_Title), errorMessage);
            } else {
                ProposalResponse data = (ProposalResponse) response.result;
                MainActivity activity = ((MainActivity.ProposalReplyListener) listener).activity;
                // currentPayout keeps the latest quote on the activity, and setPayout shows the
                // same value in the trade view.
                activity.currentPayout = data.payout;
                activity.tradeView.setTradeButtonsEnabled(true);
                activity.tradeView.setPayout(data.payout);
            }
        }
    }

    /**
     * Stores trading durations and, if active symbols are already stored, loads the symbols and
     * notifies the asset listener; error replies change nothing.
     */
    private static void handleTradingDurations(BinaryApiManager manager, ApiResponse response) {
        if (response.error == null) {
            manager.tradingDurations = (TradingDurationsResponse) response.result;
            if (manager.activeSymbols != null) {
                // Assets were requested and received before
                manager.loadSymbols();
                if (manager.assetListener != null) {
                    manager.assetListener.loaded();
                }
            }
        }
    }

    /**
     * Stores the active symbols and, only if trading durations are already stored, fills the
     * display-name map, loads the symbols and notifies the asset listener.
     */
    private static void handleActiveSymbols(BinaryApiManager manager, ApiResponse response) {
        if (response.error == null) {
            manager.activeSymbols = (ActiveSymbolsResponse) response.result;
            // When durations arrive second, handleTradingDurations calls loadSymbols without this
            // loop, so display names are filled only on this path.
            if (manager.tradingDurations != null) {
                // Durations were requested and received before
                for (ActiveSymbolsResponse.SymbolInfo info : manager.activeSymbols.symbols) {
                    // Symbols in excludedSymbols are not added to symbolDisplayNames. Only the remaining
                    // symbols get a display-name entry.
                    if (SymbolNames.excludedSymbols.contains(info.symbol)) {
                        continue;
                    }
                    manager.symbolDisplayNames.put(info.symbol, info.displayName);
                }
                // loadSymbols runs after the display names are added, so it sees the filled map on
                // this path.
                manager.loadSymbols();
                if (manager.assetListener != null) {
                    manager.assetListener.loaded();
                }
            }
        }
    }

    /**
     * Replaces the chart's data with a tick history reply; the listener must be a
     * MainActivity.TicksHistoryListener and errors are only logged.
     */
    private static void handleHistory(BinaryApiManager manager, ApiResponse response) {
        if (response.error != null) {
            Log.d("BinaryApiManager", "Failed to get ticks history");
        } else {
            BinaryApiManager.HistoryListener listener = manager.historyListener;
            if (listener != null) {
                // The prices and times arrays are paired by index, so times must be at least as
                // long as prices or the loop below throws.
                double[] prices = response.history.prices;
                int[] times = response.history.times;
                MainActivity activity = ((MainActivity.TicksHistoryListener) listener).activity;
                IndicatorSeries series = activity.chartData;
                // Prices, points and the signal marker are cleared first so the replay rebuilds
                // the series from nothing rather than appending to old data.
                series.prices.clear();
                series.points.clear();
                series.bounds = null;
                // Each pair goes through onPrice, the same path live ticks take, so derived points
                // are built the same way; one redraw follows the whole replay.
                for (int i = 0; i < prices.length; i++) {
                    activity.chartData.onPrice(new PriceQuote(prices[i], times[i]));
                }
                activity.tradeView.getChartView().redraw();
            }
        }
    }

    /**
     * On error, logs and passes the server message to the auth callback; on success, builds an
     * AccountProfile for the callback and then starts the account data requests.
     */
    private static void handleAuthorize(BinaryApiManager manager, ApiResponse response) {
        if (response.error != null) {
            Log.d("BinaryApiManager", "Failed to authorize: " + response.error.message);
            BinaryApiManager.AuthCallback listener = manager.authCallback;
            if (listener != null) {
                listener.onError(response.error.message);
            }
        } else {
            AuthorizeResponse authorizeResponse = (AuthorizeResponse) response.result;
            // Each profile field holds the authorize field of the same name, and tags the
            // upgradeable landing companies.
            AccountProfile profile = new AccountProfile();
            profile.email = authorizeResponse.email;
            profile.currency = authorizeResponse.currency;
            profile.balance = authorizeResponse.balance;
            profile.loginId = authorizeResponse.loginId;
            profile.fullName = authorizeResponse.fullName;
            profile.country = authorizeResponse.country;
            profile.tags = authorizeResponse.upgradeableLandingCompanies;

            // The callback receives the profile before any follow-up request is sent on the
            // socket.
            BinaryApiManager.AuthCallback listener = manager.authCallback;
            if (listener != null) {
                listener.onSuccess(profile);
            }

            // Subscribe to balance updates and request portfolio data
            manager.webSocket.send(String.format("{\"balance\": 1, \"subscribe\": %s}", 1));
            // The balance subscription makes later balance replies arrive without further
            // requests, each handled by handleBalance; the portfolio reply goes to
            // handlePortfolio.
            manager.webSocket.send("{\"portfolio\": 1}");
            // The profit table and statement replies come back through handleProfitTable and
            // handleStatement.
            manager.requestProfitTable();
            manager.requestStatement();
        }
    }

    /**
     * On error shows the purchase error; on success creates an open contract from the buy reply.
     * Both need a trade listener that is a MainActivity.ContractUpdateListener.
     */
    private static void handleBuy(BinaryApiManager manager, ApiResponse response) {
        if (response.error != null) {
            BinaryApiManager.TradeListener listener = manager.tradeListener;
            if (listener != null) {
                String errorMessage = response.error.message;
                MainActivity activity = ((MainActivity.ContractUpdateListener) listener).activity;
                activity.showPurchaseError(errorMessage);
            }
        } else {
            BinaryApiManager.TradeListener listener = manager.tradeListener;
            if (listener != null) {
                // Only id, long description, buy price and purchase time come from the buy reply;
                // type and payout are later copied in by the unsold branch of
                // handleProposalOpenContract.
                BuyResponse data = (BuyResponse) response.result;
                PurchasedContract contract = new PurchasedContract();
                contract.id = data.contractId;
                contract.description = data.longcode;
                contract.purchasePrice = data.buyPrice;
                contract.purchaseTime = data.purchaseTime;
                MainActivity activity = ((MainActivity.ContractUpdateListener) listener).activity;
                // The contract is added both to the chart's open trades and to the activity's
                // open-contract list.
                activity.chartData.openTrades.add(contract);
                activity.addOpenContract(contract);
            }
        }
    }

    /**
     * Handles one live tick: feeds the chart, ages and renews the signal marker, settles demo
     * contracts and redraws.
     */
    private static void handleTickUpdate(BinaryApiManager manager, ApiResponse response) {
        // An error, such as a closed market, carries no tick.
        if (response.error != null) return;
        TickResponse data = (TickResponse) response.result;

        // A tick for a symbol other than the last one requested gets a forget request with its
        // stream id, so that stream is dropped and the tick is not shown.
        if (!data.symbol.equals(manager.lastTicksSymbol)) {
            manager.webSocket.send(String.format("{\"forget\": \"%s\"}", data.tickId));
        } else {
            BinaryApiManager.TickListener listener = manager.tickListener;
            if (listener == null) return;

            String symbol = data.symbol;
            double quote = data.quote;
            int epoch = data.epoch;
            MainActivity activity = ((MainActivity.TickReplyListener) listener).activity;
            // A tick is also dropped when the screen's current asset differs from its symbol.
            if (!symbol.equals(activity.currentAsset.name)) return;

            activity.chartData.onPrice(new PriceQuote(quote, epoch));
            IndicatorSeries series = activity.chartData;
            // The marker is the one set from an indicator direction below; it is aged here before
            // a new one may be created.
            IndicatorSeries.Bounds marker = series.bounds;
            // The marker is decremented once per tick after it is created. It starts at 10, so it
            // is cleared on the 11th tick, when its step reaches -1.
            if (marker != null && --marker.step < 0) {
                series.bounds = null;
                // Non-premium users lose the signals after a number of them has been shown
                if (!activity.isPremium() && !MainActivity.isWithinFreeTrial(activity)) {
                    // The counter rises each time a marker expires for a user who is neither
                    // premium nor in the free trial; reaching the configured count resets it and
                    // locks signals.
                    if (++activity.signalsShownCount >= activity.getResources()
                            .getInteger(R.integer.LockSignalsNonPremiumAfterSignalsCount)) {
                        activity.signalsShownCount = 0;
                        // The current time in whole seconds since the epoch is saved under the
                        // preference key shown.
                        activity.appPreferences.prefs().edit().putLong("k3", System.currentTimeMillis() / 1000L)
                                .apply();
                        activity.tradeView.getButtonSignals().setVisibility(View.GONE);
                        // Clearing indicatorStates makes the selection lookup below find nothing,
                        // so the marker and signal source are cleared on this same tick.
                        activity.indicatorStates.clear();
                        if (activity.signalsPanel.getVisibility() == View.VISIBLE
                                || activity.signalDetailsPanel.getVisibility() == View.VISIBLE) {
                            MainActivity.hideSignalPanels(activity);
                        }
                    }
                }
            }

            // Without an active account, open contracts are demo trades settled locally
            if (activity.accounts.findAccount() == null && activity.openContracts.size() > 0) {
                // Iterates a snapshot so the list being walked stays fixed while settled contracts
                // are removed with removeOpenContract.
                ArrayList<PurchasedContract> contracts = new ArrayList<>(activity.openContracts);
                for (int i = 0; i < contracts.size(); i++) {
                    PurchasedContract contract = contracts.get(i);
                    // Scans the chart for the entry tick: the first point whose time equals the
                    // purchase time or one second after it; the loop breaks at that point whether
                    // or not it settles.
                    int pointCount = activity.chartData.size();
                    int j = 0;
                    while (j < pointCount) {
                        PriceQuote entryTick = activity.chartData.getPoint(j).tick;
                        long tickTime = entryTick.timestamp;
                        long purchaseTime = contract.purchaseTime;
                        if (tickTime != purchaseTime && tickTime != purchaseTime + 1L) {
                            j++;
                            continue;
                        }
                        // Settles once more than duration points follow the entry, e.g. entry at
                        // index 95 with duration 5 needs at least 101 points, since 95 + 5 < 100
                        // fails but 95 + 5 < 101 holds.
                        if (j + contract.duration < pointCount) {
                            PriceQuote lastTick = activity.chartData.getLast().tick;
                            contract.sold = true;
                            // CALL wins when the latest price is above the entry price and PUT
                            // when it is below; equal prices or any other type count as a loss.
                            boolean won = (contract.type.equals("CALL") && lastTick.value > entryTick.value)
                                    || (contract.type.equals("PUT") && lastTick.value < entryTick.value);
                            if (!won) {
                                activity.getString(R.string.DemoAccount);
                                activity.showContractResult(activity.getString(R.string.ContractResultPopup_Loss),
                                        contract);
                                activity.consecutiveDemoWins = 0;
                            } else {
                                // Only a win changes the balance, which rises by the full payout,
                                // e.g. 100.0 plus a payout of 1.95 gives 101.95, and the new
                                // balance is shown and saved.
                                double payout = contract.payout;
                                activity.demoBalance = activity.demoBalance + payout;
                                contract.salePrice = payout;
                                activity.balanceText.setText(String.format("%s%s",
                                        Formats.currencySymbol(activity.currency),
                                        activity.priceFormat.format(activity.demoBalance)));
                                activity.appPreferences.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                                        .putFloat("demo_balance", (float) activity.demoBalance).apply();
                                activity.getString(R.string.DemoAccount);
                                activity.showContractResult(activity.getString(R.string.ContractResultPopup_Win),
                                        contract);
                                activity.consecutiveDemoWins++;
                            }
                            // The settled contract leaves the open list and goes to the top of the
                            // portfolio list, as sold contracts do in handleProposalOpenContract.
                            activity.removeOpenContract(contract.id);
                            activity.portfolioContracts.add(0, contract);
                            activity.portfolioAdapter.notifyDataSetChanged();
                            activity.profitLayout.hideStatus();
                            // A local sell transaction is added to the top of the statement, with
                            // the current time and the balance after settling; its amount is the
                            // sale price.
                            Transaction transaction = new Transaction();
                            transaction.id = activity.appPreferences.nextId();
                            transaction.date = new Date();
                            transaction.action = "sell";
                            transaction.balance = activity.demoBalance;
                            transaction.amount = contract.salePrice;
                            transaction.payout = contract.payout;
                            transaction.description = contract.description;
                            activity.statementItems.add(0, transaction);
                            activity.statementAdapter.notifyDataSetChanged();
                            activity.statementLayout.hideStatus();
                            activity.tradeView.setTradeButtonsEnabled(true);

                            // The whole portfolio list, not only the new contract, is written as
                            // one JSON array, so the saved copy mirrors the list in memory.
                            JSONArray contractsJson = new JSONArray();
                            for (PurchasedContract item : activity.portfolioContracts) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("id", item.id);
                                    object.put("purchase_time", item.purchaseTime);
                                    object.put("purchase_price", item.purchasePrice);
                                    object.put("payout", item.payout);
                                    object.put("sale_price", item.salePrice);
                                    object.put("type", item.type);
                                    object.put("duration", item.duration);
                                    object.put("description", item.description);
                                } catch (JSONException e) {}
                                contractsJson.put(object);
                            }
                            // Saved under demo_profit_table in the private prefs file; the
                            // statement follows under demo_statement.
                            activity.appPreferences.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                                    .putString("demo_profit_table", contractsJson.toString()).apply();

                            // Dates are stored as epoch milliseconds from Date.getTime.
                            JSONArray transactionsJson = new JSONArray();
                            for (Transaction item : activity.statementItems) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("date", item.date.getTime());
                                    object.put("id", item.id);
                                    object.put("action", item.action);
                                    object.put("payout", item.payout);
                                    object.put("amount", item.amount);
                                    object.put("balance", item.balance);
                                    object.put("description", item.description);
                                } catch (JSONException e) {}
                                transactionsJson.put(object);
                            }
                            activity.appPreferences.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                                    .putString("demo_statement", transactionsJson.toString()).apply();
                        }
                        // Stops at the first entry tick found, so each contract is checked against
                        // one entry tick per update.
                        break;
                    }
                }
            }

            // A selected indicator for this symbol decides the signal list and the chart's period
            // label; with none, the marker and signal source are cleared.
            MainActivity.IndicatorState selection = activity.indicatorStates.get(symbol);
            if (selection != null) {
                SignalsAdapter signalsAdapter;
                // The label picks both the signals list searched and the period text drawn on the
                // chart, e.g. "15m" gives the 15-minute list and "15 mins".
                switch (selection.label) {
                    case "1h":
                        signalsAdapter = activity.signals1HourAdapter;
                        activity.chartData.periodLabel = "1 hour";
                        break;
                    case "10m":
                        signalsAdapter = activity.signals10MinsAdapter;
                        activity.chartData.periodLabel = "10 mins";
                        break;
                    case "15m":
                        signalsAdapter = activity.signals15MinsAdapter;
                        activity.chartData.periodLabel = "15 mins";
                        break;
                    case "30m":
                        signalsAdapter = activity.signals30MinsAdapter;
                        activity.chartData.periodLabel = "30 mins";
                        break;
                    // Any timeframe not listed falls back to the 5-minute signals.
                    default:
                        signalsAdapter = activity.signals5MinsAdapter;
                        activity.chartData.periodLabel = "5 mins";
                        break;
                }

                // Finds the first signal for this symbol whose id matches the selected indicator's
                // id.
                SignalInfo signal = null;
                for (SignalInfo info : signalsAdapter.signals) {
                    if (info.assetTitle.equals(symbol) && selection.indicator.getId() == info.signalId) {
                        signal = info;
                        break;
                    }
                }
                // The chart's source is set even when nothing matches, which clears it to null.
                activity.chartData.source = signal;
                // With no matching signal the selection is removed and the signals button hidden,
                // but the marker check below still uses the selection on this tick.
                if (signal == null) {
                    activity.indicatorStates.remove(symbol);
                    activity.tradeView.getButtonSignals().setVisibility(View.GONE);
                }
                IndicatorSeries currentSeries = activity.chartData;
                // A new marker is made only when none exists, so a live marker runs its full count
                // before another direction can replace it.
                if (currentSeries.bounds == null) {
                    int direction = selection.indicator.evaluate(currentSeries.prices);
                    if (direction != 0) {
                        // A nonzero direction makes a marker at this tick's epoch with a count of
                        // 10; a direction of 0 leaves no marker.
                        activity.chartData.bounds = new IndicatorSeries.Bounds(epoch, direction, 10);
                    }
                }
            } else {
                // No selection means nothing to draw, so both the marker and the signal source are
                // removed.
                IndicatorSeries currentSeries = activity.chartData;
                currentSeries.bounds = null;
                currentSeries.source = null;
            }
            // Runs for every tick that reaches this point, so the chart shows the new price and
            // any marker change at once.
            activity.tradeView.getChartView().redraw();
        }
    }

    /**
     * Reports email verification: errors go to the listener, status 1 moves the create-account
     * screen to code entry, and any other status is reported as an error.
     */
    private static void handleVerifyEmail(BinaryApiManager manager, ApiResponse response) {
        if (response.error != null) {
            BinaryApiManager.VerifyEmailCallback listener = manager.verifyEmailListener;
            if (listener != null) {
                listener.onError(response.error.message);
            }
        } else {
            VerifyEmailResponse data = (VerifyEmailResponse) response.result;
            BinaryApiManager.VerifyEmailCallback listener = manager.verifyEmailListener;
            if (listener != null) {
                // The listener must be a VerificationCallback to reach its activity.
                if (data.status == 1) {
                    CreateAccountActivity activity = ((VerificationCallback) listener).activity;
                    activity.hideProgress();
                    activity.emailLayout.setVisibility(View.GONE);
                    activity.codeLayout.setVisibility(View.VISIBLE);
                    // The residence list is requested from the same socket, and its reply is
                    // handled by handleResidenceList.
                    activity.binaryApiManager.webSocket.send("{\"residence_list\": 1}");
                } else {
                    // A success reply with any status other than 1 is treated as a failure with
                    // this fixed message.
                    listener.onError("Could not send verification code");
                }
            }
        }
    }
}
