/*
 * Shows a list of purchased contracts in a RecyclerView, one row from the contract layout for each
 * list element. The constructor keeps the caller's list and sets the date formatter to UTC.
 * onCreateViewHolder inflates a row and caches its text views in a ContractViewHolder.
 * onBindViewHolder then fills those views from the contract at the given position. Changes to the
 * list appear only after the owner notifies the adapter.
 */
package app.trade.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.bonustradesimulator.R;

import app.api.dispatch.PurchasedContract;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ContractsAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is held by reference, not copied, so edits made by its owner change what
     * is shown once the adapter is notified.
     */
    public ArrayList<PurchasedContract> contracts;

    /**
     * The pattern puts the date and the time on separate lines. The constructor sets this
     * formatter to UTC, so the zone part always reads as UTC.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss zz", Locale.US);
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 12.5 shows as "12.5" and 3.0
     * shows as "3".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public ContractsAdapter(ArrayList<PurchasedContract> contracts) {
        this.contracts = contracts;
        // Without this line, times would be shown in the device's default zone instead of UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int getItemCount() {
        return contracts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContractViewHolder viewHolder = (ContractViewHolder) holder;

        PurchasedContract contract = contracts.get(position);

        Calendar cal = Calendar.getInstance();
        // purchaseTime is treated as seconds since the epoch. The 1000L literal makes the
        // multiplication use long arithmetic, so a large seconds count does not wrap around as it
        // could in int.
        cal.setTimeInMillis(contract.purchaseTime * 1000L);
        viewHolder.dateText.setText(dateFormat.format(cal.getTime()));

        viewHolder.idText.setText(String.format("Ref. %s", contract.id));

        viewHolder.payoutText.setText(String.format("%s", decimalFormat.format(contract.payout)));
        viewHolder.purchasePriceText.setText(String.format("%s", decimalFormat.format(contract.purchasePrice)));
        viewHolder.salePriceText.setText(String.format("%s", decimalFormat.format(contract.salePrice)));
        // Profit or loss is computed only for sold contracts, as sale price minus purchase price.
        // For example, a purchase at 10 and a sale at 12.5 shows "2.5".
        if (contract.sold)
            viewHolder.profitLossText.setText(String.format("%s", decimalFormat.format(contract.salePrice - contract.purchasePrice)));
        else
            viewHolder.profitLossText.setText("Profit/loss n/a");

        viewHolder.descriptionText.setText(contract.description);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // The parent is passed so the row gets proper layout params, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.contract, parent, false);

        return new ContractViewHolder(v);
    }

    /**
     * Looks up each view once, when the row is created, so that binding a recycled row does not
     * repeat findViewById.
     */
    public static class ContractViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView idText;
        public TextView payoutText;
        public TextView purchasePriceText;
        public TextView salePriceText;
        public TextView profitLossText;
        public TextView descriptionText;

        public ContractViewHolder(ViewGroup layout) {
            super(layout);

            dateText = layout.findViewById(R.id.date);
            idText = layout.findViewById(R.id.id);
            payoutText = layout.findViewById(R.id.payout);
            purchasePriceText = layout.findViewById(R.id.purchase_price);
            salePriceText = layout.findViewById(R.id.sale_price);
            profitLossText = layout.findViewById(R.id.profit_loss);
            descriptionText = layout.findViewById(R.id.description);
        }
    }
}
