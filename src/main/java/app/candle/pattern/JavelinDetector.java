package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import java.util.List;

/**
 * Looks for the 20-sample extreme a few samples back, followed by a turn in the last sample. Buy
 * checks precede sell checks at each offset.
 */
public class JavelinDetector implements Strategy {
    @Override
    public int evaluate(List<PriceQuote> quotes) {
        if (quotes == null || quotes.size() < 20) return 0; // Need 20 samples

        int n = quotes.size();
        // Both extremes start at the window's first sample, so the scan below covers exactly
        // n-20..n-1.
        int pMax = n - 20, pMin = n - 20;

        // Find max/min over the last 20 samples
        for (int i = n - 20; i < n; i++) {
            // Strict comparisons keep the earliest index of a repeated extreme. A later equal
            // value therefore never moves pMax or pMin.
            if (quotes.get(i).value < quotes.get(pMin).value) pMin = i;
            if (quotes.get(i).value > quotes.get(pMax).value) pMax = i;
        }

        // Buy: max at n-3, last sample above n-2
        if (pMax == n - 3 && quotes.get(n - 1).value > quotes.get(n - 2).value) {
            return 1;
        }
        // Sell: min at n-3, last sample below n-2
        if (pMin == n - 3 && quotes.get(n - 1).value < quotes.get(n - 2).value) {
            return -1;
        }

        // Buy: max at n-4, dip at n-2 followed by a rise
        if (pMax == n - 4 && quotes.get(n - 1).value > quotes.get(n - 2).value && 
            quotes.get(n - 2).value < quotes.get(n - 3).value) {
            return 1;
        }
        // Sell: min at n-4, peak at n-2 followed by a fall
        if (pMin == n - 4 && quotes.get(n - 1).value < quotes.get(n - 2).value && 
            quotes.get(n - 2).value > quotes.get(n - 3).value) {
            return -1;
        }

        // Buy: max at n-5, falling through n-2, rising at n-1
        if (pMax == n - 5 && quotes.get(n - 1).value > quotes.get(n - 2).value && 
            quotes.get(n - 2).value < quotes.get(n - 3).value && 
            quotes.get(n - 3).value < quotes.get(n - 4).value) {
            return 1;
        }
        // Sell: min at n-5, rising through n-2, falling at n-1
        if (pMin == n - 5 && quotes.get(n - 1).value < quotes.get(n - 2).value && 
            quotes.get(n - 2).value > quotes.get(n - 3).value && 
            quotes.get(n - 3).value > quotes.get(n - 4).value) {
            return -1;
        }

        return 0;
    }

    @Override
    public String getName() {
        return "Javelin";
    }

    @Override
    public int getId() {
        return 3;
    }
}
