/*
 * Signals when a series from SdkUtils.smoothPrices crosses the 14-period SMA between the last two
 * quotes. Each cross is confirmed against a price trend detector before 1 or -1 is returned, and 0
 * is returned otherwise.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.signal.trend.TrendDetector;
import app.signal.trend.PriceTrendDetector;
import app.util.SdkUtils;
import java.util.List;

public class MagnumZapDetector implements Strategy {
    /**
     * The field is public and can be replaced. When it is null or detect returns null, crossovers
     * pass without confirmation.
     */
    public TrendDetector trendDetector;

    public MagnumZapDetector() {
        this.trendDetector = new PriceTrendDetector(5, 4);
    }

    @Override
    public int evaluate(List<PriceQuote> quotes) {
        if (quotes == null || quotes.size() < 16) return 0;

        TrendDetector.Trend trend = trendDetector != null ? trendDetector.detect(quotes) : null;

        double[] mama = SdkUtils.smoothPrices(quotes, 0.5, 0.05);
        double[] sma = SdkUtils.computeSma(quotes, 14);

        double currentMama = mama[mama.length - 1];
        double prevMama = mama[mama.length - 2];
        double currentSma = sma[sma.length - 1];
        double prevSma = sma[sma.length - 2];

        // Crossover with trend confirmation
        if (currentMama > currentSma && prevMama < prevSma) {
            // Both bars need strict inequalities, so equal values on either bar mean no cross. An
            // unconfirmed cross returns 0 and does not try the other branch.
            if (trend == null || trend == TrendDetector.Trend.UPTREND) {
                return 1; // Buy
            }
        } else if (currentMama < currentSma && prevMama > prevSma) {
            if (trend == null || trend == TrendDetector.Trend.DOWNTREND) {
                return -1; // Sell
            }
        }

        return 0;
    }

    @Override
    public String getName() {
        return "Magnum Zap";
    }

    @Override
    public int getId() {
        return 12;
    }
}
