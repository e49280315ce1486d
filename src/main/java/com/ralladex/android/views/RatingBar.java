/*
 * Builds a row of five star images and turns a click into a rating. The star at index p gets the
 * selected tint, as does every star before it. Stars after it lose their tint. The rating is
 * stored as p + 1 and sent to an optional listener.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.ralladex.bonustradesimulator.R;

public class RatingBar extends LinearLayout {

	public interface OnStarSelectListener {
		void onStarSelected(int rating);
	}

	public OnStarSelectListener starSelectListener;
	public int rating = 0;
	public ImageView stars[];
	public int starCount = 5;

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LinearLayout.LayoutParams layoutParams;

		// The array is fixed at 5 while the loop runs to starCount, so the two values must stay
		// equal.
		stars = new ImageView[5];

		StarClickListener starClickListener = new StarClickListener();

		layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One params object is shared by every star except the first, so the margin only spaces
		// stars apart and the row has no leading gap.
		layoutParams.leftMargin = (int)getResources().getDimension(R.dimen.rating_bar_stars_spacing);

		for (int i = 0; i < starCount; i++) {
			StarImageView starImageView = new StarImageView(context);
			starImageView.setImageResource(R.drawable.ic_star_32dp);
			if (i != 0) {
				starImageView.setLayoutParams(layoutParams);
			}
			starImageView.position = i;
			starImageView.setOnClickListener(starClickListener);
			addView(starImageView);
			stars[i] = starImageView;
		}
	}
	
	public int getSelectedRating() {
		return rating;
	}

	public void setOnStarSelectListener(OnStarSelectListener listener) {
		starSelectListener = listener;
	}

	public class StarClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// position is the index given at construction; clicking the third star (pos 2) tints
			// stars 0 to 2, clears 3 and 4, and reports 3.
			int pos = ((StarImageView)view).position;
			for (int i = 0; i < starCount; i++) {
				if (i <= pos) {
					ImageViewCompat.setImageTintList(
						stars[i],
						ColorStateList.valueOf(ContextCompat.getColor(
								RatingBar.this.getContext(), R.color.RatingBar_StarSelectedColor)));
				} else {
					// A null tint list removes the tint, so the drawable shows its own colour
					// again.
					ImageViewCompat.setImageTintList(
						stars[i],
						null);
				}
			}

			// The listener runs before rating is updated, so calling getSelectedRating inside the
			// callback still returns the previous value.
			if (starSelectListener != null) {
				starSelectListener.onStarSelected(pos + 1);
			}

			rating = pos + 1;
		}
	}
	
	public class StarImageView extends AppCompatImageView {
		public int position;

		public StarImageView(Context context) {
			super(context, null);
		}
	}
}
