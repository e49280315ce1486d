/*
 * Static helpers that turn values into display text or URL-encoded text.
 */
package app.trading.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class Formats {

    /**
     * Keeps at least one integer digit and at most two decimals: 3.456 gives "3.46" and 2.0 gives
     * "2".
     */
    public static DecimalFormat priceFormat = new DecimalFormat("#0.##");

    public static String urlEncode(String value) {
        String result;
        try {
            result = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch should not run in practice.
            result = "";
        }
        return result;
    }

    public static String currencySymbol(String currency) {
        switch (currency) {
            case "UST":
                return "₮";
            case "BTC":
                return "₿";
            case "LTC":
                return "Ł";
            case "ETH":
                return "Ξ";
            case "GBP":
                return "£";
            case "EUR":
                return "€";
            // Any other code, including "", falls back to "$"; a null code throws
            // NullPointerException at the switch.
            default:
                return "$";
        }
    }
}
