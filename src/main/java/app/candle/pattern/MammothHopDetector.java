/*
 * Signals when a series from SdkUtils.smoothPrices crosses the 14-period EMA between the last two
 * quotes. Buys are kept only in an uptrend and sells only in a downtrend, as judged by a band
 * trend detector, and the result is 1, -1 or 0.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.signal.trend.TrendDetector;
import app.signal.trend.BandTrendDetector;
import app.util.SdkUtils;
import java.util.List;

public class MammothHopDetector implements Strategy {
    /**
     * The field is public. If it is null, or its detect returns null, the filter is off and any
     * crossover counts.
     */
    public TrendDetector trendDetector;

    public MammothHopDetector() {
        this.trendDetector = new BandTrendDetector(5, 4, 20);
    }

    @Override
    public int evaluate(List<PriceQuote> quotes) {
        if (quotes == null || quotes.size() < 16) return 0;

        TrendDetector.Trend trend = trendDetector != null ? trendDetector.detect(quotes) : null;

        double[] mama = SdkUtils.smoothPrices(quotes, 0.5, 0.05);
        double[] ema = SdkUtils.computeEma(quotes, 14);

        double currentMama = mama[mama.length - 1];
        double prevMama = mama[mama.length - 2];
        double currentEma = ema[ema.length - 1];
        double prevEma = ema[ema.length - 2];

        // Crossover with trend confirmation
        if (currentMama > currentEma && prevMama < prevEma) {
            // A buy cross under any other trend ends at the final return 0, and the sell branch is
            // not tried.
            if (trend == null || trend == TrendDetector.Trend.UPTREND) {
                return 1; // Buy
            }
        } else if (currentMama < currentEma && prevMama > prevEma) {
            if (trend == null || trend == TrendDetector.Trend.DOWNTREND) {
                return -1; // Sell
            }
        }

        return 0;
    }

    @Override
    public String getName() {
        return "Mammoth Hop";
    }

    @Override
    public int getId() {
        return 14;
    }
}
