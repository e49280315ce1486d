/*
 * Shows a list of trade symbols built from parallel arrays in the arguments, and makes the tapped
 * one the main activity's current asset. Each row shows the display name, coloured by whether the
 * exchange is open, and an icon when signals are enabled. Tapping a different symbol needs a
 * connection and an open market. It then moves the trade duration into the symbol's tick limits,
 * requests tick history and a price proposal, and stores the symbol as the last one traded. The
 * listener must be a SymbolSelectListener, because the click handler casts it to reach the
 * activity.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import app.api.dispatch.AccountInfo;
import app.api.dispatch.BinaryApiManager;
import app.api.dispatch.TradeSymbol;
import app.ui.actions.SymbolSelectListener;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;

public class SelectSymbolDialog extends AppCompatDialogFragment
{
	public interface SymbolSelectionListener { }

	public SymbolSelectionListener	listener;
	public ArrayList<SymbolItem>	symbols;
	public RecyclerView			symbolsList;
	public SymbolsAdapter		adapter;

	public int	enabledTextColor;
	public int	disabledTextColor;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Reads both text colours from the theme once, when the dialog is attached. The literal
		// colours are fallbacks used when the theme lacks an attribute, and recycle() releases the
		// TypedArray.
		TypedArray attributes = context.obtainStyledAttributes(new int[] {
			R.attr.dialogSelectSymbolItemTextColor,
			R.attr.dialogSelectSymbolItemDisabledTextColor,
		});
		enabledTextColor = attributes.getColor(0, 0xFFFFFF00);
		disabledTextColor = attributes.getColor(1, 0xFF00FF00);
		attributes.recycle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_select_symbol, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		if(args == null)
			return;

		ArrayList<String> symbolNames = args.getStringArrayList("SYMBOL_NAMES");
		ArrayList<String> symbolDisplayNames = args.getStringArrayList("SYMBOL_DISPLAY_NAMES");
		boolean[] exchangeOpenArray = args.getBooleanArray("EXCHANGE_STATUS_ARRAY");
		boolean[] indicatorsEnabled = args.getBooleanArray("SIGNAL_ENABLED_ARRAY");
		// The four arrays are parallel, with index i of each describing the same symbol, so every
		// array must be at least as long as SYMBOL_NAMES.
		symbols = new ArrayList<>(symbolNames.size());
		int count = symbolNames.size();
		for(int i = 0; i < count; i++)
		{
			symbols.add(new SymbolItem(symbolNames.get(i), symbolDisplayNames.get(i), exchangeOpenArray[i], indicatorsEnabled[i]));
		}

		adapter = new SymbolsAdapter(symbols);
		symbolsList = (RecyclerView)view.findViewById(R.id.list);
		symbolsList.setLayoutManager(new LinearLayoutManager(getContext()));
		symbolsList.setAdapter(adapter);
	}

	public static class SymbolViewHolder extends RecyclerView.ViewHolder
	{
		public TextView	textView;
		public View		icon;

		public SymbolViewHolder(View itemView)
		{
			super(itemView);
			textView = itemView.findViewById(R.id.Text);
			icon = itemView.findViewById(R.id.Icon);
		}
	}

	public class SymbolsAdapter extends RecyclerView.Adapter {

		public ArrayList<SymbolItem> symbols;

		public SymbolsAdapter(ArrayList<SymbolItem> symbols)
		{
			this.symbols = symbols;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Inflating with a null parent gives the view no layout params, so full-width,
			// wrap-content params are set by hand.
			View itemView = View.inflate(parent.getContext(), R.layout.item_symbol, null);
			itemView.setLayoutParams(new RecyclerView.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Each row gets its own listener instance, and each one finds its row from the view's
			// adapter position.
			itemView.setOnClickListener(new SymbolClickListener());
			return new SymbolViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
		{
			SymbolViewHolder viewHolder = (SymbolViewHolder)holder;
			// INVISIBLE rather than GONE keeps the icon's space in the row when it is hidden.
			viewHolder.icon.setVisibility(symbols.get(pos).signalEnabled ? View.VISIBLE : View.INVISIBLE);
			viewHolder.textView.setText(symbols.get(pos).displayName);
			if (symbols.get(pos).exchangeOpen)
				viewHolder.textView.setTextColor(enabledTextColor);
			else
				viewHolder.textView.setTextColor(disabledTextColor);
		}

		@Override
		public int getItemCount()
		{
			return symbols.size();
		}
	}

	public class SymbolClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int pos = symbolsList.getChildAdapterPosition(v);
			SymbolSelectionListener listener = SelectSymbolDialog.this.listener;
			if(listener != null)
			{
				String symbolName = symbols.get(pos).symbol;
				String symbolDisplayName = symbols.get(pos).displayName;
				MainActivity activity = ((SymbolSelectListener)listener).holder.activity;
				// Picking the symbol that is already current skips straight to dismiss().
				if(!activity.currentAsset.name.equals(symbolName))
				{
					BinaryApiManager api = activity.binaryApiClient;
					// With no connection an alert is shown, and the dialog still closes at the
					// end.
					if(!api.connected)
						activity.showAlert("Error", "No network connection");
					else
					{
						TradeSymbol symbolInfo = api.getSymbolByName(symbolName);
						// A name the API client does not know returns null and is skipped without
						// any message.
						if(symbolInfo != null)
						{
							if(!symbolInfo.exchangeOpen)
							{
								// Market is closed: show an alert with an OK button
								new AlertDialog.Builder(activity).setMessage(R.string.AlertMarketClosed_Text).setPositiveButton(android.R.string.ok, null).show();
							}
							else
							{
								activity.currentAsset = symbolInfo;
								// The signals button is shown only when indicatorStates has an
								// entry for the new symbol.
								activity.tradeView.getButtonSignals().setVisibility(activity.indicatorStates.containsKey(symbolName) ? View.VISIBLE : View.GONE);

								// Keep the duration within the symbol's limits
								int duration = activity.tradeView.getDuration();
								int minDuration = activity.currentAsset.minTicks;
								// Example: with tick limits of 5 to 10, a duration of 3 becomes 5
								// and 12 becomes 10, while values in range stay as they are.
								if(duration < minDuration)
									activity.tradeView.setDuration(minDuration);
								else
								{
									int currentDuration = activity.tradeView.getDuration();
									int maxDuration = activity.currentAsset.maxTicks;
									if(currentDuration > maxDuration)
										activity.tradeView.setDuration(maxDuration);
								}

								// The proposal reads the duration after clamping, so it always
								// falls within the new symbol's limits.
								activity.binaryApiClient.requestTicksHistory(symbolName, 600);
								activity.binaryApiClient.requestProposal(symbolName, activity.currency, activity.tradeView.getStake(), activity.tradeView.getDuration());
								activity.tradeView.setSymbolDisplayName(symbolDisplayName);

								// With a current account, the symbol is stored on it and on the
								// entry in accounts whose loginId matches, and then all accounts
								// are saved; with no current account only the current symbol is
								// saved.
								AccountInfo current = activity.accounts.findAccount();
								if(current != null)
								{
									current.lastTradedSymbolName = symbolName;
									for(AccountInfo account : activity.accounts)
									{
										if(account.loginId.equals(current.loginId))
										{
											account.lastTradedSymbolName = symbolName;
											break;
										}
									}
									activity.appPreferences.saveAccounts(activity.accounts);
								}
								else
									activity.appPreferences.saveCurrentSymbol(activity.currentAsset);
							}
						}
					}
				}
			}
			// Dismiss runs on every path, including no connection, an unknown symbol, a closed
			// market and a missing listener.
			dismiss();
		}
	}

	/**
	 * Holds one row's data, copied from the argument arrays in onViewCreated.
	 */
	public class SymbolItem
	{
		public String	symbol;
		public String	displayName;
		public boolean	exchangeOpen;
		public boolean signalEnabled;

		public SymbolItem(String symbol, String displayName, boolean exchangeOpen, boolean signalEnabled)
		{
			this.symbol = symbol;
			this.displayName = displayName;
			this.exchangeOpen = exchangeOpen;
			this.signalEnabled = signalEnabled;
		}
	}
}
