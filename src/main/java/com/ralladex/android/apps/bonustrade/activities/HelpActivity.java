/*
 * Shows a three-tab help screen whose text is read from asset files and rendered as styled, partly
 * clickable paragraphs. In onCreate, loadContent is called once per tab. It reads one asset line
 * at a time, turns "***" lines into divider views and every other non-blank line into a TextView
 * built by buildParagraph. buildParagraph splits a line on bracket tags, strips them, records
 * their character ranges as StyleTag objects, and then applies colour, bold and ClickableSpan
 * subclasses over those ranges. The link spans call back into the activity to rate, share, send
 * feedback, open the full app or switch to the privacy tab. The rating callbacks share the
 * rateVisible flag with the options menu.
 */
package com.ralladex.android.apps.bonustrade.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.trading.core.Formats;
import app.ui.actions.BaseActivity;
import app.ui.actions.RatingDialogListener;
import app.dialog.RateDialog;

import com.ralladex.bonustradesimulator.R;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HelpActivity extends BaseActivity {
    /**
     * Tab positions 0, 1 and 2 show tabContent1, tabContent2 and tabContent3; the tab listener
     * reads these fields, so they must be assigned before any tab is selected.
     */
    public TabLayout tabLayout;
    public View tabContent1;
    public View tabContent2;
    public View tabContent3;

    /**
     * Read by onPrepareOptionsMenu; once hideRate sets it false, nothing in this class sets it
     * back to true.
     */
    public boolean rateVisible = true;

    /**
     * Character range of one markup tag in the stripped paragraph text; start is the text length
     * when the opening tag is met, and end stays 0 until its closing tag is met.
     */
    public class StyleTag {
        public String tag;
        public int start;
        public int end;
        public StyleTag(String tag, int start) {
            this.tag = tag;
            this.start = start;
        }
        @Override
        public String toString(){
            return tag + "; " + Integer.toString(start) + "; " + Integer.toString(end);
        }
    }

    /**
     * Each link span below only overrides the click action and drops the underline; the link
     * colour and bold come from separate spans added in buildParagraph.
     */
    public class BonusTradeLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View textView) {
            HelpActivity.this.openFullApp();
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }

    public class RateLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View textView) {
            // With own billing the store page for the app's package id is opened; otherwise the
            // in-app rating prompt is shown instead.
            if (HelpActivity.this.hasOwnBilling())
                HelpActivity.this.openStorePage("com.ralladex.bonustradesimulator");
            else
                HelpActivity.this.showRatingPrompt();
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }

    public class ShareLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View textView) {
            HelpActivity.this.shareApp();
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }

    public class FeedbackLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View textView) {
            Activity activity = HelpActivity.this;
            Context applicationContext = activity.getApplicationContext();
            Resources resources = applicationContext.getResources();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The body carries the version and build numbers ahead of the localised message,
            // separated by blank lines.
            String body = String.format("Version %s (Build %s) \n\n%s\n\n", "2.4", "1",
                    resources.getString(R.string.LeaveFeedbackEmailMessage));
            // Subject and body are each passed through Uri.encode so spaces, newlines and '&'
            // cannot break the mailto query.
            intent.setData(Uri.parse(String.format("mailto:%s?subject=%s&body=%s",
                    Uri.encode(applicationContext.getString(R.string.feedback_email)),
                    Uri.encode(resources.getString(R.string.LeaveFeedbackEmailSubject)), Uri.encode(body))));
            // Without a mail app there is nothing to open.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }

    public class PrivacyLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View textView) {
            // Index 2 is the third tab, which loadContent filled from the "privacy" asset.
            tabLayout.getTabAt(2).select();
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }

    @Override
    public void showExperienceDialog(){
        super.showExperienceDialog();
        // The app now counts as rated, so the rate item is hidden as well.
        hideRate();
    }

    @Override
    public void onRateDialogClosed(){
        // The rated flag changes what the menu shows, so the menu is rebuilt here as well
        // as in hideRate.
        markAppRated();
        invalidateOptionsMenu();
        hideRate();
    }

    /**
     * Same steps as onRateDialogClosed, so choosing a rating and closing the dialog both leave the
     * app marked rated with the rate item hidden.
     */
    @Override
    public void onRatingSelected(){
        markAppRated();
        invalidateOptionsMenu();
        hideRate();
    }

    /**
     * Expects a line that is not blank after trimming, as loadContent only passes such lines; one
     * leading '#' makes a 20sp title, two make a 16sp subtitle, and anything else is body text
     * with 1.25x line spacing.
     */
    public final TextView buildParagraph(String str) {
        str = str.trim();

        TextView label = new TextView(this);
        label.setTextIsSelectable(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        label.setTextColor(ContextCompat.getColor(this, R.color.HelpTextParagraph));

        // Example: "## Setup" loses the first '#' here and the second in the nested check, leaving
        // "Setup" at 16sp with the subheading margin and subtitle colour.
        if (str.substring(0, 1).equals("#")) {
            params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.content_heading_margin));
            label.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            label.setTextColor(ContextCompat.getColor(this, R.color.HelpTextTitle));
            label.setTextSize(20);
            str = str.substring(1).trim();
            if (str.substring(0, 1).equals("#")) {
                str = str.substring(1).trim();
                params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.content_subheading_margin));
                label.setTextSize(16);
                label.setTextColor(ContextCompat.getColor(this, R.color.HelpTextSubtitle));
            }
        } else {
            label.setLineSpacing(0, 1.25f);

            params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.Help_TextBottomMargin));
        }
        label.setLayoutParams(params);

        // The '~' test runs after any heading marks are removed, so a bullet can also follow them;
        // "~ Item" becomes "• Item" with only the bullet character in bold.
        StyleSpan boldBullet = null;
        if (str.substring(0, 1).equals("~")) {
            str = "\u2022" + str.substring(1);
            boldBullet = new StyleSpan(Typeface.BOLD);
        }

        // Splits the line into plain runs and bracket tags: '[' closes the current run and starts
        // a new one, and ']' is appended and closes the run. For "Tap [rate]here[/rate] now" this
        // gives "Tap ", "[rate]", "here", "[/rate]" and " now". Empty runs can be added, which is
        // harmless because they append nothing.
        String currentToken = "";
        ArrayList<String> tokens = new ArrayList<String>();
        for (int i = 0, len = str.length(); i < len; i++) {
            String letter = str.substring(i, i + 1);
            if (letter.equals("["))
            {
                tokens.add(currentToken);
                currentToken = "";
            }

            if (letter.equals("]")) {
                currentToken +=letter;
                tokens.add(currentToken);
                currentToken = "";
            } else {
                currentToken += letter;
            }
        }
        // The text after the last ']' is still pending when the loop ends, so it is added here.
        tokens.add(currentToken);
        str = "";
        // Known tags are dropped from the text and only their offsets are kept; a bracketed token
        // that matches no tag is kept as literal text. For the example above, "Tap " sets
        // rate.start to 4, "here" brings the length to 8 for rate.end, and the final text is "Tap
        // here now".
        ArrayList<StyleTag> styleTags = new ArrayList<StyleTag>();
        for (int i = 0, len = tokens.size(); i < len; i++) {
            String token = tokens.get(i);
            if (token.equals("[green]"))
            {
                styleTags.add(new StyleTag("green", str.length()));
            }
            else if (token.equals("[/green]"))
            {
                // Each closing tag sets the end of the last StyleTag added, whatever its name, so
                // each pair must close before the next one opens.
                styleTags.get(styleTags.size() - 1).end = str.length();
            }
            else if (token.equals("[grey]"))
            {
                styleTags.add(new StyleTag("grey", str.length()));
            }
            else if (token.equals("[/grey]"))
            {
                styleTags.get(styleTags.size() - 1).end = str.length();
            }
            else if (token.equals("[rate]"))
            {
                styleTags.add(new StyleTag("rate", str.length()));
            }
            else if (token.equals("[/rate]"))
            {
                styleTags.get(styleTags.size() - 1).end = str.length();
            }
            else if (token.equals("[share]"))
            {
                styleTags.add(new StyleTag("share", str.length()));
            }
            else if (token.equals("[/share]"))
            {
                styleTags.get(styleTags.size() - 1).end = str.length();
            }
            else if (token.equals("[feedback]"))
            {
                styleTags.add(new StyleTag("feedback", str.length()));
            }
            else if (token.equals("[/feedback]"))
            {
                styleTags.get(styleTags.size() - 1).end = str.length();
            }
            else if (token.equals("[privacy]"))
            {
                styleTags.add(new StyleTag("privacy", str.length()));
            }
            else if (token.equals("[/privacy]"))
            {
                styleTags.get(styleTags.size() - 1).end = str.length();
            }
            else if (token.toLowerCase().equals("[bonustrade]"))
            {
                styleTags.add(new StyleTag("bonustrade", str.length()));
            }
            else if (token.toLowerCase().equals("[/bonustrade]"))
            {
                styleTags.get(styleTags.size() - 1).end = str.length();
            }
            else
            {
                str+=token;
            }
        }
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(str);

        if (boldBullet != null) {
            spanText.setSpan(boldBullet, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        for (int i = 0, len = styleTags.size(); i < len; i++) {
            // A new StyleSpan is made for each tag because attaching the same span object to a
            // Spannable again moves it instead of adding a second copy.
            StyleSpan bold = new StyleSpan(Typeface.BOLD);

            // Link tags get a click handler, bold and the link colour; green gets bold and green;
            // grey only gets the muted colour.
            switch (styleTags.get(i).tag.toLowerCase()) {
                case "privacy":
                    ForegroundColorSpan privacyColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.HelpTextLink));
                    spanText.setSpan(new PrivacyLinkSpan(), styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(bold, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(privacyColor, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "feedback":
                    ForegroundColorSpan feedbackColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.HelpTextLink));
                    spanText.setSpan(new FeedbackLinkSpan(), styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(bold, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(feedbackColor, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "share":
                    ForegroundColorSpan shareColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.HelpTextLink));
                    spanText.setSpan(new ShareLinkSpan(), styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(bold, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(shareColor, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "rate":
                    ForegroundColorSpan rateColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.HelpTextLink));
                    spanText.setSpan(new RateLinkSpan(), styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(bold, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(rateColor, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "bonustrade":
                    ForegroundColorSpan bonusTradeColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.HelpTextLink));
                    spanText.setSpan(new BonusTradeLinkSpan(), styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(bold, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(bonusTradeColor, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "green":
                    ForegroundColorSpan textColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_green));
                    spanText.setSpan(bold, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(textColor, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "grey":
                    ForegroundColorSpan unimportantColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.HelpTextUnimportant));
                    spanText.setSpan(unimportantColor, styleTags.get(i).start, styleTags.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
        }
        // Without LinkMovementMethod the TextView would not send touches to the ClickableSpan
        // objects, so the links would show but not respond.
        label.setMovementMethod(LinkMovementMethod.getInstance());
        label.setText(spanText);

        return label;
    }

    /**
     * Builds the full-width horizontal rule that loadContent inserts for a "***" line; its height
     * and margins come from dimension resources.
     */
    public final View createDelimiter(){
        View delimiter = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.height = getResources().getDimensionPixelSize(R.dimen.Help_DelimiterHeight);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.Help_DelimiterTopMargin);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.Help_DelimiterBottomMargin);

        delimiter.setLayoutParams(params);

        delimiter.setBackgroundColor(ContextCompat.getColor(this, R.color.Help_DelimiterColor));

        return delimiter;
    }

    // Loads content from asset files
    public final void loadContent(String filename, int tabId) {
        InputStream input = null;

        // Example: with a German default locale this first tries "faq-de.txt" and then falls back
        // to "faq.txt"; if neither exists, the tab is left empty.
        String localeLang = Locale.getDefault().getLanguage().toLowerCase();
        try {
            // Try to find localised one
            input = getAssets().open(String.format("%s-%s.txt", filename, localeLang));
        } catch (IOException e) {
            // Load default one if no localisation exists
            try {
                input = getAssets().open(String.format("%s.txt", filename));
            } catch (IOException ignored) {
            }
        }

        if (input != null) {
            try {
                // Every paragraph goes into one padded vertical LinearLayout, because the target
                // ScrollView can hold only a single child.
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                LinearLayout innerLayout = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                innerLayout.setOrientation(LinearLayout.VERTICAL);

                int padding = (int) getResources().getDimension(R.dimen.content_layout_padding);
                innerLayout.setPadding(padding, padding, padding, padding);
                innerLayout.setLayoutParams(params);

                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines only separate paragraphs in the asset and produce no view.
                    if (line.trim().equals("")) continue;
                    if (line.trim().equalsIgnoreCase("***")){
                        innerLayout.addView(createDelimiter());
                    }
                    else{
                        innerLayout.addView(buildParagraph(line));
                    }
                }
                // The tabId must name a ScrollView in the layout. A ScrollView takes only one
                // child, so this runs once per tab.
                ScrollView scrollView = findViewById(tabId);
                scrollView.addView(innerLayout);

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout setup has to come first because every findViewById call below depends on it.
        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's up arrow behaves like the system back button.
                HelpActivity.this.onBackPressed();
            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>(){
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // All three panels are hidden before the selected one is shown, so exactly one is
                // visible after each selection; positions outside 0 to 2 would leave all of them
                // hidden.
                HelpActivity.this.tabContent1.setVisibility(View.GONE);
                HelpActivity.this.tabContent2.setVisibility(View.GONE);
                HelpActivity.this.tabContent3.setVisibility(View.GONE);
                switch(tab.getPosition()){
                    case 0: HelpActivity.this.tabContent1.setVisibility(View.VISIBLE); break;
                    case 1: HelpActivity.this.tabContent2.setVisibility(View.VISIBLE); break;
                    case 2: HelpActivity.this.tabContent3.setVisibility(View.VISIBLE); break;
                }
            }
        });

        tabContent1 = findViewById(R.id.tabcontent1);
        tabContent2 = findViewById(R.id.tabcontent2);
        tabContent3 = findViewById(R.id.tabcontent3);

        // Populate help
        loadContent("faq",R.id.tabcontent1);
        loadContent("terms",R.id.tabcontent2);
        loadContent("privacy",R.id.tabcontent3);

        getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Selecting the first tab at the end sets the starting panel through the listener
        // registered above.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The help item comes from the shared main menu and is hidden here because this screen is
        // already the help screen.
        MenuItem item = menu.findItem(R.id.action_help);
        item.setVisible(false);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is invalidated, which is how hideRate removes the rate item from
        // a menu that is already shown.
        if (!rateVisible){
            MenuItem item = menu.findItem(R.id.action_rate);
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void hideRate(){
        rateVisible = false;
        invalidateOptionsMenu();
    }

    @Override
    public void showRateDialog(){
        // Display rate app dialog
        RateDialog rateDialog = new RateDialog();

        // The listener is attached before show so that the dialog has it when the user responds.
        rateDialog.listener = new RatingDialogListener(this, rateDialog);
        rateDialog.show(getSupportFragmentManager(), "dialogRate");
    }
}
