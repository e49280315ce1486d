/*
 * Lists signals, with an optional section title row first, and applies a signal to the trading
 * screen when its apply button is clicked. When sectionTitle is set, the item count grows by one
 * and position 0 becomes view type 0, the title. Every other position binds the signal at index
 * position minus one. Binding fills in the rank, asset name, count, win rate with its change
 * arrow, a readable interval and a description chosen by the signal's name. SignalClickListener
 * reaches MainActivity through selectListener, checks the non-premium lock and records the
 * indicator state. If the client is connected and the market is open, it switches to the trade
 * tab, clamps the duration, requests data and saves the symbol.
 */
package app.trade.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import app.api.dispatch.AccountInfo;
import app.api.dispatch.BinaryApiManager;
import app.api.dispatch.TradeSymbol;
import app.api.dispatch.SymbolNames;
import app.candle.pattern.Strategy;
import app.signal.info.SignalInfo;

import java.util.ArrayList;

public class SignalsAdapter extends RecyclerView.Adapter {

    /**
     * This interface has no methods. SignalClickListener casts it to
     * MainActivity.SignalsItemListener to reach the activity.
     */
    public static interface SignalSelectListener {
    }

    public final ArrayList<SignalInfo> signals;

    /**
     * Stored as the label of the IndicatorState when a signal is applied. It is also compared with
     * the stored label to detect that the same signal is being applied again.
     */
    public final String feedKey;

    public SignalSelectListener selectListener;

    /**
     * When null, there is no title row. The text is read only when the title view is created, so a
     * later change does not reach a title view that already exists.
     */
    public String sectionTitle;

    public SignalsAdapter(String feedKey) {
        this.signals = new ArrayList<>();
        this.feedKey = feedKey;
    }

