/*
 * Shows account transactions in a RecyclerView, one row from the transaction layout for each list
 * element. The constructor keeps the caller's list and sets the date formatter to UTC.
 * onCreateViewHolder inflates a row and caches its views in a TransactionViewHolder.
 * onBindViewHolder fills those views, styles the action label by its kind and result, and formats
 * money values with Formats.priceFormat.
 */
package app.trade.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.bonustradesimulator.R;

import app.api.dispatch.Transaction;
import app.trading.core.Formats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class TransactionsAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is held by reference, not copied, so its owner's edits appear once the
     * adapter is notified.
     */
    public ArrayList<Transaction> transactions;

    /**
     * Date and time on two lines. The constructor sets this formatter to UTC, so the zone shown is
     * always UTC.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss zz", Locale.US);

    public TransactionsAdapter(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
        // Without this line, dates would follow the device's default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransactionViewHolder viewHolder = (TransactionViewHolder) holder;

        Transaction transaction = transactions.get(position);

        // transaction.date is handed to the formatter as it is, with no unit conversion.
        viewHolder.dateText.setText(dateFormat.format(transaction.date));

        viewHolder.idText.setText(String.format("%s", transaction.id));

        // The action is shown in upper case. The check below uses equalsIgnoreCase, so "sell"
        // matches in any case.
        viewHolder.actionText.setText(transaction.action.toUpperCase());

        // Any action other than sell, including buy or an unexpected value, gets the buy colours.
        if (transaction.action.equalsIgnoreCase("sell")) {
            viewHolder.actionText.setTextColor(ContextCompat.getColor(viewHolder.actionText.getContext(), R.color.RecyclerLayoutTransactionActionSellText));

            // A sell with a positive amount gets the win background; an amount of 0.0 or less gets
            // the loss background.
            if (transaction.amount > 0.0) {
                viewHolder.actionText.setBackgroundResource(R.drawable.transaction_action_sell_win_bg);
            } else {
                viewHolder.actionText.setBackgroundResource(R.drawable.transaction_action_sell_loss_bg);
            }
        } else {
            // The text colour and background are set in every branch so a recycled row cannot keep
            // styling from its previous transaction.
            viewHolder.actionText.setTextColor(ContextCompat.getColor(viewHolder.actionText.getContext(), R.color.RecyclerLayoutTransactionActionBuyText));
            viewHolder.actionText.setBackgroundResource(R.drawable.transaction_action_buy_bg);
        }

        // Payout, amount and balance all go through the same shared price format, so they look
        // alike.
        viewHolder.payoutText.setText(String.format("%s", Formats.priceFormat.format(transaction.payout)));
        viewHolder.amountText.setText(String.format("%s", Formats.priceFormat.format(transaction.amount)));
        viewHolder.balanceText.setText(String.format("%s", Formats.priceFormat.format(transaction.balance)));
        viewHolder.longcodeText.setText(transaction.description);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // The parent gives the row its layout params, and attachToRoot is false because
        // RecyclerView adds the row itself.
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction, parent, false);

        return new TransactionViewHolder(v);
    }

    /**
     * Looks up the row's text views once when it is created, so binding a recycled row only sets
     * their contents.
     */
    public static class TransactionViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView idText;
        public TextView payoutText;
        public TextView actionText;
        public TextView amountText;
        public TextView balanceText;
        public TextView longcodeText;

        public TransactionViewHolder(ViewGroup layout) {
            super(layout);

            dateText = layout.findViewById(R.id.date);
            idText = layout.findViewById(R.id.id);
            payoutText = layout.findViewById(R.id.payout);
            actionText = layout.findViewById(R.id.action);
            amountText = layout.findViewById(R.id.amount);
            balanceText = layout.findViewById(R.id.balance);
            longcodeText = layout.findViewById(R.id.longcode);
        }
    }
}
