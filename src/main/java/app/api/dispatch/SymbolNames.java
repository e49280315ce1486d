/*
 * Holds two static tables that are filled once when the class loads: a map from the symbol codes
 * the server uses to display names, and the set of codes that BinaryApiManager.loadSymbols skips.
 */
package app.api.dispatch;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SymbolNames {

    /**
     * Codes missing from this map have no name here, so a lookup returns null and callers must
     * handle that.
     */
    public static final Map<String, String> names = new HashMap<>();
    /**
     * Set in the static block below; all five excluded codes also have entries in names, so name
     * lookups still work for them.
     */
    public static final Set<String> excludedSymbols;
    static {
        // In order, the entries are four WLD currency indices, the RDBEAR and RDBULL indices, 23
        // frx currency pairs, five 1HZ volatility indices and five R_ volatility indices, which
        // makes 39 entries.
        names.put("WLDAUD", "AUD Index");
        names.put("WLDGBP", "GBP Index");
        names.put("WLDUSD", "USD Index");
        names.put("WLDEUR", "EUR Index");
        names.put("RDBEAR", "Bear Market Index");
        names.put("RDBULL", "Bull Market Index");
        names.put("frxAUDCAD", "AUD/CAD");
        names.put("frxAUDCHF", "AUD/CHF");
        names.put("frxAUDJPY", "AUD/JPY");
        names.put("frxAUDNZD", "AUD/NZD");
        names.put("frxAUDUSD", "AUD/USD");
        names.put("frxEURAUD", "EUR/AUD");
        names.put("frxEURCAD", "EUR/CAD");
        names.put("frxEURCHF", "EUR/CHF");
        names.put("frxEURGBP", "EUR/GBP");
        names.put("frxEURJPY", "EUR/JPY");
        names.put("frxEURNZD", "EUR/NZD");
        names.put("frxEURUSD", "EUR/USD");
        names.put("frxGBPAUD", "GBP/AUD");
        names.put("frxGBPCAD", "GBP/CAD");
        names.put("frxGBPCHF", "GBP/CHF");
        names.put("frxGBPJPY", "GBP/JPY");
        names.put("frxGBPNOK", "GBP/NOK");
        names.put("frxGBPNZD", "GBP/NZD");
        names.put("frxGBPUSD", "GBP/USD");
        names.put("frxNZDJPY", "NZD/JPY");
        names.put("frxUSDCAD", "USD/CAD");
        names.put("frxUSDCHF", "USD/CHF");
        names.put("frxUSDJPY", "USD/JPY");
        names.put("1HZ10V", "Volatility 10 (1s) Index");
        names.put("1HZ25V", "Volatility 25 (1s) Index");
        names.put("1HZ50V", "Volatility 50 (1s) Index");
        names.put("1HZ75V", "Volatility 75 (1s) Index");
        names.put("1HZ100V", "Volatility 100 (1s) Index");
        names.put("R_10", "Volatility 10 Index");
        names.put("R_25", "Volatility 25 Index");
        names.put("R_50", "Volatility 50 Index");
        names.put("R_75", "Volatility 75 Index");
        names.put("R_100", "Volatility 100 Index");

        // Symbols left out of the loaded symbol list
        excludedSymbols = new HashSet<>();
        // Only the 1HZ codes are excluded; the R_ codes with the same volatility numbers stay in
        // the loaded list.
        excludedSymbols.add("1HZ10V");
        excludedSymbols.add("1HZ25V");
        excludedSymbols.add("1HZ50V");
        excludedSymbols.add("1HZ75V");
        excludedSymbols.add("1HZ100V");
    }
}
