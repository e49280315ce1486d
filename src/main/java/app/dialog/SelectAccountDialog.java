/*
 * Lists a demo account followed by the login ids passed in the "ACCOUNTS" argument, and switches
 * the main activity to the account that is tapped. Row 0 is always the demo entry, so adapter
 * positions run one ahead of the accounts array. Choosing demo clears the saved login, reopens the
 * API socket without authorization and loads the demo balance and history. Choosing a different
 * real account saves it, authorizes with its token and clears the per-account lists. When the
 * array is empty, a button leads either to the account screen or to a real-money dialog. The
 * listener field must be a MainActivity.AccountSelectListener, because each handler casts it to
 * reach the activity.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity.AccountSelectListener;
import com.ralladex.android.views.TradeView;
import com.ralladex.bonustradesimulator.R;

import app.trading.core.Formats;
import app.api.dispatch.AccountList;
import app.api.dispatch.BinaryApiManager;
import app.ui.actions.MainOpenFullAppAction;

import androidx.appcompat.app.AppCompatDialogFragment;

import okhttp3.Request;

public class SelectAccountDialog extends AppCompatDialogFragment
{
	public interface AccountSelectionListener {}

	public AccountSelectionListener	listener;
	public RecyclerView				accountsList;
	public String[]					accounts;
	public AccountClickListener		clickListener = new AccountClickListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_select_account, container, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Anchors the dialog window to the top-right corner each time the dialog resumes.
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// Without arguments the list is never set up, so the dialog shows only its bare layout.
		if(args == null)
			return;

		accounts = args.getStringArray("ACCOUNTS");
		if(accounts == null)
		{
			Log.e("DialogSelectAccount", "No arguments passed");
			return;
		}

		// An empty array is still valid: the list then holds only the demo row, and the
		// switch-to-real-money button is made visible.
		if(accounts.length == 0)
		{
			View switchToRealMoneyButton = view.findViewById(R.id.buttonSwitchToRealMoney);
			switchToRealMoneyButton.setVisibility(View.VISIBLE);
			switchToRealMoneyButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();

					AccountSelectionListener listener = SelectAccountDialog.this.listener;
					if(listener != null)
					{
						MainActivity activity = ((AccountSelectListener)listener).activity;
						// hasOwnBilling() picks the route: false opens AccountActivity directly,
						// and true first asks for confirmation through RealMoneyAccountDialog,
						// whose confirm step runs MainOpenFullAppAction.
						if(!activity.hasOwnBilling())
						{
							Intent intent = new Intent(activity, AccountActivity.class);
							activity.startActivity(intent);
						}
						else
						{
							RealMoneyAccountDialog dialog = new RealMoneyAccountDialog();
							dialog.listener = new MainOpenFullAppAction(activity);
							dialog.show(activity.getSupportFragmentManager(), "DialogRealMoneyAccount");
						}
					}
				}
			});
		}

		// The constructor keeps this same array reference, so the dialog and the adapter read
		// identical ids.
		AccountsAdapter adapter = new AccountsAdapter(accounts);
		accountsList = (RecyclerView)view.findViewById(R.id.accounts_list);
		accountsList.setLayoutManager(new LinearLayoutManager(getContext()));
		accountsList.setAdapter(adapter);
	}

	/**
	 * Holds the three text views of one row, looked up once when the row is created.
	 */
	public class AccountViewHolder extends RecyclerView.ViewHolder
	{
		public TextView	nameView;
		public TextView	typeView;
		public TextView	vendorView;

		public AccountViewHolder(ViewGroup itemView)
		{
			super(itemView);
			nameView = (TextView)itemView.findViewById(R.id.accountName);
			typeView = (TextView)itemView.findViewById(R.id.accountType);
			vendorView = (TextView)itemView.findViewById(R.id.accountVendor);
		}
	}

	public class AccountsAdapter extends RecyclerView.Adapter
	{
		public String[] accounts;

		public AccountsAdapter(String[] accounts)
		{
			this.accounts = accounts;
		}

		@Override public int getItemCount()
		{
			// Adds one row for the demo entry at position 0; for example, two login ids give three
			// rows.
			return accounts.length + 1;
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = getLayoutInflater();
			ViewGroup itemView = (ViewGroup)inflater.inflate(R.layout.accounts_list_item, parent, false);
			// A single listener serves every row and finds the tapped row from the view's adapter
			// position.
			itemView.setOnClickListener(clickListener);
			return new AccountViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
		{
			AccountViewHolder viewHolder = (AccountViewHolder)holder;
			if(pos == 0)
			{
				// Demo
				viewHolder.nameView.setText(R.string.Demo);
				viewHolder.typeView.setText(R.string.DemoAccount);
				viewHolder.vendorView.setText("BonusTrade");
			}
			else
			{
				// Position 1 maps to accounts[0], because position 0 is the demo row.
				String accountId = accounts[pos - 1];
				viewHolder.nameView.setText(accountId);

				// The account type is given by the login id prefix
				if(accountId.startsWith("CR"))
					viewHolder.typeView.setText(R.string.AccountType_Real);
				else if(accountId.startsWith("VRTC"))
					viewHolder.typeView.setText(R.string.AccountType_Virtual);
				else if(accountId.startsWith("MF"))
					viewHolder.typeView.setText(R.string.AccountType_Investment);
				else if(accountId.startsWith("MX"))
					viewHolder.typeView.setText(R.string.AccountType_Gaming);
				else
					viewHolder.typeView.setText(R.string.AccountType_Financial);

				viewHolder.vendorView.setText("Binary.com");
			}
		}
	}

	public class AccountClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The dialog closes before any switch happens, including when the tapped account is
			// already the current one.
			dismiss();

			int pos = accountsList.getChildAdapterPosition(v);
			if(pos == 0)
			{
				// Demo
				AccountSelectionListener listener = SelectAccountDialog.this.listener;
				if(listener != null)
				{
					MainActivity activity = ((AccountSelectListener)listener).activity;
					// If findAccount() returns null nothing changes, so picking demo while no real
					// account is current only closes the dialog.
					if(activity.accounts.findAccount() != null)
					{
						AccountList accountList = activity.accounts;
						// A null loginId is what is saved when demo is selected.
						accountList.loginId = null;
						activity.appPreferences.saveAccounts(accountList);

						// Reconnect without authorization
						BinaryApiManager api = activity.binaryApiClient;
						// The socket is reopened only when the client is not already in demo mode.
						// close(1000, ...) sends the WebSocket normal-closure code, and the new
						// socket uses API_URL formatted with the app id and the same callback,
						// with no authorize call.
						if(!api.demo)
						{
							api.demo = true;
							api.webSocket.close(1000, "Bye!");
							Request.Builder requestBuilder = new Request.Builder();
							requestBuilder.url(String.format(BinaryApiManager.API_URL, api.appId));
							Request request = requestBuilder.build();
							api.webSocket = api.client.newWebSocket(request, api.callback);
						}

						activity.accountText.setText(R.string.DemoAccount);
						// The balance comes from the stored demo value and is always shown in USD,
						// whatever currency the previous account used.
						activity.demoBalance = activity.appPreferences.getDemoBalance();
						activity.currency = "USD";
						activity.balanceText.setText(String.format("%s%s", Formats.currencySymbol("USD"), activity.priceFormat.format(activity.demoBalance)));
						activity.tradeView.setCurrency(activity.currency);
						activity.tradeView.setStake(1);
						TradeView tradeView = activity.tradeView;
						// Payout is 1.94 times the stake, so the stake of 1 set above gives a
						// payout of 1.94.
						tradeView.setPayout(tradeView.getStake() * 1.94);
						// The portfolio is refilled from the saved demo profit table, the
						// statement is only emptied, and the demo win streak starts again at 0.
						activity.portfolioContracts.clear();
						activity.portfolioContracts.addAll(activity.appPreferences.loadDemoProfitTable());
						activity.portfolioAdapter.notifyDataSetChanged();
						activity.profitLayout.refresh();
						activity.statementItems.clear();
						activity.statementAdapter.notifyDataSetChanged();
						activity.consecutiveDemoWins = 0;
					}
				}
				return;
			}
			// Shifts past the demo row to index the accounts array; for example, position 3 reads
			// accounts[2].
			pos--;

			String loginId = accounts[pos];
			AccountSelectionListener listener = SelectAccountDialog.this.listener;
			if(listener != null)
			{
				MainActivity activity = ((AccountSelectListener)listener).activity;
				// Nothing happens if the tapped id is already the current account; the switch runs
				// when no account is current or a different one is.
				if(activity.accounts.findAccount() == null || !activity.accounts.findAccount().loginId.equals(loginId))
				{
					AccountList accountList = activity.accounts;
					// loginId is set before findAccount() is read for the token and the
					// name.
					accountList.loginId = loginId;
					activity.appPreferences.saveAccounts(accountList);
					// demo is set false here, the reverse of the demo branch, and the new
					// account's token is then used to authorize; the balance text is left empty
					// and the trade buttons disabled.
					activity.binaryApiClient.demo = false;
					activity.binaryApiClient.authorize(activity.accounts.findAccount().token);
					activity.accountText.setText(activity.accounts.findAccount().loginId);
					activity.balanceText.setText(null);
					activity.tradeView.setTradeButtonsEnabled(false);
					activity.tradeView.setStake(1);
					// Unlike the demo branch, open contracts are cleared too, and the profit,
					// portfolio and statement layouts are reset rather than refilled.
					activity.openContracts.clear();
					activity.openContractsAdapter.notifyDataSetChanged();
					activity.portfolioContracts.clear();
					activity.portfolioAdapter.notifyDataSetChanged();
					activity.statementItems.clear();
					activity.statementAdapter.notifyDataSetChanged();
					activity.profitLayout.reset();
					activity.portfolioLayout.reset();
					activity.statementLayout.reset();
				}
			}
		}
	}

}
