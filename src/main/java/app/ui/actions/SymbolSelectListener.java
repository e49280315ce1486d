/*
 * Holds the main activity's trade-view holder for symbol-selection dialog callbacks; no behavior
 * is defined here.
 */
package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import app.dialog.SelectSymbolDialog;

public class SymbolSelectListener implements SelectSymbolDialog.SymbolSelectionListener {
    public final MainActivity.TradeViewListener holder;

    public SymbolSelectListener(MainActivity.TradeViewListener holder) {
        this.holder = holder;
    }
}
