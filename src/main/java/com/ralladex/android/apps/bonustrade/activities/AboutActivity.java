package com.ralladex.android.apps.bonustrade.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ui.actions.BaseActivity;
import app.ui.actions.FeedbackListener;
import app.ui.actions.HideRatingRunnable;
import app.dialog.QuestionFeedbackDialog;

import com.ralladex.android.views.RatingBar;
import com.ralladex.bonustradesimulator.R;

public class AboutActivity extends BaseActivity
{
	public RatingBar ratingBar;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow behaves exactly like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

		ratingBar = (RatingBar)findViewById(R.id.rating_bar);

		// The default of false means the rating prompt shows on a first visit.
		boolean hasRated = getSharedPreferences("prefs", Context.MODE_PRIVATE)
				.getBoolean("user_has_rated_app", false);

		if(hasRated)
		{
			// This hides the whole rating container, and no star listener is attached, so a user
			// who already rated cannot rate again here.
			findViewById(R.id.rating).setVisibility(View.GONE);
		}

		else ratingBar.setOnStarSelectListener(new StarRatingHandler());

		// Display version info and copyright.
        ((TextView)findViewById(R.id.version))
                .setText(String.format(getResources().getString(R.string.AboutActivity_Version), "2.4"));

        ((TextView)findViewById(R.id.build))
                .setText(String.format(getResources().getString(R.string.AboutActivity_Build), "1", "February 21, 2021"));

        ((TextView)findViewById(R.id.copyright))
                .setText(String.format(getString(R.string.AboutActivity_Copyright), "2021"));
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);

		menu.findItem(R.id.action_about).setVisible(false);
		menu.findItem(R.id.action_rate).setVisible(false);

		return true;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}


	public class StarRatingHandler implements RatingBar.OnStarSelectListener
	{
		@Override
		public void onStarSelected(int starsValue)
		{
			switch(starsValue)
			{
				case 5: // Five-stars

					// Five stars opens the store page and sends a report only when hasOwnBilling
					// is true; otherwise the user just sees the close toast and no report is sent.
					if(hasOwnBilling())
					{
						openStorePage("com.ralladex.bonustradesimulator");
						sendFeedbackReport(5, "No feedback due to high rating selected");

						Toast.makeText(getApplicationContext(),
								R.string.DialogRate_ToastAfterFiveStars, Toast.LENGTH_LONG).show();
					}

					else
					{
						Toast.makeText(getApplicationContext(),
								R.string.DialogRate_ToastAfterClose, Toast.LENGTH_LONG).show();
					}

					break;

				case 4:

					// Four stars always sends a report but never opens the store page.
					sendFeedbackReport(4, "No feedback due to high rating selected");

					Toast.makeText(getApplicationContext(),
							R.string.DialogRate_ToastAfterClose, Toast.LENGTH_LONG).show();

					break;

				// Every other value, for example 1 to 3 stars, opens the feedback question dialog,
				// whose listener receives the star count.
				default: // Any other rating

					QuestionFeedbackDialog dialog = new QuestionFeedbackDialog();
					dialog.listener = new FeedbackListener(AboutActivity.this, starsValue);
					dialog.show(getSupportFragmentManager(), "dialogQuestionExperience");
			}

			// This runs after every branch, so any rating hides the prompt 250 ms later and marks
			// the app rated.
			new Handler().postDelayed(new HideRatingRunnable(AboutActivity.this), 250);
			markAppRated();
		}
	}
}
