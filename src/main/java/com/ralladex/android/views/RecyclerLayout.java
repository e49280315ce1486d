/*
 * Overlays a centred message text and a centred progress spinner on a recycler view that fills the
 * frame. At most one status view is visible at a time. showMessage, showProgress and hideStatus
 * switch between them. refresh picks a state from the adapter's item count. Each list item is
 * padded on every side by a decoration.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.bonustradesimulator.R;

public class RecyclerLayout extends FrameLayout {

    public RecyclerView recyclerView;
    public TextView messageView;
    public ProgressBar progressBar;

    public RecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        recyclerView = new RecyclerView(context, null);
        messageView = new TextView(context);
        progressBar = new ProgressBar(context);

        // Adding order sets drawing order, so the progress bar sits on top of the message, which
        // sits on top of the list.
        addView(recyclerView);
        addView(messageView);
        addView(progressBar);

        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.RecyclerLayoutMessage));

        messageView.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        // After addView the frame has given each child FrameLayout params, which is why the casts
        // succeed; reading them before addView would give nothing to cast.
        final LayoutParams recyclerLayoutParams = (LayoutParams)recyclerView.getLayoutParams();
        recyclerLayoutParams.width = LayoutParams.MATCH_PARENT;
        recyclerLayoutParams.height = LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(recyclerLayoutParams);

        final LayoutParams messageLayoutParams = (LayoutParams)messageView.getLayoutParams();
        messageLayoutParams.width = LayoutParams.WRAP_CONTENT;
        messageLayoutParams.height = LayoutParams.WRAP_CONTENT;
        messageLayoutParams.gravity = Gravity.CENTER;
        messageView.setLayoutParams(messageLayoutParams);

        final LayoutParams progressLayoutParams = (LayoutParams)progressBar.getLayoutParams();
        progressLayoutParams.width = LayoutParams.WRAP_CONTENT;
        progressLayoutParams.height = LayoutParams.WRAP_CONTENT;
        progressLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressLayoutParams);

        recyclerView.addItemDecoration(new PaddingDecoration());
    }

    public class PaddingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Read once from a dimension resource when the decoration is created, as whole pixels.
         */
        public int padding = getResources().getDimensionPixelSize(R.dimen.FinancesPadding);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 0);
            // Every side of every item gets the padding, so two neighbouring items are 2 × padding
            // apart and the list edges are 1 × padding from the items; the earlier zeroing is
            // overwritten at once.
            outRect.set(padding, padding, padding, padding);
        }
    }

    public void hideStatus() {
        messageView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    /**
     * An empty list shows the last message set by showMessage again; a filled list hides the
     * status views.
     */
    public void refresh() {
        // A missing adapter counts as empty; if showMessage was never called, the message view
        // shows whatever text it already holds.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0)
            showMessage(messageView.getText().toString());
        else
            hideStatus();
    }

    public void reset() {
        // The message text is kept, so a later refresh on an empty list shows it again.
        hideStatus();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
