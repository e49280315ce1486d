/*
 * Runs the main trading screen: a chart with stake, duration and buy controls, and finance,
 * signal, alert and news sections switched by a bottom bar. A linked account trades through the
 * BinaryApiManager socket, whose replies reach inner listener classes that write straight into
 * this activity's fields and views; without one, demo mode keeps balance, contracts and statement
 * in preferences. onCreate builds views and sets every socket listener, onStart connects billing,
 * onResume connects the socket and starts threads, and onPause and onStop save counters and tear
 * down. Two background threads poll signals or news and count down to a rating prompt. Billing
 * decides premium, which hides ads.
 */
package com.ralladex.android.apps.bonustrade.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alerts.Alert;
import app.alerts.AlertAdapter;
import app.alerts.AlertStore;
import app.alerts.AlertsTask;
import app.alerts.AlertsUpdater;
import app.api.dispatch.AccountInfo;
import app.api.dispatch.AccountList;
import app.api.dispatch.BinaryApiManager;
import app.api.dispatch.AccountProfile;
import app.api.dispatch.PurchasedContract;
import app.api.dispatch.TradeSymbol;
import app.api.dispatch.Transaction;
import app.candle.pattern.BollingerStrategy;
import app.candle.pattern.BollingerSurfStrategy;
import app.candle.pattern.BollingerTideStrategy;
import app.candle.pattern.BollingerWaveStrategy;
import app.candle.pattern.BoomerangStrategy;
import app.candle.pattern.DynamoDashDetector;
import app.candle.pattern.DynamoStrategy;
import app.candle.pattern.EclipseBurstDetector;
import app.candle.pattern.EclipseDetector;
import app.candle.pattern.EclipseFlareDetector;
import app.candle.pattern.JavelinDetector;
import app.candle.pattern.JavelinJetDetector;
import app.candle.pattern.MagnumPopDetector;
import app.candle.pattern.MagnumZapDetector;
import app.candle.pattern.MamaEmaDetector;
import app.candle.pattern.MamaSmaDetector;
import app.candle.pattern.MammothHopDetector;
import app.candle.pattern.MammothRunDetector;
import app.candle.pattern.MomentumDetector;
import app.candle.pattern.MomentumMaxDetector;
import app.candle.pattern.MomentumRideDetector;
import app.candle.pattern.MomentumSwoopStrategy;
import app.candle.pattern.SampleStrategy;
import app.candle.pattern.Strategy;
import app.config.AppConfig;
import app.config.AppConfigTask;
import app.dialog.NoAssetsDialog;
import app.dialog.PremiumDialog;
import app.dialog.RealMoneyAccountDialog;
import app.dialog.RiskWarningDialog;
import app.dialog.SelectAccountDialog;
import app.dialog.SelectSymbolDialog;
import app.dialog.TechnicalIndicatorsDialog;
import app.http.task.HttpCallback;
import app.http.task.HttpRequest;
import app.http.task.HttpResponse;
import app.http.task.HttpTask;
import app.signal.info.SignalInfo;
import app.signal.info.NewsItem;
import app.trade.adapters.ContractsAdapter;
import app.trade.adapters.FeedsAdapter;
import app.trade.adapters.NewsAdapter;
import app.trade.adapters.SignalsAdapter;
import app.trade.adapters.TransactionsAdapter;
import app.trading.core.AppPrefs;
import app.trading.core.BillingConnection;
import app.trading.core.BillingManager;
import app.trading.core.Formats;
import app.trading.core.IndicatorSeries;
import app.trading.core.NetworkMonitor;
import app.trading.core.UsageReporter;
import app.trading.core.UsageTimer;
import app.ui.actions.BaseActivity;
import app.ui.actions.MainDialogListener;
import app.ui.actions.MainOpenFullAppListener;
import app.ui.actions.MainActivityHolder;
import app.ui.actions.SignalsMenuListener;
import app.ui.actions.SymbolSelectListener;
import app.ui.actions.TechnicalIndicatorsListener;

