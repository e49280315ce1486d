/*
 * Returns 1 after three straight rises and -1 after three straight non-rises across the last four
 * quotes. Either signal is kept only if a price trend detector reports the matching trend or
 * reports nothing.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.signal.trend.TrendDetector;
import app.signal.trend.PriceTrendDetector;
import java.util.List;

public class MomentumRideDetector implements Strategy {
    /**
     * The field is public, so a null field or a null detect result disables the trend filter.
     */
    public TrendDetector trendDetector;

    public MomentumRideDetector() {
        this.trendDetector = new PriceTrendDetector(5, 4);
    }

    @Override
    public int evaluate(List<PriceQuote> quotes) {
        if (quotes == null || quotes.size() < 5) return 0; // Need enough samples for pattern

        TrendDetector.Trend trend = trendDetector != null ? trendDetector.detect(quotes) : null;

        int n = quotes.size();
        // Direction of the last move
        boolean isBull = quotes.get(n - 1).value > quotes.get(n - 2).value;

        // Trend filter check
        if (trend != null) {
            // The trend is checked before the price pattern, so a mismatched trend returns 0
            // without the loop running.
            if (isBull && trend != TrendDetector.Trend.UPTREND) return 0;
            if (!isBull && trend != TrendDetector.Trend.DOWNTREND) return 0;
        }

        // The two moves before it must go the same way
        for (int i = 1; i < 3; i++) {
            // Equal values count as not rising. For example, 1, 2, 3, 4 across n-4..n-1 gives
            // three rises and returns 1 in an uptrend.
            boolean iBull = quotes.get(n - 1 - i).value > quotes.get(n - 2 - i).value;
            if (isBull != iBull) return 0;
        }

        return isBull ? 1 : -1;
    }

    @Override
    public String getName() {
        return "Momentum Ride";
    }

    @Override
    public int getId() {
        return 22;
    }
}
