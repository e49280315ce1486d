/*
 * Emits a buy or sell when the 14-period EMA crosses the 14-period SMA between the last two
 * quotes. Buys are kept only in an uptrend and sells only in a downtrend, as judged by a price
 * trend detector, or whenever that detector gives no trend.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.signal.trend.TrendDetector;
import app.signal.trend.PriceTrendDetector;
import app.util.SdkUtils;
import java.util.List;

public class EclipseFlareDetector implements Strategy {
    /**
     * The field is public, so it can be swapped or set to null. A null field or a null result from
     * detect turns the filter off.
     */
    public TrendDetector trendDetector;

    public EclipseFlareDetector() {
        this.trendDetector = new PriceTrendDetector(5, 4);
    }

    @Override
    public int evaluate(List<PriceQuote> quotes) {
        // Math.max(14, 14) + 2 equals 16, the minimum list size accepted.
        if (quotes == null || quotes.size() < Math.max(14, 14) + 2) return 0;

        TrendDetector.Trend trend = trendDetector != null ? trendDetector.detect(quotes) : null;

        double[] ema = SdkUtils.computeEma(quotes, 14);
        double[] sma = SdkUtils.computeSma(quotes, 14);

        double currentEma = ema[ema.length - 1];
        double prevEma = ema[ema.length - 2];
        double currentSma = sma[sma.length - 1];
        double prevSma = sma[sma.length - 2];

        // Crossover with trend confirmation
        if (currentEma > currentSma && prevEma < prevSma) {
            // A buy cross under any other trend falls through to the final return 0, and the sell
            // branch is not tried.
            if (trend == null || trend == TrendDetector.Trend.UPTREND) {
                return 1; // Buy
            }
        } else if (currentEma < currentSma && prevEma > prevSma) {
            if (trend == null || trend == TrendDetector.Trend.DOWNTREND) {
                return -1; // Sell
            }
        }

        return 0;
    }

    @Override
    public String getName() {
        return "Eclipse Flare";
    }

    @Override
    public int getId() {
        return 9;
    }
}