import com.ralladex.android.views.BottomNavigationView;
import com.ralladex.android.views.CalloutsView;
import com.ralladex.android.views.RecyclerLayout;
import com.ralladex.android.views.SlimKeyboardView;
import com.ralladex.android.views.TradeView;
import com.ralladex.bonustradesimulator.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener classes below are non-static inner classes that read and write this activity's
 * fields directly, so the activity is the one shared state for socket replies, keypads, dialogs
 * and the background threads. The static helpers near the end take the activity as a parameter so
 * that code outside the class can drive the same state.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    //region Constants

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code for the activity started when no usage id is stored yet; onActivityResult
     * matches on it before storing the returned or a random id.
     */
    private static final int REQUEST_UID = 202;
    /**
     * Seconds added to the rating countdown each time it reaches zero while a contract is still
     * open, so the prompt waits for open contracts to settle. For example, a count that drops to 0
     * with one open contract becomes 20.
     */
    private static final int COUNTDOWN_RENEWAL_SECONDS = 20;

    /**
     * Static table shared by every instance in the process, mapping the ids 1 to 23 to one
     * strategy object each, so all activity instances use the same strategy objects.
     */
    public static final Map<Integer, Strategy> INDICATORS = new HashMap<>();

    static {
        // Keys run without gaps from 1 to 23, one put per strategy; a new strategy needs the next
        // unused key.
        INDICATORS.put(1, new BoomerangStrategy());
        INDICATORS.put(2, new SampleStrategy());
        INDICATORS.put(3, new JavelinDetector());
        INDICATORS.put(4, new JavelinJetDetector());
        INDICATORS.put(5, new DynamoStrategy());
        INDICATORS.put(6, new DynamoDashDetector());
        INDICATORS.put(7, new EclipseDetector());
        INDICATORS.put(8, new EclipseBurstDetector());
        INDICATORS.put(9, new EclipseFlareDetector());
        INDICATORS.put(10, new MamaSmaDetector());
        INDICATORS.put(11, new MagnumPopDetector());
        INDICATORS.put(12, new MagnumZapDetector());
        INDICATORS.put(13, new MamaEmaDetector());
        INDICATORS.put(14, new MammothHopDetector());
        INDICATORS.put(15, new MammothRunDetector());
        INDICATORS.put(16, new BollingerStrategy());
        INDICATORS.put(17, new BollingerSurfStrategy());
        INDICATORS.put(18, new BollingerTideStrategy());
        INDICATORS.put(19, new BollingerWaveStrategy());
        INDICATORS.put(20, new MomentumDetector());
        INDICATORS.put(21, new MomentumMaxDetector());
        INDICATORS.put(22, new MomentumRideDetector());
        INDICATORS.put(23, new MomentumSwoopStrategy());
    }

    //endregion

    //region Member fields

    public Thread notifierThread;
    /**
     * Rating countdown thread, created by startCountdown and interrupted by saveCountdown. The
     * seconds it counts live in dialogCountdownSeconds rather than in the thread, so a new thread
     * continues where an interrupted one stopped.
     */
    public CountdownThread countdownThread;

    /**
     * Remote configuration created in onCreate and refreshed by an AppConfigTask on every resume;
     * onResume reads its minSupportedApk to decide whether to connect at all.
     */
    public AppConfig appConfig;
    /**
     * Only one of these two is created in onCreate, chosen by hasOwnBilling(); isPremium, onStart
     * and onStop go by which one is non-null, so the other stays null for the activity's whole
     * life.
     */
    public BillingConnection billingServiceConnection;
    public BillingManager billingStateManager;
    public NetworkMonitor connectivityMonitor;
    public BinaryApiManager binaryApiClient;
    public UsageTimer sessionTimer;

    /**
     * Set once the switch-to-real-money banner has appeared and never cleared in this class, so
     * the banner shows at most once per activity instance.
     */
    public boolean switchBannerShown;
    public boolean premiumDialogShown = false;

    /**
     * Colours read from theme attributes in onCreate, falling back to green, red, green and white
     * when the theme lacks an attribute; showContractResult picks the win or the loss pair.
     */
    public int contractWinColor;
    public int contractLossColor;
    public int contractValueWinColor;
    public int contractValueLossColor;
    /**
     * Resource id of the window background applied when the splash ends, or -1 when the theme
     * attribute is missing, in which case the window keeps its current background.
     */
    public int windowBackgroundResId;

    public AlertDialog alertDialog;

    //endregion

    //region UI

    public Toolbar toolbar;
    public ImageView avatarView;
    public TextView stateText;
    public TextView accountText;
    public TextView balanceText;

    public BottomNavigationView bottomNavigation;

    public TradeView tradeView;
    public View sectionTrade;
    public TabLayout tradesTabs;
    public RecyclerLayout portfolioLayout;
    public RecyclerLayout profitLayout;
    public RecyclerLayout statementLayout;
    public CalloutsView calloutsView;

    public View sectionFinances;
    public View sectionAlerts;

    public View contractResultHolder;
    public TextView contractResultTitle;
    public TextView contractResultRef;
    public TextView contractResultPurchasePrice;
    public TextView contractResultSellPrice;
    public TextView contractResultValueTitle;
    public TextView contractResultValue;
    public View newDealButton;

    public View sectionSignals;
    public RecyclerLayout signals5MinsLayout;
    public RecyclerLayout signals10MinsLayout;
    public RecyclerLayout signals15MinsLayout;
    public RecyclerLayout signals30MinsLayout;
    public RecyclerLayout signals1HourLayout;

    public View signalsPanel;
    public View signalDetailsPanel;

    public View sectionNews;
    public RecyclerLayout newsLayout;
    public RecyclerView newsFeedsView;

    public SlimKeyboardView slimKeyboard;

    public View switchToRealMoneyBanner;

    //endregion

    //region Adapters

    public final Map<String, IndicatorState> indicatorStates = new HashMap<>();

    /**
     * One adapter per signal interval. loadSignals clears and refills each one's signals list from
     * the matching array of one response, and SignalsTabListener decides which of their layouts is
     * visible.
     */
    public final SignalsAdapter signals5MinsAdapter = new SignalsAdapter("5m");
    public final SignalsAdapter signals10MinsAdapter = new SignalsAdapter("10m");
    public final SignalsAdapter signals15MinsAdapter = new SignalsAdapter("15m");
    public final SignalsAdapter signals30MinsAdapter = new SignalsAdapter("30m");
    public final SignalsAdapter signals1HourAdapter = new SignalsAdapter("1h");

    public final FeedsAdapter newsFeedsAdapter = new FeedsAdapter();
    public final NewsAdapter newsAdapter = new NewsAdapter();
    /**
     * News items grouped by channel title; cleared and rebuilt on every news response and used to
     * pick the list shown for the selected feed.
     */
    public final Map<String, ArrayList<NewsItem>> newsByChannel = new HashMap<>();

    /**
     * The adapter below wraps this very list, so updates are made by changing the list and calling
     * notifyDataSetChanged; replacing the list object would leave the adapter showing the old one.
     */
    public final ArrayList<PurchasedContract> portfolioContracts = new ArrayList<>();
    public final ContractsAdapter portfolioAdapter = new ContractsAdapter(portfolioContracts);

    /**
     * Contracts bought but not yet settled. removeOpenContract drops them by id, and the countdown
     * thread keeps renewing while this list is not empty.
     */
    public final ArrayList<PurchasedContract> openContracts = new ArrayList<>();
    public final ContractsAdapter openContractsAdapter = new ContractsAdapter(openContracts);

    /**
     * Statement rows shown by statementAdapter, which holds this same list; in demo mode they are
     * filled once from the saved "demo_statement" JSON in onCreate.
     */
    public final ArrayList<Transaction> statementItems = new ArrayList<>();
    public final TransactionsAdapter statementAdapter = new TransactionsAdapter(statementItems);

    /**
     * Series handed to the chart view in onCreate; each demo trade is also appended to its
     * openTrades.
     */
    public final IndicatorSeries chartData = new IndicatorSeries();

    //endregion

    //region Account and trade state

    public AccountList accounts;
    /**
     * Preferences wrapper created first in onCreate, before any code reads saved state; several
     * keys are also read directly from its context's "prefs" file rather than through its methods.
     */
    public AppPrefs appPreferences;
    public TradeSymbol currentAsset;
    /**
     * Balance used only when no account is linked; loaded in onCreate, lowered by each demo stake
     * and written back as a float under "demo_balance".
     */
    public double demoBalance;
    /**
     * Payout of the latest proposal, copied into each demo contract at the moment of purchase.
     */
    public double currentPayout;
    /**
     * Starts as USD for demo mode. Authorization replaces it with the account's currency, which
     * can be empty, and an empty value stops AssetListListener from requesting a proposal.
     */
    public String currency = "USD";
    /**
     * Seconds left before the rating prompt. Saved on pause and on connection failure; zero or
     * less makes startCountdown do nothing, so a finished countdown does not start again.
     */
    public int dialogCountdownSeconds;
    /**
     * Counts trades, signal openings and feed changes since the last interstitial attempt;
     * maybeShowInterstitialAd resets it once it reaches 5.
     */
    public int tradesSinceAd;
    /**
     * Compared with a resource threshold when New Deal is pressed without accounts, and reset to
     * zero when the switch banner appears.
     */
    public int consecutiveDemoWins;
    /**
     * Created only by PremiumListener when ads are allowed, so it stays null for premium users or
     * short usage; maybeShowInterstitialAd then returns after resetting its counter.
     */
    public InterstitialAd interstitialAd;

    //endregion

    //region Alerts and listeners

    public AlertStore appAlertsManager;
    /**
     * Its alerts field is pointed at the store's visibleAlerts in onCreate, so adapter and store
     * share one list.
     */
    public final AlertAdapter alertsAdapter = new AlertAdapter(new AlertsListener());

    /**
     * Two fixed decimals with at least one integer digit: 5 becomes 5.00 and 1234.5 becomes
     * 1234.50; the decimal separator follows the default locale.
     */
    public final DecimalFormat priceFormat = new DecimalFormat("#0.00");

    public int signalsShownCount = 0;

    /**
     * Kept in a field so the same instance added to the content view in onCreate can later be
     * removed by updateCallouts once every callout is accepted.
     */
    public LayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    //endregion

    //region Public behavior methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything is wired here in one pass: theme colours, views, adapters, the socket client
        // and its listeners, saved demo state, callouts, billing, the splash timer and the usage
        // id. The socket is not connected here; onResume connects it, after all of
        // binaryApiClient's listener fields have been set below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Each index passed to getColor or getResourceId below is a position in this attribute
        // array, so reordering the array changes which field receives which value.
        TypedArray typedArray = obtainStyledAttributes(
                new int[]{
                        R.attr.contractResultTitleWinTextColor,
                        R.attr.contractResultTitleLostTextColor,
                        R.attr.contractResultValueWinTextColor,
                        R.attr.contractResultValueLostTextColor,
                        R.attr.windowBackgroundNoSplash
                }
        );

        contractWinColor = typedArray.getColor(0, Color.GREEN);
        contractLossColor = typedArray.getColor(1, Color.RED);
        contractValueWinColor = typedArray.getColor(2, Color.GREEN);
        contractValueLossColor = typedArray.getColor(3, Color.WHITE);

        windowBackgroundResId = typedArray.getResourceId(4, -1);

        // Recycled right after the last read; the array must not be touched after this point.
        typedArray.recycle();

        appPreferences = new AppPrefs(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sectionTrade = findViewById(R.id.SectionTrade);
        sectionFinances = findViewById(R.id.SectionFinances);
        sectionAlerts = findViewById(R.id.SectionAlerts);
        sectionNews = findViewById(R.id.SectionNews);
        sectionSignals = findViewById(R.id.SectionSignals);
        // The signals section is the only signals panel the layout holds.
        signalsPanel = signalDetailsPanel = sectionSignals;

        // Select the 10-minute signals tab.
        ((TabLayout) findViewById(R.id.SectionSignalsTabs)).getTabAt(1).select();

        // The tab was selected above before this listener is added, so creating the activity loads
        // no signals through it; loading starts when a tab is chosen or the signals section opens.
        TabLayout signalsTabs = findViewById(R.id.SectionSignalsTabs);
        SignalsTabListener signalsTabListener = new SignalsTabListener();

        // Register the tab listener unless it is already registered.
        signalsTabs.addOnTabSelectedListener(signalsTabListener);

        signals5MinsLayout = findViewById(R.id.SectionSignalsRecyclerLayout5Mins);
        signals10MinsLayout = findViewById(R.id.SectionSignalsRecyclerLayout10Mins);
        signals15MinsLayout = findViewById(R.id.SectionSignalsRecyclerLayout15Mins);
        signals30MinsLayout = findViewById(R.id.SectionSignalsRecyclerLayout30Mins);
        signals1HourLayout = findViewById(R.id.SectionSignalsRecyclerLayout1Hour);

        // Every interval gets the same setup: its adapter, fixed size, a vertical linear layout
        // and a section title from resources.
        signals5MinsLayout.getRecyclerView().setAdapter(signals5MinsAdapter);
        signals5MinsLayout.getRecyclerView().setHasFixedSize(true);
        signals5MinsLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        signals5MinsAdapter.sectionTitle = getString(R.string.SectionSignals_SignalsTitle5Mins);

        signals10MinsLayout.getRecyclerView().setAdapter(signals10MinsAdapter);
        signals10MinsLayout.getRecyclerView().setHasFixedSize(true);
        signals10MinsLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        signals10MinsAdapter.sectionTitle = getString(R.string.SectionSignals_SignalsTitle10Mins);

        signals15MinsLayout.getRecyclerView().setAdapter(signals15MinsAdapter);
        signals15MinsLayout.getRecyclerView().setHasFixedSize(true);
        signals15MinsLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        signals15MinsAdapter.sectionTitle = getString(R.string.SectionSignals_SignalsTitle15Mins);

        signals30MinsLayout.getRecyclerView().setAdapter(signals30MinsAdapter);
        signals30MinsLayout.getRecyclerView().setHasFixedSize(true);
        signals30MinsLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        signals30MinsAdapter.sectionTitle = getString(R.string.SectionSignals_SignalsTitle30Mins);

        signals1HourLayout.getRecyclerView().setAdapter(signals1HourAdapter);
        signals1HourLayout.getRecyclerView().setHasFixedSize(true);
        signals1HourLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        signals1HourAdapter.sectionTitle = getString(R.string.SectionSignals_SignalsTitle1Hour);

        // Each adapter gets its own listener instance, all bound to this activity.
        signals5MinsAdapter.selectListener = new SignalsItemListener();
        signals10MinsAdapter.selectListener = new SignalsItemListener();
        signals15MinsAdapter.selectListener = new SignalsItemListener();
        signals30MinsAdapter.selectListener = new SignalsItemListener();
        signals1HourAdapter.selectListener = new SignalsItemListener();

        newsFeedsView = findViewById(R.id.SectionNewsRecyclerViewFeeds);
        newsFeedsView.setAdapter(newsFeedsAdapter);
        newsFeedsView.setHasFixedSize(true);
        // Feeds scroll sideways with FeedsSpacing pixels between items, above the vertical news
        // list that follows.
        newsFeedsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        newsFeedsView.addItemDecoration(new FeedsAdapter.ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.FeedsSpacing)));

        newsLayout = findViewById(R.id.SectionNewsRecyclerLayoutNews);
        newsLayout.getRecyclerView().setAdapter(newsAdapter);
        newsLayout.getRecyclerView().setHasFixedSize(true);
        newsLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        newsLayout.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        newsFeedsAdapter.selectListener = new FeedSelectCallback();

        tradeView = findViewById(R.id.trade_view);

        switchToRealMoneyBanner = findViewById(R.id.bannerSwitchToRealMoney);

        stateText = findViewById(R.id.state);
        accountText = findViewById(R.id.account);
        balanceText = findViewById(R.id.balance);
        avatarView = findViewById(R.id.avatar);

        slimKeyboard = findViewById(R.id.slim_keyboard);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        contractResultHolder = findViewById(R.id.contractResultHolder);
        contractResultTitle = findViewById(R.id.contractResultTitle);
        contractResultRef = findViewById(R.id.contractResultRef);
        contractResultPurchasePrice = findViewById(R.id.contractResultPurchasePrice);
        contractResultSellPrice = findViewById(R.id.contractResultSellPrice);
        contractResultValueTitle = findViewById(R.id.contractResultValueTitle);
        contractResultValue = findViewById(R.id.contractResultValue);
        newDealButton = findViewById(R.id.buttonNewDeal);

        tradesTabs = findViewById(R.id.trades_tabs);
        portfolioLayout = findViewById(R.id.tab_content_portfolio);
        profitLayout = findViewById(R.id.tab_content_profit);
        statementLayout = findViewById(R.id.tab_content_statement);

        calloutsView = findViewById(R.id.calloutsView);

        // portfolioLayout is bound to openContractsAdapter and profitLayout to portfolioAdapter,
        // despite the field names; keep this pairing in mind when changing either list.
        RecyclerView recyclerView = portfolioLayout.getRecyclerView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(openContractsAdapter);

        recyclerView = profitLayout.getRecyclerView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(portfolioAdapter);

        recyclerView = statementLayout.getRecyclerView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(statementAdapter);

        RecyclerView appAlertsRecyclerView = findViewById(R.id.recyclerViewAppAlerts);
        appAlertsRecyclerView.setHasFixedSize(true);
        appAlertsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appAlertsRecyclerView.setAdapter(alertsAdapter);

        // The configuration must exist before the socket client, since its binaryAppId is passed
        // to the client's constructor.
        appConfig = new AppConfig(this, new AppConfigListener());

        // Every socket reply reaches the activity through one of the listener objects set below,
        // each an inner class that updates views and fields directly.
        binaryApiClient = new BinaryApiManager(appConfig.binaryAppId);
        binaryApiClient.historyListener = new TicksHistoryListener();
        binaryApiClient.statementListener = new StatementReplyListener();
        binaryApiClient.tickListener = new TickReplyListener();
        binaryApiClient.balanceListener = new BalanceListener();
        binaryApiClient.listener = new ConnectionStateListener();
        binaryApiClient.authCallback = new AuthorizationListener();
        binaryApiClient.portfolioListener = new PortfolioReplyListener();
        binaryApiClient.profitTableListener = new ProfitListener();
        binaryApiClient.assetListener = new AssetListListener();
        binaryApiClient.payoutCurrenciesListener = new CurrencyErrorListener();
        binaryApiClient.proposalCallback = new ProposalReplyListener();
        binaryApiClient.tradeListener = new ContractUpdateListener();
        binaryApiClient.errorReportingUrl = getString(R.string.BinaryApiErrorResponseReportingUrl);

        // These views, and the two banner buttons below, route to onClick, which switches on the
        // view id.
        avatarView.setOnClickListener(this);
        accountText.setOnClickListener(this);
        newDealButton.setOnClickListener(this);

        findViewById(R.id.buttonCloseSwitchToRealMoney).setOnClickListener(this);
        findViewById(R.id.buttonSwitchToRealMoney).setOnClickListener(this);

        tradeView.setListener(new TradeViewListener());

        connectivityMonitor = new NetworkMonitor(this, new NetworkListener());

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavListener());

        PortfolioTabListener portfolioTabListener = new PortfolioTabListener();

        // Register the tab listener unless it is already registered.
        tradesTabs.addOnTabSelectedListener(portfolioTabListener);

        sessionTimer = new UsageTimer(this, new SessionTimerListener());

        // The last saved symbol, null on a first launch; AssetListListener replaces it once the
        // server's asset list arrives.
        currentAsset = appPreferences.loadCurrentSymbol();

        appAlertsManager = new AlertStore(this, new AlertsCallback());

        alertsAdapter.alerts = appAlertsManager.visibleAlerts;

        sectionTrade.setVisibility(View.VISIBLE);

        portfolioLayout.setVisibility(View.VISIBLE);
        // The portfolio tab starts visible with its empty message; addOpenContract hides that
        // status when a contract is added.
        portfolioLayout.showMessage(getString(R.string.Finances_TabPortfolio_Empty));

        tradeView.getChartView().setChartData(chartData);

        if (currentAsset != null) {
            tradeView.setSymbolDisplayName(currentAsset.displayName);
        }

        // The chart's extras switch is restored here and saved under the same "display_extras" key
        // in onPause.
        tradeView.getChartView().setDisplayExtras(appPreferences.prefs().getBoolean("display_extras", false));

        updateAlertsBadge();

        // Remaining countdown seconds come from the "prefs" file; without a saved value the
        // QuestionExperienceInitialCountdownSeconds resource is used.
        dialogCountdownSeconds = appPreferences.context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getInt("dialog_question_experience_countdown_seconds",
                        appPreferences.context.getResources().getInteger(R.integer.QuestionExperienceInitialCountdownSeconds));

        accounts = appPreferences.loadAccounts();

        // No linked account means demo mode: balance, profit table and statement are rebuilt from
        // preferences here instead of being requested from the server.
        if (accounts.findAccount() == null) {
            demoBalance = appPreferences.getDemoBalance();
            balanceText.setText(String.format("%s%s", Formats.currencySymbol(currency), priceFormat.format(demoBalance)));

            portfolioContracts.addAll(appPreferences.loadDemoProfitTable());
            portfolioAdapter.notifyDataSetChanged();

            if (portfolioContracts.size() == 0) {
                profitLayout.showMessage(getString(R.string.Finances_TabProfitTable_Empty));
            }

            ArrayList<Transaction> demoStatement = new ArrayList<>();
            // The statement is stored as a JSON array string, and the default "[]" yields an empty
            // list on a first launch.
            String statementJson = appPreferences.context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                    .getString("demo_statement", "[]");

            // A parse error ends the loop, but transactions parsed before it are kept, because
            // they are added after the catch.
            try {
                JSONArray statementArray = new JSONArray(statementJson);
                int length = statementArray.length();

                for (int i = 0; i < length; i++) {
                    demoStatement.add(new Transaction(statementArray.getJSONObject(i)));
                }
            } catch (JSONException ex) {
                // IGNORE ERROR.
            }

            statementItems.addAll(demoStatement);
            statementAdapter.notifyDataSetChanged();

            if (statementItems.size() == 0) {
                statementLayout.showMessage(getString(R.string.Finances_TabStatement_Empty));
            }

            // Demo trades are priced in USD, matching the initial value of the currency field.
            tradeView.setCurrency("USD");
        }

        // The callouts overlay is shown while any of the four tutorial steps is unaccepted;
        // updateCallouts aims it at the first unaccepted step.
        if (!appPreferences.isAssetsCalloutAccepted()
                || !appPreferences.isStakeCalloutAccepted()
                || !appPreferences.isDurationCalloutAccepted()
                || !appPreferences.isTradeCalloutAccepted()) {
            calloutsView.setVisibility(View.VISIBLE);
            calloutsView.setListener(new CalloutListener());

            // Hotpoints are taken from view bounds, which are only final after layout, so each
            // relayout of the content recomputes them.
            findViewById(R.id.content).addOnLayoutChangeListener(layoutChangeListener);

            updateCallouts();
        }

        // The billing object made here is connected or bound in onStart and released in onStop.
        if (hasOwnBilling()) {
            billingStateManager = new BillingManager(this, new PremiumListener());
        } else {
            billingServiceConnection = new BillingConnection(new BillingListener());
        }

        final View splash = findViewById(R.id.splashScreenNotice);
        final View content = findViewById(R.id.content);

        // The splash fades in over one second, and four seconds after this point the content
        // replaces it whatever has loaded by then.
        splash.animate()
                .alpha(1.0f)
                .setDuration(1000L)
                .start();

        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.setVisibility(View.VISIBLE);
                splash.setVisibility(View.GONE);

                // -1 marks a missing windowBackgroundNoSplash attribute, in which case the window
                // keeps its current background.
                if (windowBackgroundResId != -1) {
                    getWindow().setBackgroundDrawableResource(windowBackgroundResId);
                }
            }
        }, 4000L);

        // An id already stored under "uid" is reused; otherwise another activity is asked for one
        // and onActivityResult stores what comes back.
        String uid = getSharedPreferences("uid", Context.MODE_PRIVATE).getString("uid", null);

        if (uid != null) {
            UsageReporter.init(this, uid);
        } else {
            Intent intent = new Intent(getString(R.string.UidActivityIntentAction));

            // If no activity handles the intent the error is swallowed, and UsageReporter is then
            // not initialised during this run.
            try {
                startActivityForResult(intent, REQUEST_UID);
            } catch (RuntimeException ex) {
                // IGNORE ERROR.
            }
        }
    }

    /**
     * The menu comes from R.menu.main; onPrepareOptionsMenu then hides its premium item for
     * premium users.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    /**
     * Saves the rating countdown, the chart extras switch and the account list, and stops the
     * session timer and refresh thread; the socket stays open until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveCountdown();

        appPreferences.prefs().edit().putBoolean("display_extras", tradeView.getChartView().displayExtras).apply();

        sessionTimer.stop();

        appPreferences.saveAccounts(accounts);

        // Interrupting ends TabRefreshThread's loop; the field keeps the stopped thread until
        // onResume replaces it.
        if (notifierThread != null) {
            notifierThread.interrupt();
        }
    }

    /**
     * Runs again after invalidateOptionsMenu, which PremiumListener calls once the purchase state
     * is known, so the premium item follows isPremium.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_premium);
        item.setVisible(!isPremium());

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reloads accounts, since AccountActivity may have changed them, then connects the socket,
     * fetches alerts and configuration, and starts the usage timer thread and a fresh refresh
     * thread.
     */
    @Override
    public void onResume() {
        super.onResume();

        accounts = appPreferences.loadAccounts();

        // Connecting depends on the configuration's minSupportedApk; above 12 neither the network
        // monitor nor the socket is started here.
        if (appConfig.minSupportedApk <= 12) {
            connectivityMonitor.setListening(true);
            binaryApiClient.connect();
        }

        // The alerts request carries the app's package id and the device language as query
        // parameters.
        String url = String.format("%s?app_id=%s&lang=%s",
                getString(R.string.AppAlertsUrl),
                "com.ralladex.bonustradesimulator", Locale.getDefault().getLanguage());

        new AlertsTask(new AlertsUpdater(appAlertsManager)).execute(new String[]{url});

        // The resume time in seconds and the stored total are the starting point onStop uses to
        // add this session's length.
        appAlertsManager.resumedAtSecs = (int) (System.currentTimeMillis() / 1000L);
        appAlertsManager.usageSecs = appAlertsManager.getPreferences().getLong("duration_seconds", 0L);

        new AppConfigTask(appConfig).execute(appConfig.context.getString(R.string.AppConfigUrl));

        sessionTimer.timerThread = sessionTimer.new UsageTickThread();
        sessionTimer.timerThread.start();

        UsageReporter.sendReport(false);

        // An earlier refresh thread is stopped first, so only one polling loop runs at a time.
        if (notifierThread != null) {
            notifierThread.interrupt();
        }

        notifierThread = new TabRefreshThread();
        notifierThread.start();
    }

    /**
     * Connects the billing path chosen in onCreate. The service path binds to BillingStateService
     * by explicit component name inside the app's own package.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (billingStateManager != null) {
            billingStateManager.connect();
        }

        if (billingServiceConnection != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.ralladex.bonustradesimulator",
                    "com.ralladex.android.apps.bonustrade.BillingStateService"));

            // A failed bind means premium cannot be confirmed, so connectionReady is cleared and
            // isPremium reports false.
            if (!bindService(intent, billingServiceConnection.serviceConnection, Context.BIND_AUTO_CREATE)) {
                billingServiceConnection.connectionReady = false;
            }
        }
    }

    /**
     * Undoes onResume and onStart: stops listening, closes the socket, disables trading, adds this
     * session to the usage total and releases billing.
     */
    @Override
    public void onStop() {
        super.onStop();

        connectivityMonitor.setListening(false);
        binaryApiClient.disconnect();
        tradeView.setTradeButtonsEnabled(false);

        // Accumulate the time spent in the app since the last resume.
        appAlertsManager.usageSecs = (int) (System.currentTimeMillis() / 1000L)
                - appAlertsManager.resumedAtSecs + appAlertsManager.usageSecs;
        // Worked example: resumed at 1000 s and stopped at 1600 s with 300 s stored gives 900 s,
        // which is written under "duration_seconds".
        appAlertsManager.getPreferences().edit()
                .putLong("duration_seconds", appAlertsManager.usageSecs)
                .apply();

        sessionTimer.stop();

        if (billingStateManager != null) {
            billingStateManager.disconnect();
        }

        if (billingServiceConnection != null) {
            unbindService(billingServiceConnection.serviceConnection);
        }
    }

    /**
     * With own billing the purchase flag decides; otherwise premium follows whether the billing
     * service connection is ready. Only meaningful after onCreate has created the billing object
     * for the chosen path.
     */
    public final boolean isPremium() {
        return hasOwnBilling()
                ? billingStateManager.premiumPurchased
                : billingServiceConnection.connectionReady;
    }

    /**
     * With ads disabled by resource or a premium user the call ends without touching the counter,
     * and below five nothing happens. At five the counter returns to 0 before the ad is checked,
     * so even a missing ad starts a new count of five.
     */
    public final void maybeShowInterstitialAd() {
        if (!getResources().getBoolean(R.bool.AdsEnabled)) return;
        if (isPremium()) return;

        if (tradesSinceAd < 5) return;

        boolean loading = false;

        tradesSinceAd = 0;

        if (interstitialAd == null) return;

        // Check whether the interstitial ad has finished loading.
        boolean loaded = interstitialAd.isLoaded();

        // A loaded ad is shown at once; one neither loaded nor loading gets a new request, which a
        // later call can show.
        if (loaded) {
            interstitialAd.show();
        } else {
            // Check whether the interstitial ad is still loading.
            loading = interstitialAd.isLoading();

            if (!loading) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Fades the banner out, then hides it and restores full alpha, so the view is not left
     * transparent for the next time it is shown.
     */
    public final void hideSwitchBanner() {
        switchToRealMoneyBanner.animate()
                .alpha(0.0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        switchToRealMoneyBanner.setAlpha(1.0f);
                        switchToRealMoneyBanner.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Only a sale price strictly above the purchase price counts as a win; equal prices show as a
     * loss. The value shown is the absolute difference: bought at 10 and sold at 19.5 gives 9.50
     * as a win, sold at 0 gives 10.00 as a loss.
     */
    public final void showContractResult(String assetName, PurchasedContract contract) {
        String currencySymbol = Formats.currencySymbol(currency);

        contractResultTitle.setText(assetName);

        if (contract.salePrice > contract.purchasePrice) {
            contractResultTitle.setTextColor(contractWinColor);
            contractResultValueTitle.setText(R.string.ContractResult_Win);
            contractResultValue.setTextColor(contractValueWinColor);
        } else {
            contractResultTitle.setTextColor(contractLossColor);
            contractResultValueTitle.setText(R.string.ContractResult_Loss);
            contractResultValue.setTextColor(contractValueLossColor);
        }

        contractResultRef.setText(String.format("Ref: %s", contract.id));
        contractResultPurchasePrice.setText(String.format("%s%s", currencySymbol, priceFormat.format(contract.purchasePrice)));
        contractResultSellPrice.setText(String.format("%s%s", currencySymbol, priceFormat.format(contract.salePrice)));
        contractResultValue.setText(String.format("%s%s", currencySymbol, priceFormat.format(Math.abs(contract.salePrice - contract.purchasePrice))));

        contractResultHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Trading is re-enabled so the user can try the purchase again.
     */
    public final void showPurchaseError(String message) {
        tradeView.setTradeButtonsEnabled(true);

        showAlert(getString(R.string.AlertContractPurchaseFailed_Title), message);
    }

    /**
     * Appends to the list shared with openContractsAdapter and clears the portfolio tab's empty or
     * progress status.
     */
    public final void addOpenContract(PurchasedContract contract) {
        openContracts.add(contract);
        openContractsAdapter.notifyDataSetChanged();

        portfolioLayout.hideStatus();
    }

    /**
     * Removes every contract with the given id through the iterator, which allows removal during
     * the walk, and shows the empty message once none remain.
     */
    public final void removeOpenContract(String contractId) {
        Iterator<PurchasedContract> iterator = openContracts.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id.equals(contractId)) {
                iterator.remove();
            }
        }
        openContractsAdapter.notifyDataSetChanged();

        if (openContracts.size() == 0) {
            portfolioLayout.showMessage(getString(R.string.Finances_TabPortfolio_Empty));
        }
    }

    /**
     * Stops the countdown thread and stores the seconds it left; does nothing if no countdown was
     * ever started.
     */
    public final void saveCountdown() {
        if (countdownThread == null) {
            return;
        }

        countdownThread.interrupt();

        appPreferences.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putInt("dialog_question_experience_countdown_seconds", dialogCountdownSeconds)
                .apply();
    }

    /**
     * Counts unread visible alerts and caps the badge at 99, so 150 unread alerts show as 99.
     */
    public final void updateAlertsBadge() {
        int alertsCount = 0;
        for (Alert alert : appAlertsManager.visibleAlerts) {
            if (!alert.read) {
                alertsCount++;
            }
        }

        if (alertsCount > 99) {
            alertsCount = 99;
        }

        bottomNavigation.setAlertsCount(alertsCount);
    }

    /**
     * Steps are checked in fixed order: assets, stake, duration, trade. Each hotpoint's top and
     * bottom are shifted down by the toolbar's height. With all four accepted the overlay is
     * hidden and the layout listener removed, which ends further calls from relayouts.
     */
    public final void updateCallouts() {

        if (!appPreferences.isAssetsCalloutAccepted()) {
            calloutsView.setCalloutText(R.string.CalloutAssetsText);
            calloutsView.setCalloutIcon(R.drawable.ic_hand_white_48dp);

            calloutsView.setHotpoint(
                    tradeView.getAssetsHotpointLeft(),
                    toolbar.getHeight() + tradeView.getAssetsHotpointTop(),
                    tradeView.getAssetsHotpointRight(),
                    toolbar.getHeight() + tradeView.getAssetsHotpointBottom());
        } else if (!appPreferences.isStakeCalloutAccepted()) {
            calloutsView.setCalloutText(R.string.CalloutStakeText);
            calloutsView.setCalloutIcon(R.drawable.ic_money_white_48dp);

            calloutsView.setHotpoint(
                    tradeView.getStakeBoxHotpointLeft(),
                    toolbar.getHeight() + tradeView.getStakeBoxHotpointTop(),
                    tradeView.getStakeBoxHotpointRight(),
                    toolbar.getHeight() + tradeView.getStakeBoxHotpointBottom());
        } else if (!appPreferences.isDurationCalloutAccepted()) {
            calloutsView.setCalloutText(R.string.CalloutDurationText);
            calloutsView.setCalloutIcon(R.drawable.ic_hand_white_48dp);

            calloutsView.setHotpoint(
                    tradeView.getDurationBox().getLeft(),
                    toolbar.getHeight() + tradeView.getDurationBox().getTop(),
                    tradeView.getDurationBox().getRight(),
                    toolbar.getHeight() + tradeView.getDurationBox().getBottom());
        } else if (!appPreferences.isTradeCalloutAccepted()) {
            calloutsView.setCalloutText(R.string.CalloutTradeText);
            calloutsView.setCalloutIcon(R.drawable.ic_trend_white_48dp);

            calloutsView.setHotpoint(
                    tradeView.getTradeButtonsHotpointLeft(),
                    toolbar.getHeight() + tradeView.getTradeButtonsHotpointTop(),
                    tradeView.getTradeButtonsHotpointRight(),
                    toolbar.getHeight() + tradeView.getTradeButtonsHotpointBottom());
        } else {
            calloutsView.setVisibility(View.GONE);
            findViewById(R.id.content).removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    //region Listeners classes

    public class SessionTimerListener implements UsageTimer.UsageListener {

        public boolean premiumTooltipShown = false;
        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Receives the billing outcome: refreshes the options menu and the premium button, then
     * decides whether the banner and interstitial ads appear.
     */
    public class PremiumListener implements BillingManager.BillingListener {

        @Override
        public void onPurchaseStatusChecked() {
            invalidateOptionsMenu();

            updatePremiumButton(MainActivity.this);

            boolean premiumPurchased = isPremium();
            // Ads need the ads resource enabled, no premium, and total usage above
            // EnableAdsAfterSeconds; failing any one hides both banners and leaves interstitialAd
            // as it was.
            boolean longStock = sessionTimer.totalUsageSeconds > getResources().getInteger(R.integer.EnableAdsAfterSeconds);
            boolean adsEnabled = getResources().getBoolean(R.bool.AdsEnabled);
            AdView tradeAdView = findViewById(R.id.tradeAdView);
            AdView financesAdView = findViewById(R.id.financesAdView);

            if (!adsEnabled || premiumPurchased || !longStock) {
                tradeAdView.setVisibility(View.GONE);
                financesAdView.setVisibility(View.GONE);
            } else {
                tradeAdView.setVisibility(View.VISIBLE);
                tradeAdView.loadAd(new AdRequest.Builder().build());

                financesAdView.setVisibility(View.VISIBLE);
                financesAdView.loadAd(new AdRequest.Builder().build());

                // A new interstitial is created and loaded on every status check that allows ads;
                // maybeShowInterstitialAd always works with the latest one.
                interstitialAd = new InterstitialAd(MainActivity.this);
                interstitialAd.setAdUnitId(MainActivity.this.getString(R.string.InterstitialAdUnitId));
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }

        @Override
        public void onPremiumPurchased() {
            // Passes false so the premium button is hidden right after the purchase.
            tradeView.setPremiumState(false, 0);
        }
    }

    /**
     * Service-based billing reuses PremiumListener's callbacks, so both billing paths update the
     * menu, premium button and ads the same way.
     */
    public class BillingListener extends PremiumListener implements BillingConnection.ConnectionListener {

    }

    /**
     * Shows only the section matching the chosen item and hides the rest; signals stay hidden
     * here, since they open only through checkRiskWarningAccepted.
     */
    public class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Signals pass the risk warning first, which shows the section once it is accepted.
            if (item.getItemId() == R.id.action_signals) return checkRiskWarningAccepted(MainActivity.this);

            sectionTrade.setVisibility(item.getItemId() == R.id.action_trade ? View.VISIBLE : View.GONE);
            sectionFinances.setVisibility(item.getItemId() == R.id.action_finances ? View.VISIBLE : View.GONE);
            sectionSignals.setVisibility(View.GONE);
            sectionAlerts.setVisibility(item.getItemId() == R.id.action_alerts ? View.VISIBLE : View.GONE);
            sectionNews.setVisibility(item.getItemId() == R.id.action_news ? View.VISIBLE : View.GONE);

            // News is fetched every time its section is chosen, besides the ten-second refresh.
            if (item.getItemId() == R.id.action_news) loadNews();

            return true;
        }
    }

    public class SignalsItemListener implements SignalsAdapter.SignalSelectListener {

        public final MainActivity activity = MainActivity.this;
    }

    public class FeedSelectCallback implements FeedsAdapter.FeedSelectListener {

        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Positions 0, 1 and 2 are the portfolio, profit table and statement tabs. Linked accounts
     * refresh from the server behind a progress indicator; demo data was loaded in onCreate and is
     * shown as it stands.
     */
    public class PortfolioTabListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    portfolioLayout.setVisibility(View.VISIBLE);
                    profitLayout.setVisibility(View.GONE);
                    statementLayout.setVisibility(View.GONE);

                    if (accounts.findAccount() != null) {
                        portfolioLayout.showProgress();
                        // This request goes out as raw JSON on the socket, while the profit table
                        // and statement use client methods.
                        binaryApiClient.webSocket.send("{\"portfolio\": 1}");
                    } else if (openContracts.size() == 0) {
                        portfolioLayout.showMessage(MainActivity.this.getString(R.string.Finances_TabPortfolio_Empty));
                    }
                    break;
                case 1:
                    portfolioLayout.setVisibility(View.GONE);
                    profitLayout.setVisibility(View.VISIBLE);
                    statementLayout.setVisibility(View.GONE);

                    if (accounts.findAccount() != null) {
                        profitLayout.showProgress();
                        binaryApiClient.requestProfitTable();
                    }
                    break;
                case 2:
                    portfolioLayout.setVisibility(View.GONE);
                    profitLayout.setVisibility(View.GONE);
                    statementLayout.setVisibility(View.VISIBLE);

                    if (accounts.findAccount() != null) {
                        statementLayout.showProgress();
                        binaryApiClient.requestStatement();
                    }
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // NOT USED.
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // NOT USED.
        }
    }

    /**
     * Any tab selection reloads all five interval lists; the chosen list is shown with progress,
     * which loadSignals' callback hides on all five.
     */
    public class SignalsTabListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            loadSignals();

            signals5MinsLayout.setVisibility(View.GONE);
            signals10MinsLayout.setVisibility(View.GONE);
            signals15MinsLayout.setVisibility(View.GONE);
            signals30MinsLayout.setVisibility(View.GONE);
            signals1HourLayout.setVisibility(View.GONE);

            // Positions 0 to 4 match the 5, 10, 15, 30 minute and 1 hour lists; any other position
            // leaves every list hidden.
            switch (tab.getPosition()) {
                case 0:
                    signals5MinsLayout.setVisibility(View.VISIBLE);
                    signals5MinsLayout.showProgress();
                    break;
                case 1:
                    signals10MinsLayout.setVisibility(View.VISIBLE);
                    signals10MinsLayout.showProgress();
                    break;
                case 2:
                    signals15MinsLayout.showProgress();
                    signals15MinsLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    signals30MinsLayout.showProgress();
                    signals30MinsLayout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    signals1HourLayout.showProgress();
                    signals1HourLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // NOT USED.
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // NOT USED.
        }
    }

    public class AppConfigListener implements AppConfig.ConfigListener {

        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Drives the status line through connecting, authorizing or initializing; AssetListListener
     * hides it once the asset list arrives.
     */
    public class ConnectionStateListener implements BinaryApiManager.ConnectionListener {

        @Override
        public void onConnecting() {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.Connection_Connecting);
        }

        @Override
        public void onDisconnected() {
            stateText.setText("Disconnected");
        }

        /**
         * A linked account must authorize first, and AuthorizationListener then requests symbols;
         * demo mode shows its saved balance and requests them at once.
         */
        @Override
        public void onConnected() {
            AccountInfo accountInfo = accounts.findAccount();

            if (accountInfo != null) {
                stateText.setText(R.string.Connection_Authorizing);

                binaryApiClient.authorize(accountInfo.token);
            } else {
                stateText.setText(R.string.Connection_Initializing);
                accountText.setText(R.string.DemoAccount);

                balanceText.setText(String.format("%s%s", Formats.currencySymbol(currency), priceFormat.format(demoBalance)));

                binaryApiClient.requestActiveSymbols();
            }

            // startCountdown returns early while callouts are visible or no seconds remain.
            startCountdown(MainActivity.this);
        }

        @Override
        public void onConnectionFailed() {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.Connection_Failure);

            tradeView.setTradeButtonsEnabled(false);

            // Stops the countdown and stores its seconds, so it can continue after a reconnect.
            saveCountdown();
        }
    }

    public class ProfitListener implements BinaryApiManager.ProfitTableListener {

        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Marks only the first unaccepted step as accepted. After the trade step the overlay is hidden
     * before startCountdown is called, because startCountdown returns early while callouts are
     * visible; updateCallouts then aims at the next step or removes the layout listener.
     */
    public class CalloutListener implements CalloutsView.ClickListener {

        @Override
        public void onDismiss() {
            if (!appPreferences.isAssetsCalloutAccepted()) {
                appPreferences.prefs().edit().putBoolean("callout_assets_accepted", true).apply();
            } else if (!appPreferences.isStakeCalloutAccepted()) {
                appPreferences.prefs().edit().putBoolean("callout_stake_accepted", true).apply();
            } else if (!appPreferences.isDurationCalloutAccepted()) {
                appPreferences.prefs().edit().putBoolean("callout_duration_accepted", true).apply();
            } else if (!appPreferences.isTradeCalloutAccepted()) {
                appPreferences.prefs().edit().putBoolean("callout_trade_accepted", true).apply();
                calloutsView.setVisibility(View.GONE);
                startCountdown(MainActivity.this);
            }

            calloutsView.hideCallouts();

            updateCallouts();
        }
    }

    /**
     * Chooses the asset to trade once the socket's symbol list arrives, then requests its tick
     * history and a proposal.
     */
    public class AssetListListener implements BinaryApiManager.AssetListCallback {

        public void loaded() {
            stateText.setVisibility(View.GONE);

            // An empty list disables trading, shows a notice in place of the symbol name and a
            // dialog, and skips everything below.
            if (binaryApiClient.symbols.size() == 0) {
                // Display no assets message
                tradeView.getTextViewSymbolDisplayName().setTextColor(ContextCompat.getColor(MainActivity.this, R.color.Secondary));
                tradeView.getTextViewSymbolDisplayName().setText(R.string.NoAssetsAvailable);

                tradeView.setTradeButtonsEnabled(false);

                new NoAssetsDialog().show(getSupportFragmentManager(), "AlertNoAssetsAvailable");

                return;
            }

            TradeSymbol asset;
            AccountInfo accountInfo = accounts.findAccount();

            // A linked account prefers its last traded symbol, then frxEURUSD, and uses R_50 when
            // that choice is missing or its exchange closed; the result is also stored on the
            // account with the same login id and saved.
            if (accountInfo != null) {
                asset = binaryApiClient.getSymbolByName(accountInfo.lastTradedSymbolName);

                if (asset == null) {
                    asset = binaryApiClient.getSymbolByName("frxEURUSD");
                }

                if (asset == null || !asset.exchangeOpen) {
                    asset = binaryApiClient.getSymbolByName("R_50");
                }

                accountInfo.lastTradedSymbolName = asset.name;

                for (AccountInfo account : accounts) {
                    if (account.loginId.equals(accountInfo.loginId)) {
                        account.lastTradedSymbolName = asset.name;
                        break;
                    }
                }

                appPreferences.saveAccounts(accounts);
            } else {
                // Demo mode prefers the saved symbol, else frxUSDJPY, uses R_50 when the choice is
                // missing or closed, and saves the result.
                TradeSymbol savedAsset = appPreferences.loadCurrentSymbol();

                asset = binaryApiClient.getSymbolByName(
                        savedAsset == null
                                ? "frxUSDJPY"
                                : savedAsset.name);

                if (asset == null) {
                    asset = binaryApiClient.getSymbolByName("R_50");
                }

                if (!asset.exchangeOpen) {
                    asset = binaryApiClient.getSymbolByName("R_50");
                }

                appPreferences.saveCurrentSymbol(asset);
            }

            currentAsset = asset;
            tradeView.setSymbolDisplayName(currentAsset.displayName);

            // The chart is reloaded for the chosen asset before a proposal is requested.
            binaryApiClient.requestTicksHistory(currentAsset.name, 600);

            // An out-of-range duration is set to 5 and then clamped. With minTicks 7 and maxTicks
            // 10, a duration of 1 becomes 5, then 7; with minTicks 1 and maxTicks 3 it becomes 5,
            // then 3.
            if (tradeView.getDuration() > currentAsset.maxTicks ||
                    tradeView.getDuration() < currentAsset.minTicks) {
                tradeView.setDuration(5);

                if (tradeView.getDuration() > currentAsset.maxTicks) {
                    tradeView.setDuration(currentAsset.maxTicks);
                } else if (tradeView.getDuration() < currentAsset.minTicks) {
                    tradeView.setDuration(currentAsset.minTicks);
                }
            }

            // An empty currency means the account still needs one set, so no proposal is requested
            // yet.
            if (!currency.isEmpty()) {
                binaryApiClient.requestProposal(currentAsset.name, currency, tradeView.getStake(), tradeView.getDuration());
            }
        }
    }

    /**
     * Routes the trade view's controls: stake and duration open the slim keypad, symbol and
     * indicators open dialogs, and trade buttons buy on the server or open a demo contract.
     */
    public class TradeViewListener implements TradeView.TradeListener {

        public final MainActivity activity = MainActivity.this;

        /**
         * Trading is disabled and a proposal requested for the new stake; with no asset chosen yet
         * there is nothing to price.
         */
        @Override
        public void onStakeChanged(double stake) {
            if (currentAsset == null) {
                return;
            }

            tradeView.setTradeButtonsEnabled(false);
            binaryApiClient.requestProposal(currentAsset.name, currency, stake, tradeView.getDuration());
        }

        @Override
        public void onSymbolClick() {
            // Every asset of the socket's list, with its market state and whether a signal is
            // applied to it.
            ArrayList<String> names = new ArrayList<>();
            // The four collections share indices, so entry i in each describes symbols.get(i); the
            // dialog receives them as parallel arrays.
            ArrayList<String> displayNames = new ArrayList<>();
            boolean[] exchangeOpen = new boolean[binaryApiClient.symbols.size()];
            boolean[] signalEnabled = new boolean[exchangeOpen.length];

            for (int i = 0; i < exchangeOpen.length; i++) {
                TradeSymbol symbol = binaryApiClient.symbols.get(i);
                names.add(symbol.name);
                displayNames.add(symbol.displayName);
                exchangeOpen[i] = symbol.exchangeOpen;
                signalEnabled[i] = indicatorStates.containsKey(symbol.name);
            }

            Bundle params = new Bundle();
            params.putStringArrayList("SYMBOL_NAMES", names);
            params.putStringArrayList("SYMBOL_DISPLAY_NAMES", displayNames);
            params.putBooleanArray("EXCHANGE_STATUS_ARRAY", exchangeOpen);
            params.putBooleanArray("SIGNAL_ENABLED_ARRAY", signalEnabled);

            SelectSymbolDialog dialog = new SelectSymbolDialog();
            dialog.setArguments(params);
            dialog.listener = new SymbolSelectListener(this);
            dialog.show(getSupportFragmentManager(), "DialogSelectSymbol");
        }

        @Override
        public void onStakeClick() {
            // The keypad's confirm requests a proposal, which needs an asset.
            if (currentAsset == null) return;

            // The keypad listener captures the current stake as the value restored when the user
            // confirms zero.
            slimKeyboard.setKeyPressListener(new StakeKeypadListener(tradeView.getStake()));
            slimKeyboard.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDurationClick() {
            if (currentAsset == null) return;

            // The current duration is captured the same way, as the fallback for a confirmed zero.
            slimKeyboard.setKeyPressListener(new DurationKeypadListener(tradeView.getDuration()));
            slimKeyboard.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSignalsClick(View anchor) {
            // Any item of the menu removes the signal from the current asset.
            PopupMenu popupMenu = new PopupMenu(MainActivity.this, anchor);
            popupMenu.getMenu().add(R.string.SignalsMenu_Remove);
            popupMenu.setOnMenuItemClickListener(new SignalsMenuListener(this));
            popupMenu.show();
        }

        @Override
        public void onPremiumClick() {
            openPremium();
        }

        /**
         * The dialog is preloaded with the chart's visible indicators so it opens with the current
         * selection.
         */
        @Override
        public void onIndicatorsClick() {
            Bundle params = new Bundle();
            params.putStringArray("TECHNICAL_INDICATORS", tradeView.getChartView().getVisibleTechnicalIndicators().toArray(new String[0]));

            TechnicalIndicatorsDialog dialog = new TechnicalIndicatorsDialog();
            dialog.setArguments(params);
            dialog.listener = new TechnicalIndicatorsListener(MainActivity.this);
            dialog.show(getSupportFragmentManager(), "DialogTechnicalIndicators");
        }

        @Override
        public void onTradeClick(String contractType) {
            if (accounts.findAccount() != null) {
                // A linked account buys on the server. The buy reply adds the open contract, and
                // the subscription follows it until it is sold.
                JSONObject parameters = new JSONObject();
                JSONObject request = new JSONObject();

                try {
                    // The stake goes in as both amount and price, and the duration is counted in
                    // ticks ("t").
                    parameters.put("amount", tradeView.getStake());
                    parameters.put("basis", "stake");
                    parameters.put("contract_type", contractType);
                    parameters.put("currency", currency);
                    parameters.put("symbol", currentAsset.name);
                    parameters.put("duration", tradeView.getDuration());
                    parameters.put("duration_unit", "t");

                    request.put("buy", 1);
                    request.put("price", tradeView.getStake());
                    request.put("parameters", parameters);
                    request.put("subscribe", 1);
                } catch (JSONException ex) {
                    // IGNORE ERROR.
                }

                binaryApiClient.webSocket.send(request.toString());
            } else {
                // Demo mode opens the contract locally from the current proposal. The stake is
                // paid now; the tick handler settles the contract and credits a win's payout.
                PurchasedContract contract = new PurchasedContract();
                contract.id = String.valueOf(appPreferences.nextId());
                contract.type = contractType;
                contract.duration = tradeView.getDuration();
                contract.payout = currentPayout;
                contract.purchasePrice = tradeView.getStake();
                contract.purchaseTime = System.currentTimeMillis() / 1000L;
                contract.description = String.format(Locale.US, "%s %s, %d ticks", contractType, currentAsset.displayName, contract.duration);

                // Worked example: a balance of 100.00 and a stake of 10 show 90.00; the stored
                // copy is a float.
                demoBalance -= contract.purchasePrice;
                balanceText.setText(String.format("%s%s", Formats.currencySymbol(currency), priceFormat.format(demoBalance)));
                appPreferences.prefs().edit().putFloat("demo_balance", (float) demoBalance).apply();

                chartData.openTrades.add(contract);
                addOpenContract(contract);
            }

            // Each proposal serves one purchase, so the next trade waits for a fresh one.
            placeTrade(MainActivity.this);

            // Each trade counts toward the interstitial threshold of five.
            tradesSinceAd++;
            maybeShowInterstitialAd();
        }
    }

    /**
     * A relayout can move the trade view's controls, so the visible callout's hotpoint is
     * recomputed after each layout pass.
     */
    public class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (calloutsView.getVisibility() == View.VISIBLE) {
                updateCallouts();
            }
        }
    }

    public class PortfolioReplyListener implements BinaryApiManager.PortfolioListener {

        public final MainActivity activity = MainActivity.this;
    }

    public class AuthorizationListener implements BinaryApiManager.AuthCallback {

        /**
         * Saves the user's full name, adopts the account's currency and balance, and requests
         * symbols, which leads on to AssetListListener.
         */
        @Override
        public void onSuccess(AccountProfile accountData) {
            stateText.setText(R.string.Connection_Initializing);

            appPreferences.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                    .putString("binary_user_fullname", accountData.fullName)
                    .apply();

            currency = accountData.currency;

            // An empty currency triggers a payout-currencies request, whose reply only asks the
            // user to set one.
            if (currency.isEmpty()) {
                String request = "{\"payout_currencies\": 1}";

                binaryApiClient.webSocket.send(request);
            }

            accountText.setText(accountData.loginId);
            balanceText.setText(String.format("%s%s", Formats.currencySymbol(currency), priceFormat.format(accountData.balance)));

            tradeView.setCurrency(currency);

            binaryApiClient.requestActiveSymbols();
        }

        @Override
        public void onError(String error) {
            // NOT USED.
        }
    }

    public class CurrencyErrorListener implements BinaryApiManager.PayoutCurrenciesListener {

        @Override
        public void onSuccess(ArrayList<String> currencies) {
            // The received currencies are not used; the alert text is fixed.
            showAlert(getString(R.string.TradingAlert_Title), "Set your account currency");
        }

        @Override
        public void onError() {
            // NOT USED.
        }
    }

    public class ContractUpdateListener implements BinaryApiManager.TradeListener {

        public final MainActivity activity = MainActivity.this;
    }

    public class StatementReplyListener implements BinaryApiManager.StatementListener {

        public final MainActivity activity = MainActivity.this;
    }

    public class ProposalReplyListener implements BinaryApiManager.ProposalCallback {

        public final MainActivity activity = MainActivity.this;
    }

    public class NetworkListener implements NetworkMonitor.ConnectionListener {

        public final MainActivity activity = MainActivity.this;
    }

    public class TicksHistoryListener implements BinaryApiManager.HistoryListener {

        public final MainActivity activity = MainActivity.this;
    }

    public class TickReplyListener implements BinaryApiManager.TickListener {

        public final MainActivity activity = MainActivity.this;
    }

    public class BalanceListener implements BinaryApiManager.BalanceCallback {

        public final MainActivity activity = MainActivity.this;
    }

    public class AlertsCallback implements AlertStore.StoreListener {

        public final MainActivity activity = MainActivity.this;
    }

    public class AlertsListener implements AlertAdapter.AlertClickListener {

        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Builds the duration digit by digit from the current value, at most three digits, and checks
     * the range only on confirm.
     */
    public class DurationKeypadListener implements SlimKeyboardView.OnKeyPressListener {

        public int defaultDuration;

        public DurationKeypadListener(int initialDuration) {
            defaultDuration = initialDuration;
        }

        @Override
        public void onDigit(int digit) {
            String durationString = Integer.toString(tradeView.getDuration());

            // Example: 12 plus the digit 5 gives 125, and from 125 further digits are ignored. A
            // value of 0 plus 7 parses "07" as 7.
            if (durationString.length() >= 3) {
                return;
            }

            int newDuration = Integer.parseInt(durationString + String.valueOf(digit));

            tradeView.setDuration(newDuration);
        }

        @Override
        public void onBackspace() {
            String durationString = Integer.toString(tradeView.getDuration());

            // A single digit clears to 0; otherwise the last digit is dropped, so 125 becomes 12.
            if (durationString.length() == 1) {
                tradeView.setDuration(0);

                return;
            }

            durationString = durationString.substring(0, durationString.length() - 1);

            tradeView.setDuration(Integer.parseInt(durationString));
        }

        @Override
        public void onConfirm() {
            // Zero restores the value captured when the keypad opened, without a range check.
            // Out-of-range values show the allowed range and are clamped, so 200 with maxTicks 10
            // becomes 10.
            if (tradeView.getDuration() == 0) {
                tradeView.setDuration(defaultDuration);
            } else if (tradeView.getDuration() < currentAsset.minTicks) {
                Toast.makeText(
                        MainActivity.this,
                        getString(R.string.Toast_NumberOfTicksAllowed, currentAsset.minTicks, currentAsset.maxTicks),
                        Toast.LENGTH_SHORT
                ).show();

                tradeView.setDuration(currentAsset.minTicks);
            } else if (tradeView.getDuration() > currentAsset.maxTicks) {
                Toast.makeText(
                        MainActivity.this,
                        getString(R.string.Toast_NumberOfTicksAllowed, currentAsset.minTicks, currentAsset.maxTicks),
                        Toast.LENGTH_SHORT
                ).show();

                tradeView.setDuration(currentAsset.maxTicks);
            }

            slimKeyboard.setVisibility(View.GONE);

            tradeView.setTradeButtonsEnabled(false);
            // After hiding the keypad, trading is disabled and a proposal requested for the
            // confirmed duration.
            binaryApiClient.requestProposal(currentAsset.name, currency, tradeView.getStake(), tradeView.getDuration());
        }
    }

    /**
     * Edits only the whole-number part of the stake; any fraction is dropped on the first key, so
     * 10.50 followed by the digit 5 gives 105.
     */
    public class StakeKeypadListener implements SlimKeyboardView.OnKeyPressListener {

        public double defaultStake;

        public StakeKeypadListener(double initialStake) {
            this.defaultStake = initialStake;
        }

        @Override
        public void onDigit(int digit) {
            String stakeString = Integer.toString((int) tradeView.getStake());

            try {
                // Appending past the int range throws NumberFormatException, which leaves the
                // stake unchanged, as with 2147483647 followed by any digit.
                int newStake = Integer.parseInt(stakeString + String.valueOf(digit));

                tradeView.setStake(newStake);
            } catch (NumberFormatException nfEx) {
                // IGNORE ERROR.
            }
        }

        @Override
        public void onBackspace() {
            String stakeString = Integer.toString((int) tradeView.getStake());

            if (stakeString.length() == 1) {
                tradeView.setStake(0);

                return;
            }

            stakeString = stakeString.substring(0, stakeString.length() - 1);

            tradeView.setStake(Integer.parseInt(stakeString));
        }

        @Override
        public void onConfirm() {
            // Zero restores the stake captured when the keypad opened, cut to whole units.
            if (tradeView.getStake() == 0) {
                tradeView.setStake((int) defaultStake);
            }

            slimKeyboard.setVisibility(View.GONE);

            tradeView.setTradeButtonsEnabled(false);
            binaryApiClient.requestProposal(currentAsset.name, currency, tradeView.getStake(), tradeView.getDuration());
        }
    }

    public class AccountSelectListener implements SelectAccountDialog.AccountSelectionListener {

        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Polls every ten seconds and refreshes what the selected section shows, posting each load to
     * the UI thread because the loads touch views.
     */
    public class TabRefreshThread extends Thread {

        @Override
        public void run() {
            while (true) {
                switch (bottomNavigation.getSelectedItemId()) {
                    case R.id.action_trade:
                        // On the trade screen signals are refreshed only while at least one
                        // indicator state exists.
                        if (indicatorStates.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadSignals();
                                }
                            });
                        }
                        break;
                    case R.id.action_signals:

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadSignals();
                            }
                        });
                        break;
                    case R.id.action_news:
                        // The own-billing check matches the early return at the top of loadNews.
                        if (!hasOwnBilling()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadNews();
                                }
                            });
                        }
                        break;
                }

                // An interrupt during sleep or between passes ends the loop, which is how onPause
                // and onResume stop it.
                try {
                    sleep(10000);
                } catch (InterruptedException ie) {
                    break;
                }

                if (isInterrupted()) {
                    break;
                }
            }
        }
    }

    /**
     * Counts dialogCountdownSeconds down once per second. At zero, open contracts add
     * COUNTDOWN_RENEWAL_SECONDS and the loop goes on; with none open, the rating prompt is posted
     * to the UI thread and the thread ends. An interrupt stops it, leaving the remaining seconds
     * for saveCountdown.
     */
    public class CountdownThread extends Thread {

        @Override
        public void run() {
            do {
                if (--dialogCountdownSeconds <= 0) {
                    if (openContracts.size() > 0) {
                        dialogCountdownSeconds += COUNTDOWN_RENEWAL_SECONDS;

                        // continue jumps to the loop condition, so this pass skips the one-second
                        // sleep.
                        continue;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.showRatingPrompt();
                        }
                    });

                    return;
                }

                try {
                    sleep(1000);
                } catch (InterruptedException ie) {
                    break;
                }
            } while (true);
        }
    }

    public class OpenStoreListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            openStorePage("com.ralladex.bonustradesimulator");
        }
    }

    /**
     * The activity is finished before the store page is opened.
     */
    public class ExitToStoreListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();

            openStorePage("com.ralladex.bonustradesimulator");
        }
    }

    //endregion

    public final void loadSignals() {
        // Fetches every interval in one request and refills the five adapters. An early return
        // keeps the previous lists but still clears the progress indicators.
        HttpRequest request = new HttpRequest();
        request.url = getString(R.string.SignalsUrl);

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onResult(HttpResponse result) {
                // Statuses are hidden before any check, so a failed or unparsable reply never
                // leaves a progress indicator showing.
                signals5MinsLayout.hideStatus();
                signals10MinsLayout.hideStatus();
                signals15MinsLayout.hideStatus();
                signals30MinsLayout.hideStatus();
                signals1HourLayout.hideStatus();

                if (result == null) return;
                if (result.code != HttpURLConnection.HTTP_OK) return;
                if (result.body == null) return;

                JSONObject json;

                try {
                    json = new JSONObject(result.body);
                } catch (JSONException e) {
                    Log.e(TAG, "Could not parse signals response (" + result.body + ")");
                    return;
                }

                // Lists are cleared only after the body has parsed, so a malformed body keeps the
                // old signals.
                signals5MinsAdapter.signals.clear();
                signals10MinsAdapter.signals.clear();
                signals15MinsAdapter.signals.clear();
                signals30MinsAdapter.signals.clear();
                signals1HourAdapter.signals.clear();

                JSONObject section = json.optJSONObject("signals");

                if (section != null) {
                    JSONArray array;
                    JSONObject item;

                    // For this interval SignalInfo's constructor alone decides whether an item is
                    // kept; a JSONException drops only that item.
                    array = section.optJSONArray("5_mins");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                signals5MinsAdapter.signals.add(new SignalInfo(array.optJSONObject(i)));
                            } catch (JSONException jsonException) {
                                // IGNORE ERROR.
                            }
                        }
                    }

                    array = section.optJSONArray("10_mins");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                signals10MinsAdapter.signals.add(new SignalInfo(array.optJSONObject(i)));
                            } catch (JSONException jsonException) {
                                // IGNORE ERROR.
                            }
                        }
                    }

                    array = section.optJSONArray("15_mins");
                    if (array != null) {

                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // The reads that follow only check the item; their locals are
                                // discarded and SignalInfo is built from the same object.
                                item = array.optJSONObject(i);
                                if (item == null) {
                                    throw new JSONException("JSON object is null.");
                                }

                                // Skip items that lack any of the required fields.
                                int id = item.getInt("id");
                                String name = item.optString("name", null);
                                String title = item.getString("title");
                                String symbol = item.getJSONObject("asset").getString("title");
                                int signalsCount = item.getInt("signals_count");
                                int winRate = item.getInt("win_rate_percent");
                                int winRateChange = item.optInt("win_rate_change");
                                int duration = item.getInt("interval_seconds");
                                String description = item.optString("description");

                                signals15MinsAdapter.signals.add(new SignalInfo(array.optJSONObject(i)));
                            } catch (JSONException jsonException) {
                                // IGNORE ERROR.
                            }
                        }
                    }

                    array = section.optJSONArray("30_mins");
                    if (array != null) {

                        for (int i = 0; i < array.length(); i++) {
                            try {
                                item = array.optJSONObject(i);
                                if (item == null) {
                                    throw new JSONException("JSON object is null.");
                                }

                                // Skip items that lack any of the required fields.
                                int id = item.getInt("id");
                                String name = item.optString("name", null);
                                String title = item.getString("title");
                                String symbol = item.getJSONObject("asset").getString("title");
                                int signalsCount = item.getInt("signals_count");
                                int winRate = item.getInt("win_rate_percent");
                                int winRateChange = item.optInt("win_rate_change");
                                int duration = item.getInt("interval_seconds");
                                String description = item.optString("description");

                                signals30MinsAdapter.signals.add(new SignalInfo(array.optJSONObject(i)));
                            } catch (JSONException jsonException) {
                                // IGNORE ERROR.
                            }
                        }
                    }

                    array = section.optJSONArray("1_hour");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                signals1HourAdapter.signals.add(new SignalInfo(array.optJSONObject(i)));
                            } catch (JSONException jsonException) {
                                // IGNORE ERROR.
                            }
                        }
                    }
                }

                signals5MinsAdapter.notifyDataSetChanged();
                signals10MinsAdapter.notifyDataSetChanged();
                signals15MinsAdapter.notifyDataSetChanged();
                signals30MinsAdapter.notifyDataSetChanged();
                signals1HourAdapter.notifyDataSetChanged();

                // An interval that came back empty, or was missing from the reply, shows the
                // no-signals message.
                if (signals5MinsAdapter.signals.size() == 0) {
                    signals5MinsLayout.showMessage(getString(R.string.SectionSignals_NoSignals));
                }

                if (signals10MinsAdapter.signals.size() == 0) {
                    signals10MinsLayout.showMessage(getString(R.string.SectionSignals_NoSignals));
                }

                if (signals15MinsAdapter.signals.size() == 0) {
                    signals15MinsLayout.showMessage(getString(R.string.SectionSignals_NoSignals));
                }

                if (signals30MinsAdapter.signals.size() == 0) {
                    signals30MinsLayout.showMessage(getString(R.string.SectionSignals_NoSignals));
                }

                if (signals1HourAdapter.signals.size() == 0) {
                    signals1HourLayout.showMessage(getString(R.string.SectionSignals_NoSignals));
                }
            }
        };

        new HttpTask(request, callback).execute(request.url);
    }

    /**
     * Skipped entirely with own billing. Otherwise every list is cleared when the reply arrives,
     * whatever its outcome, and rebuilt only from a successful, parsable reply with at least one
     * channel; hideStatus is reached only on that path.
     */
    public final void loadNews() {
        if (hasOwnBilling()) return;

        newsLayout.showProgress();

        HttpRequest request = new HttpRequest();
        request.url = getString(R.string.NewsUrl);

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onResult(HttpResponse result) {
                boolean firstLoad = false;

                newsFeedsAdapter.feeds.clear();
                newsAdapter.news.clear();
                newsByChannel.clear();
                newsFeedsAdapter.notifyDataSetChanged();
                newsAdapter.notifyDataSetChanged();

                if (result != null && result.code == HttpURLConnection.HTTP_OK) {
                    JSONObject json;

                    try {
                        json = new JSONObject(result.body);
                    } catch (JSONException ex) {
                        return;
                    }

                    String title;
                    JSONArray jsonChannels = json.optJSONArray("channels");
                    JSONObject jsonChannel;
                    JSONArray jsonNews;
                    JSONObject jsonNewsItem;
                    NewsItem newsItem;


                    if (jsonChannels == null || jsonChannels.length() == 0) {
                        // News feed is empty.

                        return;
                    }

                    // A repeated channel title is listed twice among the feeds but shares one item
                    // list.
                    for (int chi = 0; chi < jsonChannels.length(); chi++) {
                        jsonChannel = jsonChannels.optJSONObject(chi);
                        title = jsonChannel.optString("title");

                        newsFeedsAdapter.feeds.add(title);
                        // A channel without news still has its list, so it can be the fallback feed.
                        newsByChannel.putIfAbsent(title, new ArrayList<NewsItem>());

                        jsonNews = jsonChannel.optJSONArray("news");
                        for (int nwi = 0; nwi < jsonNews.length(); nwi++) {
                            jsonNewsItem = jsonNews.optJSONObject(nwi);

                            newsItem = new NewsItem(
                                    jsonNewsItem.optString("title"),
                                    jsonNewsItem.optLong("date"),
                                    jsonNewsItem.optString("text"),
                                    jsonNewsItem.optString("url")
                            );

                            if (!newsByChannel.containsKey(title)) {
                                newsByChannel.put(title, new ArrayList<NewsItem>());
                            }

                            newsByChannel.get(title).add(newsItem);
                        }
                    }

                    // The saved feed is read only while none is selected yet, which marks this as
                    // the first load.
                    if (newsFeedsAdapter.selectedFeed == null) {
                        newsFeedsAdapter.selectedFeed = appPreferences.prefs().getString("selected_feed", null);

                        firstLoad = true;
                    }

                    // A missing or vanished selection falls back to the first feed, which exists
                    // because an empty channel list returned earlier.
                    if (
                            newsFeedsAdapter.selectedFeed == null ||
                            !newsByChannel.containsKey(newsFeedsAdapter.selectedFeed)
                    ) {
                        newsFeedsAdapter.selectedFeed = newsFeedsAdapter.feeds.get(0);
                    }

                    newsAdapter.news.addAll(newsByChannel.get(newsFeedsAdapter.selectedFeed));

                    newsFeedsAdapter.notifyDataSetChanged();
                    newsAdapter.notifyDataSetChanged();

                    // On the first load the feeds row scrolls to the restored feed.
                    if (firstLoad) {
                        newsFeedsView.scrollToPosition(newsFeedsAdapter.feeds.indexOf(newsFeedsAdapter.selectedFeed));
                    }

                    newsLayout.hideStatus();
                }
            }
        };

        new HttpTask(request, callback).execute(request.url);
    }

    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, missing data or a missing uid extra gets a random UUID, so once the
        // requested activity returns a uid is always stored and reporting initialised.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_UID) {
            String uid;

            if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("uid") == null) {
                uid = UUID.randomUUID().toString();
            } else {
                uid = data.getStringExtra("uid");
            }

            UsageReporter.init(this, uid);

            getSharedPreferences("uid", Context.MODE_PRIVATE).edit()
                    .putString("uid", uid)
                    .apply();
        }
    }

    /**
     * Handles the account label, avatar, New Deal and the two banner buttons, matched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account:
                // Logins starting with "vrtc", in any case, are left out of a copy of the accounts
                // list, and the remaining login ids are offered for selection.
                ArrayList<AccountInfo> offered = new ArrayList<>(accounts);
                Iterator<AccountInfo> iterator = offered.iterator();

                while (iterator.hasNext()) {
                    if (iterator.next().loginId.toLowerCase().startsWith("vrtc")) {
                        iterator.remove();
                    }
                }

                String[] accountsData = new String[offered.size()];
                AccountInfo accountInfo;

                for (int i = 0; i < accountsData.length; i++) {
                    accountInfo = offered.get(i);

                    accountsData[i] = accountInfo.loginId;
                }

                Bundle params = new Bundle();
                params.putStringArray("ACCOUNTS", accountsData);

                SelectAccountDialog dialog = new SelectAccountDialog();
                dialog.setStyle(SelectAccountDialog.STYLE_NORMAL, R.style.DialogNoDim);
                dialog.setArguments(params);
                dialog.show(getSupportFragmentManager(), "DialogSelectAccount");
                dialog.listener = new AccountSelectListener();

                break;
            case R.id.avatar:
                Intent intent = new Intent(this, AccountActivity.class);
                startActivity(intent);

                break;
            case R.id.buttonNewDeal:
                contractResultHolder.setVisibility(View.GONE);

                // The banner is considered only with no accounts at all and only once; the wins
                // counter is compared with a resource threshold and reset when the banner appears.
                if (accounts.size() == 0 && !switchBannerShown) {
                    int demoTradesThreshold = getResources().getInteger(R.integer.NumberOfConsecutiveDemoWinsBannerSwitchToRealMoney);

                    if (consecutiveDemoWins >= demoTradesThreshold) {
                        switchBannerShown = true;
                        consecutiveDemoWins = 0;

                        // Alpha is set to 0 before the view becomes visible so the fade starts
                        // from transparent.
                        switchToRealMoneyBanner.setAlpha(0.0f);
                        switchToRealMoneyBanner.setVisibility(View.VISIBLE);
                        switchToRealMoneyBanner.animate()
                                .alpha(1.0f)
                                .setDuration(500L)
                                .start();
                    }
                }

                break;
            case R.id.buttonCloseSwitchToRealMoney:
                hideSwitchBanner();

                break;
            case R.id.buttonSwitchToRealMoney:
                hideSwitchBanner();

                // With own billing a dialog offers the full app; otherwise account setup opens.
                if (hasOwnBilling()) {
                    RealMoneyAccountDialog realMoneyAccountDialog = new RealMoneyAccountDialog();
                    realMoneyAccountDialog.listener = new MainOpenFullAppListener(this);
                    realMoneyAccountDialog.show(getSupportFragmentManager(), "DialogRealMoneyAccount");
                } else {
                    intent = new Intent(this, AccountActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }

    /**
     * Shows the signals section if the risk warning was already accepted; otherwise shows the risk
     * warning dialog.
     *
     * @param activity current activity instance.
     *
     * @return `true` if the signals section is shown; `false` if the risk warning dialog is shown.
     */
    public static boolean checkRiskWarningAccepted(MainActivity activity) {
        if (!activity.appPreferences.riskWarningAccepted) {
            RiskWarningDialog warningDialog = new RiskWarningDialog();
            warningDialog.dialogHeight = activity.getResources().getDimensionPixelSize(R.dimen.DialogRiskWarningMaxHeight);
            warningDialog.listener = new MainActivityHolder(activity);
            warningDialog.show(activity.getSupportFragmentManager(), "DialogRiskWarning");

            return false;
        }

        // Opening signals counts toward the interstitial threshold as a trade does. Only the 5, 10
        // and 15 minute lists show progress here; loadSignals' reply hides all five.
        activity.tradesSinceAd++;
        activity.maybeShowInterstitialAd();

        activity.sectionTrade.setVisibility(View.GONE);
        activity.sectionFinances.setVisibility(View.GONE);
        activity.sectionSignals.setVisibility(View.VISIBLE);
        activity.sectionAlerts.setVisibility(View.GONE);
        activity.sectionNews.setVisibility(View.GONE);

        activity.signals5MinsLayout.showProgress();
        activity.signals10MinsLayout.showProgress();
        activity.signals15MinsLayout.showProgress();

        activity.loadSignals();

        return true;
    }

    /**
     * Shown when a signal is applied while signals are locked for a non-premium user.
     */
    public static void showSignalsLocked(MainActivity activity) {
        showPremiumDialog(activity);
    }

    /**
     * Leaves the signals section once signals are locked.
     */
    public static void hideSignalPanels(MainActivity activity) {
        activity.bottomNavigation.setSelectedItemId(R.id.action_trade);
    }

    /**
     * A feed change counts toward the interstitial threshold, as opening signals does.
     */
    public final void prepareFeedChange() {
        tradesSinceAd++;
        maybeShowInterstitialAd();
    }

    /**
     * The premium button shows only for non-premium users whose total usage exceeds
     * ShowButtonPremiumAfterAllAppUsageSeconds; the launch count is passed only with own billing,
     * else 0.
     */
    public static void updatePremiumButton(MainActivity activity) {
        boolean premiumPurchased = activity.isPremium();
        boolean longStock = activity.sessionTimer.totalUsageSeconds > activity.getResources().getInteger(R.integer.ShowButtonPremiumAfterAllAppUsageSeconds);

        activity.tradeView.setPremiumState(!premiumPurchased && longStock, activity.hasOwnBilling() ? activity.appPreferences.launchCount : 0);
    }

    /**
     * Shows the premium dialog.
     *
     * @param activity current activity instance.
     */
    public static void showPremiumDialog(MainActivity activity) {
        PremiumDialog dialog = new PremiumDialog();
        dialog.listener = new MainDialogListener(activity, dialog);
        dialog.show(activity.getSupportFragmentManager(), "DialogPremium");
    }

    /**
     * Skips while callouts are visible, since CalloutListener starts it after the last step, and
     * when no seconds remain. Each call passing both checks starts a new thread and stores it in
     * the field.
     */
    public static void startCountdown(MainActivity activity) {
        if (activity.calloutsView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (activity.dialogCountdownSeconds <= 0) {
            return;
        }

        activity.countdownThread = activity.new CountdownThread();
        activity.countdownThread.start();
    }

    /**
     * The trial ends UnlimitedUseSinceFirstLaunchSeconds after first_launch_millis; multiplying by
     * 1000L widens to long before the product, so large second counts do not overflow int.
     * Example: a first launch at 1,000,000 ms with a 60 s trial ends at 1,060,000 ms, true at
     * 1,059,999 and false from 1,060,000.
     */
    public static boolean isWithinFreeTrial(MainActivity activity) {
        long freeTrialResetAt = activity.appPreferences.prefs().getLong("first_launch_millis", 0L);
        long freeTrialDurationMillis = activity.getResources().getInteger(R.integer.UnlimitedUseSinceFirstLaunchSeconds) * 1000L;
        long freeTrialEndsAt = freeTrialResetAt + freeTrialDurationMillis;
        long currentTimeMillis = System.currentTimeMillis();

        return freeTrialEndsAt > currentTimeMillis;
    }

    /**
     * Pairs a label with one strategy. indicatorStates holds these keyed by symbol name, and a
     * key's presence is what marks a signal as applied in the symbol dialog.
     */
    public static class IndicatorState {

        public String label;

        public Strategy indicator;

        public IndicatorState(String label, Strategy indicator) {
            this.label = label;
            this.indicator = indicator;
        }
    }


    /**
     * Requests a proposal for the current asset, if one is set.
     *
     * @param activity current activity instance.
     */
    public static void placeTrade(MainActivity activity) {
        // Trade buttons are disabled first, as in every other proposal request in this class.
        if (activity.currentAsset == null) return;

        activity.tradeView.setTradeButtonsEnabled(false);
        activity.binaryApiClient.requestProposal(activity.currentAsset.name, activity.currency, activity.tradeView.getStake(), activity.tradeView.getDuration());
    }


}
