/*
 * Opens HelpActivity from the intent the main menu's help item starts, then checks the three tabs
 * built from the assets: the visible tab, the titles, and the colour, bold and green spans and the
 * rule line. It then fires each kind of link span directly. label finds a paragraph by its opening
 * text, and tap finds the first span of a type across the tabs. Each tap clears the recorded
 * intents first, so the next started activity is the one that tap caused.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralladex.android.apps.bonustrade.activities.FullAppActivity;
import com.ralladex.android.apps.bonustrade.activities.HelpActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: Help's three tabs from the assets with their markup, and the tags that act. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpShowsTheAssetsWithTheirMarkupAndItsTagsAct() {
        MainActivity main = (MainActivity) AppHost.launch();
        // The help screen is built from the intent the menu item starts, so it gets whatever
        // extras the menu passes.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, MenuTest.open(main, R.id.action_help)).setup().get();
        assertTrue(help.tabContent1.isShown());
        assertEquals(View.GONE, help.tabContent3.getVisibility());
        assertEquals("Terms of use", label(help.tabContent2, "Terms").getText().toString());
        assertEquals("Privacy policy", label(help.tabContent3, "Privacy").getText().toString());

        TextView title = label(help.tabContent1, "Frequently");
        assertEquals(color(help, R.color.HelpTextTitle), title.getCurrentTextColor());
        assertEquals(color(help, R.color.HelpTextSubtitle), label(help.tabContent1, "What is this app?").getCurrentTextColor());
        // The bullet paragraph's first character carries a bold style span.
        Spanned bullet = (Spanned) label(help.tabContent1, "\u2022 Choose an asset").getText();
        assertEquals(Typeface.BOLD, bullet.getSpans(0, 1, StyleSpan.class)[0].getStyle());
        Spanned green = (Spanned) label(help.tabContent1, "This app is").getText();
        ForegroundColorSpan span = green.getSpans(0, green.length(), ForegroundColorSpan.class)[0];
        assertEquals(color(help, R.color.text_green), span.getForegroundColor());
        // The green span covers exactly the words "virtual money" and no more.
        assertEquals("virtual money", green.subSequence(green.getSpanStart(span), green.getSpanEnd(span)).toString());
        boolean rule = false;
        ViewGroup faq = (ViewGroup) ((ScrollView) help.tabContent1).getChildAt(0);
        // The loop keeps OR-ing, so one child with a delimiter-coloured background among the FAQ
        // lines is enough.
        for (int i = 0; i < faq.getChildCount(); i++) rule |= faq.getChildAt(i).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) faq.getChildAt(i).getBackground()).getColor() == color(help, R.color.Help_DelimiterColor);
        assertTrue(rule);

        tap(help, HelpActivity.FeedbackLinkSpan.class);
        String mail = shadowOf(help).getNextStartedActivity().getDataString();
        assertTrue(mail, mail.startsWith("mailto:feedback%40example.com?subject="));
        assertEquals("Version 2.4 (Build 1) \n\n" + help.getString(R.string.LeaveFeedbackEmailMessage) + "\n\n",
                Uri.decode(mail.substring(mail.indexOf("&body=") + 6)));
        // On a device without a mail app the link opens nothing.
        shadowOf(help.getApplication()).checkActivities(true);
        tap(help, HelpActivity.FeedbackLinkSpan.class);
        shadowOf(help.getApplication()).checkActivities(false);
        tap(help, HelpActivity.ShareLinkSpan.class);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(help).getNextStartedActivity().getAction());
        tap(help, HelpActivity.BonusTradeLinkSpan.class);
        assertEquals(FullAppActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        tap(help, HelpActivity.RateLinkSpan.class);
        // The full app asks about the user's experience in a dialog; the other build opens the
        // store page.
        if (help.getResources().getBoolean(R.bool.IsFullApp)) {
            RatingTest.settle();
            assertNotNull(RatingTest.shown(help, "dialogQuestionExperience"));
        } else {
            AppConfigTest.assertStorePage(shadowOf(help).getNextStartedActivity());
        }
        tap(help, HelpActivity.PrivacyLinkSpan.class);
        // The privacy link switches to the third tab, position 2, and hides the first.
        assertEquals(2, help.tabLayout.getSelectedTabPosition());
        assertTrue(help.tabContent3.isShown());
        assertEquals(View.GONE, help.tabContent1.getVisibility());
    }

    static int color(HelpActivity help, int id) {
        // Resolved against the activity, the same context the help screen uses for its colours.
        return ContextCompat.getColor(help, id);
    }

    /** The paragraph of a tab that starts with this text. */
    static TextView label(View tab, String start) {
        // Each tab is a ScrollView whose single child holds the paragraphs; views that are not
        // text are skipped, and a missing paragraph fails the test.
        ViewGroup lines = (ViewGroup) ((ScrollView) tab).getChildAt(0);
        for (int i = 0; i < lines.getChildCount(); i++) {
            View line = lines.getChildAt(i);
            if (line instanceof TextView && ((TextView) line).getText().toString().startsWith(start)) return (TextView) line;
        }
        throw new AssertionError("No paragraph starts with " + start);
    }

    /** Taps the first link of this kind in the three tabs. */
    static void tap(HelpActivity help, Class<? extends ClickableSpan> type) {
        // Clearing first makes getNextStartedActivity return only what this tap starts, or null
        // when it starts nothing.
        shadowOf(help).clearNextStartedActivities();
        for (View tab : new View[]{help.tabContent1, help.tabContent2, help.tabContent3}) {
            ViewGroup lines = (ViewGroup) ((ScrollView) tab).getChildAt(0);
            for (int i = 0; i < lines.getChildCount(); i++) {
                if (!(lines.getChildAt(i) instanceof TextView)) continue;
                TextView line = (TextView) lines.getChildAt(i);
                ClickableSpan[] spans = ((Spanned) line.getText()).getSpans(0, line.getText().length(), type);
                if (spans.length > 0) {
                    // The span's click runs directly on its TextView without a touch, and only for
                    // the first match in tab order 1, 2, 3.
                    spans[0].onClick(line);
                    return;
                }
            }
        }
        fail("No " + type.getSimpleName());
    }
}