    @Override
    public int getItemCount() {
        // One extra item for the title row: with 3 signals and a title, the list has 4 items.
        return sectionTitle == null ? signals.size() : signals.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the title row; type 1 is every signal row.
        return sectionTitle != null && position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast comes before the type check because the title row is also wrapped in a
        // SignalViewHolder. That holder's view lookups find nothing, so the early return below is
        // needed.
        SignalViewHolder viewHolder = (SignalViewHolder) holder;

        if (getItemViewType(position) == 0)
            return;

        // Turns the adapter position into an index into signals. With a title row, adapter
        // position 1 binds signals[0].
        if (sectionTitle != null)
            position--;

        // Both arrows are hidden first so a recycled row cannot keep an arrow from its previous
        // signal. A change of exactly zero shows neither arrow.
        viewHolder.winRateUpArrow.setVisibility(View.GONE);
        viewHolder.winRateDownArrow.setVisibility(View.GONE);
        if (signals.get(position).winRateChange > 0)
            viewHolder.winRateUpArrow.setVisibility(View.VISIBLE);
        else if (signals.get(position).winRateChange < 0)
            viewHolder.winRateDownArrow.setVisibility(View.VISIBLE);

        // The rank counts from 1 on the signal index, so the first signal shows "1" whether or not
        // a title row is present.
        viewHolder.positionText.setText(String.format("%s", position + 1));
        viewHolder.titleText.setText(signals.get(position).title);

        String symbolDisplayName = signals.get(position).assetTitle;
        // Asset keys that SymbolNames maps get their display name; any other key is shown as it
        // is.
        if(SymbolNames.names.containsKey(symbolDisplayName))
            symbolDisplayName = SymbolNames.names.get(symbolDisplayName);
        
        viewHolder.assetText.setText(String.format("> %s", symbolDisplayName));
        viewHolder.signalsCountText.setText(String.format("%s", signals.get(position).signalsCount));
        // "%%" prints a literal percent sign, so a win rate of 62 shows as "62%".
        viewHolder.winRateText.setText(String.format("%s%%", signals.get(position).winRatePercent));
        
        int secondsInterval = signals.get(position).intervalSeconds;
        String intervalDisplayText;
        // Under a minute, the interval is shown in seconds, for example 45 gives "45 secs". Under
        // an hour, it is shown in whole minutes, rounded down, with a singular form: 90 gives "1
        // min" and 300 gives "5 mins". From an hour up, it is shown as hours plus the remaining
        // minutes: 5400 gives "1 hrs 30 mins".
        if(secondsInterval < 60)
            intervalDisplayText = secondsInterval + " secs";
        else {
            int minutesInterval = secondsInterval / 60;
            if(secondsInterval < 60 * 60)
                intervalDisplayText = minutesInterval == 1 ? "1 min" : minutesInterval + " mins";
            else
                intervalDisplayText = (minutesInterval / 60) + " hrs " + (minutesInterval % 60) + " mins";
        }
        
        viewHolder.frequencyText.setText(String.format("%s", intervalDisplayText));

        // Reset to two lines on every bind, because the expand button raises the limit to
        // unlimited and a recycled row would keep that.
        viewHolder.descriptionText.setMaxLines(2);
        TextView descriptionText = viewHolder.descriptionText;
        Context context = descriptionText.getContext();
        String indicatorName = signals.get(position).name;
        String indicatorDescriptionText = null;
        // A null name, or any name not listed, leaves the description null, so setText clears the
        // view instead of showing the previous row's text.
        if (indicatorName != null) switch(indicatorName) {
            case "magnum-pop":
                indicatorDescriptionText = context.getString(R.string.SignalMagnumPopDescription);
                break;
            case "magnum-zap":
                indicatorDescriptionText = context.getString(R.string.SignalMagnumZapDescription);
                break;
            case "eclipse":
                indicatorDescriptionText = context.getString(R.string.SignalEclipseDescription);
                break;
            case "javelin":
                indicatorDescriptionText = context.getString(R.string.SignalJavelinDescription);
                break;
            case "javelin-jet":
                indicatorDescriptionText = context.getString(R.string.SignalJavelinJetDescription);
                break;
            case "dynamo":
                indicatorDescriptionText = context.getString(R.string.SignalDynamoDescription);
                break;
            case "momentum-max":
                indicatorDescriptionText = context.getString(R.string.SignalMomentumMaxDescription);
                break;
            case "eclipse-burst":
                indicatorDescriptionText = context.getString(R.string.SignalEclipseBurstDescription);
                break;
            case "eclipse-flare":
                indicatorDescriptionText = context.getString(R.string.SignalEclipseFlareDescription);
                break;
            case "bollinger":
                indicatorDescriptionText = context.getString(R.string.SignalBollingerDescription);
                break;
            case "momentum":
                indicatorDescriptionText = context.getString(R.string.SignalMomentumDescription);
                break;
            case "dynamo-dash":
                indicatorDescriptionText = context.getString(R.string.SignalDynamoDashDescription);
                break;
            case "mammoth-hop":
                indicatorDescriptionText = context.getString(R.string.SignalMammothHopDescription);
                break;
            case "mammoth-run":
                indicatorDescriptionText = context.getString(R.string.SignalMammothRunDescription);
                break;
            case "momentum-swoop":
                indicatorDescriptionText = context.getString(R.string.SignalMomentumSwoopDescription);
                break;
            case "bollinger-surf":
                indicatorDescriptionText = context.getString(R.string.SignalBollingerSurfDescription);
                break;
            case "bollinger-tide":
                indicatorDescriptionText = context.getString(R.string.SignalBollingerTideDescription);
                break;
            case "bollinger-wave":
                indicatorDescriptionText = context.getString(R.string.SignalBollingerWaveDescription);
                break;
            case "momentum-ride":
                indicatorDescriptionText = context.getString(R.string.SignalMomentumRideDescription);
                break;
            case "boomerang":
                indicatorDescriptionText = context.getString(R.string.SignalBoomerangDescription);
                break;
        }
        descriptionText.setText(indicatorDescriptionText);

        // The expand button appears only when the text needs more than two lines, counted once the
        // new text is laid out.
        viewHolder.descriptionText.post(new Runnable() {
            @Override
            public void run() {
                viewHolder.expandButton.setVisibility(viewHolder.descriptionText.getLineCount() > 2 ? View.VISIBLE : View.GONE);
            }
        });

        // The listener gets the raw asset key rather than the display name, because the click path
        // looks up the symbol and stores indicator state by that key. It also receives the
        // adapter's current selectListener.
        viewHolder.applyButton.setOnClickListener(new SignalClickListener(signals.get(position).signalId, signals.get(position).assetTitle, selectListener));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The title row is built in code, so it has none of the item_signal views.
        if (viewType == 0) {
            TextView sectionTitleText = new TextView(parent.getContext());
            sectionTitleText.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            sectionTitleText.setGravity(Gravity.CENTER);
            sectionTitleText.setTextSize(14f);
            // The colour is resolved against the parent's context, so it follows that context's
            // resources.
            sectionTitleText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.SignalsListTitle));

