/*
 * One-shot layout listener that asks an AccountFieldsView to paginate itself.
 */
package app.ui.actions;

import android.view.View;

import com.ralladex.android.views.AccountFieldsView;

/**
 * Paginates the form once, after the layout that follows the visibility pass has measured it.
 */
public class FieldsLayoutListener implements View.OnLayoutChangeListener {
    public final AccountFieldsView view;

    public FieldsLayoutListener(AccountFieldsView view) {
        this.view = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing itself first means later layout passes, including any that paginate causes,
        // don't run paginate again.
        v.removeOnLayoutChangeListener(this);
        view.paginate();
    }
}
