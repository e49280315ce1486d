/*
 * Holds one alert built from explicit values or from a JSON object, and derives styledText by
 * removing bracket markup from text. Both constructors reset the bold range to -1 before calling
 * parseBoldMarkup, which only sets boldStart while it is -1.
 */
package app.alerts;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One alert entry. Its text may carry bracket markup, which parseBoldMarkup turns into styledText
 * plus a bold range.
 */
public class Alert {

    public int alertId;
    public String title;
    public String text;
    public String url;
    public int type;
    public int delaySecs;
    public boolean read;
    public Date date;
    public SpannableString styledText;
    /**
     * Offsets into styledText, not into text; -1 means no '[' or no ']' was seen.
     */
    public int boldStart;
    public int boldEnd;

    public Alert(int id, String title, String text) {
        type = 0;
        boldStart = -1;
        boldEnd = -1;
        alertId = id;
        this.title = title;
        this.text = text;
        parseBoldMarkup();
    }

    // Drops bracketed tags from the text; the first '[' opens and the last ']' closes the bold range.
    public final void parseBoldMarkup() {
        StringBuilder cleanText = new StringBuilder();
        int cleanLength = 0;
        boolean isBold = false;

        // Characters from a '[' to its ']' are dropped, so cleanLength does not grow across them:
        // "a[b]c]d" yields "acd" with a bold range from 1 to 2, making "c" bold.
        for(int i = 0, n = text.length(); i < n; ++i) {
            if(text.charAt(i) == '[') {
                if(boldStart == -1) boldStart = cleanLength;
                isBold = true;
            } else if(text.charAt(i) == ']') {
                boldEnd = cleanLength;
                isBold = false;
            } else if(!isBold) {
                cleanText.append(text.charAt(i));
                ++cleanLength;
            }
        }

        styledText = new SpannableString(cleanText.toString());

        // An empty range, as in "x[y]z" where both ends are 1, adds no span.
        if(boldStart != -1 && boldEnd != -1 && boldStart < boldEnd)
            styledText.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public Alert(JSONObject obj) throws JSONException {
        type = 0;
        boldStart = -1;
        boldEnd = -1;
        // A missing id becomes -1 and is rejected below; other missing keys fall back to empty
        // text, 0 or false.
        alertId = obj.optInt("id", -1);

        if(alertId == -1) throw new JSONException("Invalid alert ID");

        title = obj.optString("title");
        text = obj.optString("text");
        url = obj.optString("url");
        delaySecs = obj.optInt("delay_secs");
        read = obj.optBoolean("read");
        type = obj.optInt("type");

        if(obj.has("date"))
            date = new Date(obj.optLong("date"));

        parseBoldMarkup();
    }
}