            // The title text is set only here, when the view is created, and never on bind.
            sectionTitleText.setText(this.sectionTitle);

            viewHolder = new SignalViewHolder(sectionTitleText);
        } else {
            // Inflated without a parent, so the layout params are set explicitly to keep each row
            // full width.
            View v = View.inflate(parent.getContext(), R.layout.item_signal, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            viewHolder = new SignalViewHolder(v);
        }

        return viewHolder;
    }

    public static class SignalViewHolder extends RecyclerView.ViewHolder {

        public TextView positionText;
        public TextView titleText;
        public TextView assetText;
        public TextView signalsCountText;
        public TextView winRateText;
        public TextView frequencyText;
        public TextView descriptionText;
        public View applyButton;

        public View winRateUpArrow;
        public View winRateDownArrow;
        public View expandButton;

        public SignalViewHolder(View layout) {
            super(layout);

            positionText = layout.findViewById(R.id.Position);
            titleText = layout.findViewById(R.id.Title);
            assetText = layout.findViewById(R.id.Asset);
            signalsCountText = layout.findViewById(R.id.SignalsCountValue);
            winRateText = layout.findViewById(R.id.WinRateValue);
            frequencyText = layout.findViewById(R.id.FrequencyValue);
            descriptionText = layout.findViewById(R.id.Description);
            applyButton = layout.findViewById(R.id.ButtonApply);
            winRateUpArrow = layout.findViewById(R.id.WinRateChangeArrowUp);
            winRateDownArrow = layout.findViewById(R.id.WinRateChangeArrowDown);
            expandButton = layout.findViewById(R.id.ButtonExpand);

            // The title row has no expand button, so it gets no handler. Clicking the button lifts
            // the line limit on the description until the next bind resets it to two.
            if (expandButton != null)
                expandButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        descriptionText.setMaxLines(Integer.MAX_VALUE);
                    }
                });
        }
    }

    /**
     * Keeps its own copy of the selectListener given at bind time, so a later change to the
     * adapter's field reaches only rows bound after that change.
     */
    public class SignalClickListener implements View.OnClickListener {

        public int signalId;
        public String assetKey;

        public SignalSelectListener selectListener;

        public SignalClickListener(int signalId, String assetKey, SignalSelectListener selectListener) {
            this.signalId = signalId;
            this.assetKey = assetKey;
            this.selectListener = selectListener;
        }

        @Override
        public void onClick(View view) {
            if (selectListener != null) {
                // selectListener must be a MainActivity.SignalsItemListener or this cast throws.
                MainActivity activity = ((MainActivity.SignalsItemListener) selectListener).activity;

                // Non-premium users have signals locked for a while after the stored timestamp
                if (!activity.isPremium() && !MainActivity.isWithinFreeTrial(activity)) {
                    // The lock ends at the stored "k3" timestamp, in seconds, plus the configured
                    // lock length. For example, a stored 1000 with a lock of 600 stays locked
                    // until the clock passes 1600. If the key is missing, it reads as 0, so the
                    // lock has already ended.
                    long lockedUntil = activity.appPreferences.prefs().getLong("k3", 0L)
                            + activity.getResources().getInteger(R.integer.LockSignalsNonPremiumForSeconds);
                    // Both sides are in seconds, because the current time in milliseconds is
                    // divided by 1000.
                    if (lockedUntil > System.currentTimeMillis() / 1000L) {
                        MainActivity.showSignalsLocked(activity);
                        return;
                    }
                }

                // This runs before the strategy lookup, so the signals button becomes visible even
                // when the signal id has no strategy.
                activity.tradeView.getButtonSignals().setVisibility(View.VISIBLE);

                // An unknown signal id gives null, and the click then does nothing more.
                Strategy strategy = MainActivity.INDICATORS.get(signalId);
                if (strategy != null) {
                    // The same signal is already applied to the selected asset
                    if (activity.currentAsset != null && activity.currentAsset.name.equals(assetKey)) {
                        MainActivity.IndicatorState applied = activity.indicatorStates.get(assetKey);
                        // Applying the same signal again to the current asset only switches to the
                        // trade tab. It makes no new requests and does not overwrite the state.
                        if (applied != null && applied.label.equals(feedKey)) {
                            activity.bottomNavigation.setSelectedItemId(R.id.action_trade);
                            return;
                        }
                    }

                    // Stored before the connection and market checks, so the indicator stays
                    // recorded for the asset even when those checks stop the rest of the click.
                    activity.indicatorStates.put(assetKey, new MainActivity.IndicatorState(feedKey, strategy));

                    BinaryApiManager api = activity.binaryApiClient;
                    // When the client is not connected, an alert is shown and nothing more
                    // happens.
                    if (!api.connected) {
                        activity.showAlert("Error", "No network connection");
                    } else {
                        // A key the client does not recognise gives null, and the click ends with
                        // no message.
                        TradeSymbol symbolInfo = api.getSymbolByName(assetKey);
                        if (symbolInfo != null) {
                            // When the market is closed, only a dialog is shown; the asset,
                            // duration and requests stay unchanged.
                            if (!symbolInfo.exchangeOpen) {
                                new AlertDialog.Builder(activity)
                                        .setMessage(R.string.AlertMarketClosed_Text)
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();
                            } else {
                                activity.bottomNavigation.setSelectedItemId(R.id.action_trade);
                                // Assigned before clamping because the bounds are read from
                                // currentAsset. With min 15, max 3600 and a current 5, the
                                // duration becomes 15.
                                activity.currentAsset = symbolInfo;

                                // Keep the trade duration within the symbol's allowed range
                                if (activity.tradeView.getDuration() < activity.currentAsset.minTicks)
                                    activity.tradeView.setDuration(activity.currentAsset.minTicks);
                                else if (activity.tradeView.getDuration() > activity.currentAsset.maxTicks)
                                    activity.tradeView.setDuration(activity.currentAsset.maxTicks);

                                // Asks for 600 ticks of history and a price proposal. The proposal
                                // uses the duration after clamping, so these calls have to follow
                                // the clamp.
                                activity.binaryApiClient.requestTicksHistory(assetKey, 600);
                                activity.binaryApiClient.requestProposal(assetKey, activity.currency, activity.tradeView.getStake(), activity.tradeView.getDuration());
                                activity.tradeView.setSymbolDisplayName(symbolInfo.displayName);

                                // When there is an active account, the symbol is saved inside the
                                // account list rather than as the current symbol.
                                AccountInfo account = activity.accounts.findAccount();
                                if (account != null) {
                                    account.lastTradedSymbolName = assetKey;
                                    // The list entry with the same loginId also gets the symbol,
                                    // so the saved list carries it whichever object findAccount
                                    // returned. The loop stops at the first match.
                                    for (AccountInfo item : activity.accounts) {
                                        if (item.loginId.equals(account.loginId)) {
                                            item.lastTradedSymbolName = assetKey;
                                            break;
                                        }
                                    }
                                    activity.appPreferences.saveAccounts(activity.accounts);
                                    // With an active account the symbol is saved with the accounts
                                    // and saveCurrentSymbol is skipped. saveCurrentSymbol runs only when no
                                    // account is active.
                                    return;
                                }

                                activity.appPreferences.saveCurrentSymbol(activity.currentAsset);
                            }
                        }
                    }
                }
            }
        }
    }
}
