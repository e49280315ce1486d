/*
 * Inflates the panel layout into itself, sends every child's clicks to one handler, and keeps
 * stake, duration, payout and currency in fields that the setters both store and render. Stake
 * steps are handled here, never going below 1, and then reported; every other tap goes only to the
 * listener, which may be null. The hotpoint getters return child edges for code that needs to know
 * where those parts sit.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralladex.bonustradesimulator.R;

import app.trading.core.Formats;

/**
 * Trade panel: the asset selector and the header buttons, the ticks chart, the stake and duration
 * boxes with the payout, and the Call and Put buttons. Every view named here is a direct child, so
 * its bounds and the hotpoints are in this view's coordinates.
 */
public class TradeView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Receives the user's actions on the panel. The view changes nothing itself except the stake
     * steps, which it reports through onStakeChanged.
     */
    public interface TradeListener {
        void onStakeChanged(double stake);
        void onSymbolClick();
        void onStakeClick();
        void onDurationClick();
        void onSignalsClick(View anchor);
        void onPremiumClick();
        void onIndicatorsClick();
        /**
         * contractType is "CALL" or "PUT".
         */
        void onTradeClick(String contractType);
    }

    public View header;
    public TextView textViewSymbolDisplayName;
    public View buttonIndicators;
    public View buttonSignals;
    public TextView buttonPremium;
    public TicksChartView chartView;
    public View stakeBox;
    public TextView stakeText;
    public View buttonStakeMinus;
    public View buttonStakePlus;
    public View durationBox;
    public TextView durationText;
    public TextView payoutText;
    public View buttonCall;
    public View buttonPut;

    public TradeListener listener;

    /**
     * Read by Formats.currencySymbol every time the stake or payout is rendered; change it through
     * setCurrency so both texts update.
     */
    public String currency = "USD";
    /**
     * Whole units of the currency. The payout stays 0 until the first setPayout.
     */
    public int stake = 1;
    /**
     * Tick count shown in the duration box; taps never change it here.
     */
    public int duration = 5;
    /**
     * Last payout set; 0 or less counts as unknown, so setCurrency then leaves the payout text
     * alone.
     */
    public double payout;

    public TradeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_trade, this, true);

        // The layout was inflated into this view with attachToRoot true, so these lookups find its
        // views.
        header = findViewById(R.id.header);
        textViewSymbolDisplayName = (TextView)findViewById(R.id.textViewSymbolDisplayName);
        buttonIndicators = findViewById(R.id.buttonIndicators);
        buttonSignals = findViewById(R.id.buttonSignals);
        buttonPremium = (TextView)findViewById(R.id.buttonPremium);
        chartView = (TicksChartView)findViewById(R.id.chart);
        stakeBox = findViewById(R.id.stakeBox);
        stakeText = (TextView)findViewById(R.id.stakeText);
        buttonStakeMinus = findViewById(R.id.buttonStakeMinus);
        buttonStakePlus = findViewById(R.id.buttonStakePlus);
        durationBox = findViewById(R.id.durationBox);
        durationText = (TextView)findViewById(R.id.durationText);
        payoutText = (TextView)findViewById(R.id.payoutText);
        buttonCall = findViewById(R.id.buttonCall);
        buttonPut = findViewById(R.id.buttonPut);

        textViewSymbolDisplayName.setOnClickListener(this);
        buttonIndicators.setOnClickListener(this);
        buttonSignals.setOnClickListener(this);
        buttonPremium.setOnClickListener(this);
        stakeBox.setOnClickListener(this);
        buttonStakeMinus.setOnClickListener(this);
        buttonStakePlus.setOnClickListener(this);
        durationBox.setOnClickListener(this);
        buttonCall.setOnClickListener(this);
        buttonPut.setOnClickListener(this);

        // Trading waits for the first proposal; the signals button waits for an applied signal.
        setStake(stake);
        // With setStake above, renders the defaults of stake 1 and 5 ticks before any setter is
        // called.
        setDuration(duration);
        setTradeButtonsEnabled(false);
        setPremiumState(false, 0);
        buttonSignals.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The stake steps work without a listener; every other tap is only reported.
        if (view == buttonStakeMinus || view == buttonStakePlus) {
            int newStake = view == buttonStakePlus ? stake + 1 : stake - 1;
            // A minus tap at stake 1 would give 0, so it is ignored; plus has no upper limit.
            if (newStake < 1)
                return;
            setStake(newStake);
            // The listener gets the new stake widened to a double.
            if (listener != null)
                listener.onStakeChanged(stake);
            return;
        }

        // Without a listener every other tap does nothing.
        if (listener == null)
            return;

        if (view == textViewSymbolDisplayName) {
            listener.onSymbolClick();
        } else if (view == stakeBox) {
            listener.onStakeClick();
        } else if (view == durationBox) {
            listener.onDurationClick();
        } else if (view == buttonSignals) {
            listener.onSignalsClick(buttonSignals);
        } else if (view == buttonPremium) {
            listener.onPremiumClick();
        } else if (view == buttonIndicators) {
            listener.onIndicatorsClick();
        } else if (view == buttonCall) {
            listener.onTradeClick("CALL");
        } else if (view == buttonPut) {
            listener.onTradeClick("PUT");
        }
    }

    public void setListener(TradeListener listener) {
        this.listener = listener;
    }

    public TicksChartView getChartView() {
        return chartView;
    }

    public void setSymbolDisplayName(String symbolDisplayName) {
        textViewSymbolDisplayName.setText(symbolDisplayName);
    }

    public TextView getTextViewSymbolDisplayName() {
        return textViewSymbolDisplayName;
    }

    /**
     * Redraws the stake, and the payout once one is known, with the currency's symbol.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
        setStake(stake);
        if (payout > 0)
            setPayout(payout);
    }

    public double getStake() {
        return stake;
    }

    /**
     * Does not call onStakeChanged; 0 is shown while the keypad is editing.
     */
    public void setStake(int stake) {
        this.stake = stake;
        // Example: currency "USD" and stake 3 put the symbol Formats gives for USD followed by 3
        // into the TradeView_Stake string.
        stakeText.setText(getResources().getString(R.string.TradeView_Stake, Formats.currencySymbol(currency) + stake));
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        durationText.setText(getResources().getString(R.string.TradeView_DurationTicks, duration));
    }

    public void setPayout(double payout) {
        this.payout = payout;
        // Changing the payout doesn't touch the trade buttons; setTradeButtonsEnabled controls
        // them separately.
        payoutText.setText(getResources().getString(R.string.TradeView_Payout, Formats.currencySymbol(currency) + Formats.priceFormat.format(payout)));
    }

    public void setTradeButtonsEnabled(boolean enabled) {
        buttonCall.setEnabled(enabled);
        buttonPut.setEnabled(enabled);
    }

    /**
     * variant 0 and 1 pick one of the two looks of the premium button.
     */
    public void setPremiumState(boolean visible, int variant) {
        // Any variant other than 0 gets the second look.
        buttonPremium.setText(variant == 0 ? R.string.TradeView_Premium1 : R.string.TradeView_Premium2);
        buttonPremium.setBackgroundResource(variant == 0 ? R.drawable.trade_premium_button_1 : R.drawable.trade_premium_button_2);
        buttonPremium.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getButtonPremium() {
        return buttonPremium;
    }

    /**
     * Reads 0 until the header has been laid out.
     */
    public int getHeaderHeight() {
        return header.getHeight();
    }

    public View getButtonSignals() {
        return buttonSignals;
    }

    public View getDurationBox() {
        return durationBox;
    }

    /**
     * Like every hotpoint getter, this returns an edge in this view's pixel coordinates and reads
     * 0 before the first layout.
     */
    public int getAssetsHotpointLeft() {
        return textViewSymbolDisplayName.getLeft();
    }

    public int getAssetsHotpointTop() {
        return textViewSymbolDisplayName.getTop();
    }

    public int getAssetsHotpointRight() {
        return textViewSymbolDisplayName.getRight();
    }

    public int getAssetsHotpointBottom() {
        return textViewSymbolDisplayName.getBottom();
    }

    public int getStakeBoxHotpointLeft() {
        return stakeBox.getLeft();
    }

    public int getStakeBoxHotpointTop() {
        return stakeBox.getTop();
    }

    public int getStakeBoxHotpointRight() {
        return stakeBox.getRight();
    }

    public int getStakeBoxHotpointBottom() {
        return stakeBox.getBottom();
    }

    /**
     * The trade buttons' hotpoint is the union of both buttons.
     */
    public int getTradeButtonsHotpointLeft() {
        // Example: Call spanning x 0 to 200 and Put spanning 220 to 420 give a hotpoint from 0 to
        // 420, gap included.
        return Math.min(buttonCall.getLeft(), buttonPut.getLeft());
    }

    public int getTradeButtonsHotpointTop() {
        return Math.min(buttonCall.getTop(), buttonPut.getTop());
    }

    public int getTradeButtonsHotpointRight() {
        return Math.max(buttonCall.getRight(), buttonPut.getRight());
    }

    public int getTradeButtonsHotpointBottom() {
        return Math.max(buttonCall.getBottom(), buttonPut.getBottom());
    }
}
