/*
 * Runs one WebSocket connection to the trading API and sends its JSON requests. connect opens the
 * socket at API_URL with appId filled in. The nested ApiCallback then sets the connected and
 * connecting flags, starts a PingThread that sends a ping each minute, parses every incoming
 * message into an ApiResponse and posts it to the main thread as a ResponseTask, and reports
 * connection changes to listener on the main thread. The request methods send on webSocket
 * directly, so connect must have run first. loadSymbols needs activeSymbols and tradingDurations
 * to be set, and requestActiveSymbols clears both before asking for them again.
 */
package app.api.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.UpgradeAccountActivity;
import com.ralladex.android.views.AccountFieldsView;
import com.ralladex.bonustradesimulator.R;

import app.api.ApiResponse;
import app.api.CallContractType;
import app.api.TickDurationUnit;
import app.api.message.ActiveSymbolsResponse;
import app.api.message.LandingCompanyResponse;
import app.api.message.ResidenceListResponse;
import app.api.message.TradingDurationsResponse;

import app.ui.actions.FieldsLayoutListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BinaryApiManager {
    
    /**
     * A format string whose single %s takes the app id; the binary.api.url system property
     * replaces the default when it is set.
     */
    public static String API_URL = System.getProperty("binary.api.url", "wss://ws.binaryws.com/websockets/v3?app_id=%s");
    public int appId;
    /**
     * One OkHttpClient creates the socket on each connect.
     */
    public OkHttpClient client = new OkHttpClient();
    /**
     * The current socket, which connect stores and onOpen stores again; the request methods,
     * disconnect and PingThread all send on whatever it holds at that moment.
     */
    public WebSocket webSocket;
    
    /**
     * A new thread is made on each open and interrupted on failure or disconnect.
     */
    public PingThread pingThread;
    /**
     * The same listener instance is passed to every socket this manager opens, so its callbacks
     * must tell sockets apart where that matters.
     */
    public ApiCallback callback = new ApiCallback();
    /**
     * onConnecting and onDisconnected are called on the caller's thread, while onConnected and
     * onConnectionFailed are posted to the main thread.
     */
    public ConnectionListener listener;
    /**
     * connecting is true from connect until onOpen or onFailure, and connected from onOpen until a
     * failure or disconnect; OkHttp's threads write them and the caller's thread reads them.
     */
    public boolean connected = false;
    public boolean connecting = false;
    public boolean demo;
    /**
     * When set, each parsed response that carries an error also has its raw text sent to this URL.
     */
    public String errorReportingUrl;
    
    /**
     * requestActiveSymbols sets both of these to null, and loadSymbols dereferences both.
     */
    public ActiveSymbolsResponse activeSymbols;
    public TradingDurationsResponse tradingDurations;
    /**
     * Rebuilt from scratch by each loadSymbols call.
     */
    public ArrayList<TradeSymbol> symbols = new ArrayList<>();
    
    public String lastRequest;
    public Map<String, String> symbolDisplayNames = new HashMap<>();
    
    
    /**
     * The id is substituted into API_URL on every connect, not at construction.
     */
    public BinaryApiManager(int appId) {
        this.appId = appId;
    }

    public interface ConnectionListener {

        void onDisconnected();
        void onConnecting();
        void onConnected();
        void onConnectionFailed();
    }

    public interface ResidenceListCallback {

        void onError();

        void onSuccess(ArrayList<ResidenceListResponse.Residence> list);

    }

    /**
     * Sends a ping at once and then every 60 seconds on the current webSocket. An interrupt that
     * lands during a send is seen at the next sleep, which then throws at once, so at most one
     * more ping goes out.
     */
    public class PingThread extends Thread {
        
        @Override
        public void run() {
            String message = "{\"ping\": 1}";
            while(true) {
                webSocket.send(message);
                try {
                    sleep(60 * 1000);
                }
                catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
    
    /**
     * Receives OkHttp's socket events on OkHttp's threads and hands anything meant for the UI to
     * the main looper.
     */
    public class ApiCallback extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            connecting = false;
            connected = true;
            // The socket can open before connect() has stored it, and the ping thread sends on it.
            webSocket = socket;
            // Each open gets a fresh thread, because a thread that has finished cannot be started
            // again.
            pingThread = new PingThread();
            pingThread.start();

            // Posting to the main looper moves the listener call off OkHttp's thread, and the null
            // check runs when the runnable does.
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    if (listener != null)
                        listener.onConnected();
                }
            };
            handler.post(runnable);
        }
        
        @Override
        public void onFailure(WebSocket socket, Throwable error, Response response) {
            // OkHttp calls this when a connect fails or a socket breaks; onClosing also calls it,
            // with a null error and a null response.
            Log.d("BinaryApiManager", "onFailure");
            connected = false;
            connecting = false;
            // pingThread is still null if the very first connect fails, so the interrupt is
            // skipped.
            if (pingThread != null)
                pingThread.interrupt();
            
            Handler handler = new Handler(Looper.getMainLooper());
            // ConnectionFailedRunnable checks listener when it runs, not now, so a listener removed in the
            // meantime is not called.
            Runnable runnable = new ConnectionFailedRunnable(BinaryApiManager.this);
            handler.post(runnable);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // The server closes the socket, which is closed in turn. For the live one, as after a
            // failure, the next connect opens a new one; a socket this app closed itself has its
            // flags cleared already.
            socket.close(1000, null);
            // The identity check means a closing from a socket replaced by a later connect does
            // not clear the flags of the live one.
            if (socket == webSocket && connected)
                onFailure(socket, null, null);
        }

        /**
         * Text that is not valid JSON is logged and dropped; every parsed response is passed to
         * the main thread together with its raw text.
         */
        @Override
        public void onMessage(WebSocket socket, String text) {
            ApiResponse response;
            try {
                response = new ApiResponse(text);
            }
            catch (JSONException e) {
                Log.d("BinaryApiManager", "onMessage: " + e.getMessage());
                return;
            }
            // Reporting an error does not stop the dispatch below: the error response is still
            // posted as a ResponseTask.
            if (response.error != null && errorReportingUrl != null)
                new ErrorReporter().execute(errorReportingUrl, text);
            new Handler(Looper.getMainLooper()).post(new ResponseTask(BinaryApiManager.this, response, text));
        }
    }

    public TickCallback tickCallback;

    public interface TickCallback {

    }

    /**
     * Does nothing while connected or connecting, so calling it again opens at most one socket.
     * listener.onConnecting runs on the caller's thread before the socket is requested.
     */
    public void connect() {
        if (connected || connecting)
            return;
        connecting = true;
        
        if (listener != null)
            listener.onConnecting();
        
        Request.Builder builder = new Request.Builder();
        String url = String.format(API_URL, appId);
        builder.url(url);
        Request request = builder.build();
        // newWebSocket returns at once; the result arrives later through onOpen or onFailure on
        // callback.
        webSocket = client.newWebSocket(request, callback);
    }
    
    /**
     * Stops the pings, closes with the normal code 1000, and clears both flags before telling
     * listener on the caller's thread. Because connected is then false, onClosing does not treat
     * the server's close of this socket as a failure. webSocket must already be set, so connect
     * must have been called before.
     */
    public void disconnect() {
        if (pingThread != null)
            pingThread.interrupt();
        webSocket.close(1000, "Bye!");
        this.connecting = false;
        this.connected = false;
        if (listener != null)
            listener.onDisconnected();
    }

    public ResidenceListCallback symbolListener;
    /**
     * Sends two requests: the brief active symbol list for basic products, then the trading
     * durations. It sets both cached responses to null first, so loadSymbols has to wait until
     * both are set again.
     */
    public void requestActiveSymbols() {
        activeSymbols = null;
        tradingDurations = null;
        webSocket.send(String.format("{\"active_symbols\": \"brief\", \"product_type\": \"basic\"}"));
        JSONObject request = new JSONObject();
        try {
            request.put("trading_durations", 1);
        }
        catch (JSONException e) {
        }
        webSocket.send(request.toString());
    }

    /**
     * Builds symbols in three passes: it copies the active symbols that are not in
     * SymbolNames.excludedSymbols, takes tick limits for rise_fall from the trading durations, and
     * then drops every symbol left without a tick duration. Both cached responses must be
     * non-null.
     */
    public final void loadSymbols() {
        symbols.clear();
        for (ActiveSymbolsResponse.SymbolInfo symbolInfo : activeSymbols.symbols) {
            if (SymbolNames.excludedSymbols.contains(symbolInfo.symbol))
                continue;
            TradeSymbol symbol = new TradeSymbol(symbolInfo.symbol, symbolInfo.displayName, 0, 0);
            // exchangeOpen starts as whether the exchange is open.
            symbol.exchangeOpen = symbolInfo.exchangeOpen;
            symbols.add(symbol);
        }

        // For example, a market that lists R_10 and has a rise_fall entry whose ticks duration
        // runs from min 1 to max 10 sets hasRiseFall, hasTickDuration, minTicks 1 and maxTicks 10
        // on R_10. If R_10 sits only under markets with other trade types, it is removed below.
        for (TradingDurationsResponse.MarketGroup marketGroup : tradingDurations.marketGroups) {
            for (TradingDurationsResponse.Market market : marketGroup.markets) {
                for (TradingDurationsResponse.SymbolRef symbolRef : market.symbols) {
                    // Only the first loaded symbol with a matching name is updated. Duplicates
                    // keep hasTickDuration false and are removed below.
                    for (TradeSymbol symbol : symbols) {
                        if (symbolRef.name.equals(symbol.name)) {
                            for (TradingDurationsResponse.TradeDurations durations : market.tradeDurations) {
                                // When several rise_fall entries or ticks durations match, or a
                                // symbol appears in more than one market, the last match writes
                                // minTicks and maxTicks.
                                if (durations.tradeType.name.equals("rise_fall")) {
                                    symbol.hasRiseFall = true;
                                    for (TradingDurationsResponse.Duration duration : durations.durations) {
                                        if (duration.name.equals("ticks")) {
                                            symbol.hasTickDuration = true;
                                            symbol.minTicks = duration.min;
                                            symbol.maxTicks = duration.max;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Remove invalid symbols
        Iterator<TradeSymbol> it = symbols.iterator();
        // Symbols with rise_fall but no ticks duration are removed too, since only hasTickDuration is
        // tested.
        while (it.hasNext()) {
            if (!it.next().hasTickDuration)
                it.remove();
        }
    }

    /**
     * A linear search by exact name that logs each name it checks; it returns null when nothing
     * matches, which includes every call made before loadSymbols has run.
     */
    public TradeSymbol getSymbolByName(String name) {
        Log.d("BinaryApiManager", "getSymbolByName: " + name);
        for (TradeSymbol symbol : symbols) {
            Log.d("BinaryApiManager", "S:"+symbol.name);
            if (symbol.name.equals(name)) {
                return symbol;
            }
        }
        return null;
    }

    /**
     * Asks for a stake-based CALL quote with a duration counted in ticks. For example, ("R_10",
     * "USD", 10.0, 5) sends amount 10.0, basis stake, currency USD, symbol R_10 and duration 5.
     * contract_type and duration_unit are put as objects, so what gets sent for them is whatever
     * JSONObject makes of those objects.
     */
    public void requestProposal(String symbol, String currency, double price, int ticks) {
        CallContractType contractType = new CallContractType("CALL");
        TickDurationUnit durationUnit = new TickDurationUnit("t");
        JSONObject request = new JSONObject();
        try {
            request.put("proposal", 1);
            request.put("amount", price);
            request.put("basis", "stake");
            request.put("contract_type", contractType);
            request.put("currency", currency);
            request.put("symbol", symbol);
            request.put("duration", ticks);
            request.put("duration_unit", durationUnit);
        }
        catch (JSONException e) {

        }
        webSocket.send(request.toString());
    }

    /**
     * JSONObject.quote adds the surrounding quotes and escapes the token, so a token that contains
     * quotes or backslashes still gives valid JSON.
     */
    public void authorize(String token) {
        webSocket.send("{\"authorize\": "+JSONObject.quote(token)+"}");
    }

    public ResidenceListCallback residenceListener;

    public interface ResidenceListener {

    }

    public RegulationListener regulationListener;

    public interface RegulationListener {

    }

    public AccountSettingsListener accountSettingsListener;

    public interface AccountSettingsListener {

    }

    public AuthCallback authCallback;

    public interface AuthCallback  {

        void onError(String error);

        void onSuccess(AccountProfile profile);
    }

    public BalanceCallback balanceListener;

    public interface BalanceCallback {

    }

    public AccountListener accountListener;

    public interface AccountListener {

    }

    public NewAccountListener virtualAccountListener;
    public NewAccountListener realAccountListener;
    public NewAccountListener maltainvestAccountListener;
    public interface NewAccountListener {

        void onError(String error);
        void onSuccess(String clientId, String token);

    }

    public PurchaseListener purchaseListener;
    public interface PurchaseListener {

    }

    public PriceListener priceListener;
    public interface PriceListener {

    }

    public LandingListener landingListener;
    public interface LandingListener {

    }

    public UpgradeCallback upgradeCallback;

    public interface UpgradeCallback {

    }

    public StatementListener statementListener;
    public interface StatementListener {

    }

    public PayoutCurrenciesListener payoutCurrenciesListener;
    public interface PayoutCurrenciesListener {

        void onSuccess(ArrayList<String> purchased);

        void onError();
    }

    public TradeListener tradeListener;
    public interface TradeListener {

    }

    public AssetListCallback assetListener;
    public interface AssetListCallback {

        void loaded();
    }

    public ProfitTableListener profitTableListener;
    public interface ProfitTableListener {

    }

    public PortfolioListener portfolioListener;
    public interface PortfolioListener {

    }

    public ProposalCallback proposalCallback;
    public interface ProposalCallback {

    }

    public HistoryListener historyListener;
    public interface HistoryListener {

    }

    public TickListener tickListener;
    public interface TickListener {

    }

    public VerifyEmailCallback verifyEmailListener;
    public interface VerifyEmailCallback {

        void onError(String message);
    }

    /**
     * The format puts 1 into the description field, so the text sent is {"profit_table": 1,
     * "description": 1}.
     */
    public void requestProfitTable() {
        webSocket.send(String.format("{\"profit_table\": 1, \"description\": %s}", 1));
    }

    /**
     * Asks for up to 50 statement entries, each with its description.
     */
    public void requestStatement() {
        JSONObject request = new JSONObject();
        try {
            request.put("statement", 1);
            request.put("limit", 50);
            request.put("description", 1);
        }
        catch (JSONException e) {
        }
        webSocket.send(request.toString());
    }

    /**
     * Overwritten on each requestTicksHistory call, so it holds only the symbol of the newest
     * request.
     */
    public String lastTicksSymbol;

    /**
     * Asks for the last count ticks up to now and subscribes to later ones. For ("R_50", 100) the
     * text sent is {"ticks_history": "R_50", "end": "latest", "count": 100, "subscribe": 1}. The
     * symbol goes in between quotes without escaping, so it must contain no quote or backslash.
     */
    public void requestTicksHistory(String symbol, int count) {
        lastTicksSymbol = symbol;
        webSocket.send(String.format("{\"ticks_history\": \"%s\", \"end\": \"latest\", \"count\": %s, \"subscribe\": 1}", symbol, count));
    }

    /**
     * On success, response.result must be a LandingCompanyResponse and upgradeCallback an
     * UpgradeAccountActivity.LandingCompanyCallback, or the casts throw ClassCastException. Without an
     * upgradeCallback the result is dropped.
     */
    public static void handleLandingCompany(final BinaryApiManager manager, ApiResponse response) {
        // In the error branch the activity's progress bar is hidden and the server's message is
        // shown in an alert; the fields and currencies are left as they were.
        if (response.error != null) {
            Log.d("BinaryApiManager", response.error.toString());
            if (manager.upgradeCallback != null) {
                UpgradeAccountActivity.LandingCompanyCallback callback = (UpgradeAccountActivity.LandingCompanyCallback) manager.upgradeCallback;
                callback.activity.progressBar.setVisibility(View.GONE);
                callback.activity.showAlert("Error", response.error.message);
            }
        }
        else {

            // The cast runs before upgradeCallback is checked, so a result of the wrong type
            // throws even when no callback is set.
            LandingCompanyResponse companyResponse = (LandingCompanyResponse) response.result;
            if (manager.upgradeCallback != null) {
                UpgradeAccountActivity.LandingCompanyCallback callback = (UpgradeAccountActivity.LandingCompanyCallback) manager.upgradeCallback;
                callback.activity.progressBar.setVisibility(View.GONE);
                callback.activity.accountFields.setVisibility(View.VISIBLE);
                Set<String> fields = callback.activity.accountFields.getFields();
                fields.clear();
                // The gaming company shortcode takes priority. Currencies and requirements come from
                // the financial company, or from the gaming company where there is none.
                LandingCompanyResponse.CompanyInfo company = companyResponse.financialCompany != null ? companyResponse.financialCompany : companyResponse.gamingCompany;
                if (companyResponse.gamingCompany != null) {
                    callback.activity.regulation = companyResponse.gamingCompany.shortcode;
                }
                else {
                    callback.activity.regulation = companyResponse.financialCompany.shortcode;
                }
                // address_postcode is always requested, whatever the signup list says; adding it
                // again below changes nothing, because fields is a Set.
                fields.add("address_postcode");
                // Only the maltainvest regulation adds these seven extra fields, the risk
                // disclaimer among them.
                if(callback.activity.regulation.equals("maltainvest")){
                    fields.add("education_level");
                    fields.add("estimated_worth");
                    fields.add("employment_industry");
                    fields.add("occupation");
                    fields.add("net_income");
                    fields.add("income_source");
                    fields.add("risk_disclaimer");
                }

                // The choices in currencyAdapter are replaced by the legalAllowedCurrencies of the
                // company picked above.
                callback.activity.currencyAdapter.clear();
                callback.activity.currencyAdapter.addAll(company.legalAllowedCurrencies);
                // Only the sixteen names in the switch are copied from the signup requirements;
                // any other requirement gets no field.
                for (String field : company.requirements.signup) {
                    switch (field) {
                        case "first_name":
                            fields.add("first_name");
                            break;
                        case "last_name":
                            fields.add("last_name");
                            break;
                        case "address_line_1":
                            fields.add("address_line_1");
                            break;
                        case "address_city":
                            fields.add("address_city");
                            break;
                        case "address_postcode":
                            fields.add("address_postcode");
                            break;
                        case "phone":
                            fields.add("phone");
                            break;
                        case "date_of_birth":
                            fields.add("date_of_birth");
                            break;
                        case "salutation":
                            fields.add("salutation");
                            break;
                        case "place_of_birth":
                            fields.add( "place_of_birth");
                            break;
                        case "citizen":
                            fields.add("citizen");
                            break;
                        case "residence":
                            fields.add("residence");
                            break;
                        case "tax_residence":
                            fields.add("tax_residence");
                            break;
                        case "tax_identification_number":
                            fields.add("tax_identification_number");
                            break;
                        case "account_opening_reason":
                            fields.add("account_opening_reason");
                            break;
                        case "secret_question":
                            fields.add("secret_question");
                            break;
                        case "secret_answer":
                            fields.add("secret_answer");
                            break;
                    }
                }
                // currency is always added, so its field is shown for every regulation.
                fields.add("currency");

                // Show only the views of the required fields
                AccountFieldsView view = callback.activity.accountFields;
                // Each field view is visible only if its name is in view.fields.
                view.fieldSalutation.setVisibility(view.fields.contains("salutation") ? View.VISIBLE : View.GONE);
                view.fieldFirstName.setVisibility(view.fields.contains("first_name") ? View.VISIBLE : View.GONE);
                view.fieldLastName.setVisibility(view.fields.contains("last_name") ? View.VISIBLE : View.GONE);
                view.fieldDateOfBirth.setVisibility(view.fields.contains("date_of_birth") ? View.VISIBLE : View.GONE);
                view.fieldPlaceOfBirth.setVisibility(view.fields.contains("place_of_birth") ? View.VISIBLE : View.GONE);
                view.fieldResidence.setVisibility(view.fields.contains("residence") ? View.VISIBLE : View.GONE);
                view.fieldCitizen.setVisibility(view.fields.contains("citizen") ? View.VISIBLE : View.GONE);
                view.fieldTaxResidence.setVisibility(view.fields.contains("tax_residence") ? View.VISIBLE : View.GONE);
                view.fieldPhone.setVisibility(view.fields.contains("phone") ? View.VISIBLE : View.GONE);
                view.fieldAddressCity.setVisibility(view.fields.contains("address_city") ? View.VISIBLE : View.GONE);
                view.fieldAddressLine1.setVisibility(view.fields.contains("address_line_1") ? View.VISIBLE : View.GONE);
                view.fieldAddressPostcode.setVisibility(view.fields.contains("address_postcode") ? View.VISIBLE : View.GONE);
                view.fieldAccountOpeningReason.setVisibility(view.fields.contains("account_opening_reason") ? View.VISIBLE : View.GONE);
                view.fieldTaxIdentificationNumber.setVisibility(view.fields.contains("tax_identification_number") ? View.VISIBLE : View.GONE);
                view.fieldSecretQuestion.setVisibility(view.fields.contains("secret_question") ? View.VISIBLE : View.GONE);
                view.fieldSecretAnswer.setVisibility(view.fields.contains("secret_answer") ? View.VISIBLE : View.GONE);
                view.fieldEducationLevel.setVisibility(view.fields.contains("education_level") ? View.VISIBLE : View.GONE);
                view.fieldEstimatedWorth.setVisibility(view.fields.contains("estimated_worth") ? View.VISIBLE : View.GONE);
                view.fieldEmploymentIndustry.setVisibility(view.fields.contains("employment_industry") ? View.VISIBLE : View.GONE);
                view.fieldOccupation.setVisibility(view.fields.contains("occupation") ? View.VISIBLE : View.GONE);
                view.fieldNetIncome.setVisibility(view.fields.contains("net_income") ? View.VISIBLE : View.GONE);
                view.fieldIncomeSource.setVisibility(view.fields.contains("income_source") ? View.VISIBLE : View.GONE);
                view.fieldCurrency.setVisibility(view.fields.contains("currency") ? View.VISIBLE : View.GONE);
                view.fieldRiskDisclaimer.setVisibility(view.fields.contains("risk_disclaimer") ? View.VISIBLE : View.GONE);
                // Every child of linearLayout, including any that none of the named fields above
                // cover, is tagged with whether it is visible at this moment.
                for (int i = 0; i < view.linearLayout.getChildCount(); i++) {
                    View child = view.linearLayout.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        child.setTag(R.id.FieldViewEnabled, Boolean.TRUE);
                    }
                    else {
                        child.setTag(R.id.FieldViewEnabled, Boolean.FALSE);
                    }
                }
                view.linearLayout.addOnLayoutChangeListener(new FieldsLayoutListener(view));

                // The residence list request goes out last, and it is sent on the activity's own
                // apiClient socket rather than on manager.webSocket.
                callback.activity.apiClient.webSocket.send("{\"residence_list\": 1}");
            }
        }
    }
}
