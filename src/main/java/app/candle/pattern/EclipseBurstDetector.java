/*
 * Emits a buy or sell when the 14-period EMA crosses the 14-period SMA on the latest quote. The
 * signal is kept only if the band trend detector agrees with its direction or reports nothing.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.signal.trend.TrendDetector;
import app.signal.trend.BandTrendDetector;
import app.util.SdkUtils;
import java.util.List;

public class EclipseBurstDetector implements Strategy {
    /**
     * The field is public and mutable. Setting it to null, or a detect call returning null, lets
     * every crossover through unfiltered.
     */
    public TrendDetector trendDetector;

    public EclipseBurstDetector() {
        this.trendDetector = new BandTrendDetector(5, 4, 20);
    }

    @Override
    public int evaluate(List<PriceQuote> quotes) {
        // Math.max(14, 14) + 2 is 16, so lists of fewer than 16 quotes score 0.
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
            // A cross needs strict inequalities on both bars, so equal values on either bar give
            // no signal. For example, EMA 9.8 under SMA 10.0 followed by 10.2 over 10.1 is a buy.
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
        return "Eclipse Burst";
    }

    @Override
    public int getId() {
        return 8;
    }
}
