/*
 * Returns 1 when the smoothPrices series moves from strictly below to strictly above the 14-period
 * EMA between the last two quotes, -1 for the opposite cross, and otherwise 0, with no trend
 * filter.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.util.SdkUtils;
import java.util.List;

public class MamaEmaDetector implements Strategy {
    @Override
    public int evaluate(List<PriceQuote> quotes) {
        // Lists under 16 quotes score 0 before any series is computed.
        if (quotes == null || quotes.size() < 16) return 0;

        double[] mama = SdkUtils.smoothPrices(quotes, 0.5, 0.05);
        double[] ema = SdkUtils.computeEma(quotes, 14);

        double currentMama = mama[mama.length - 1];
        double prevMama = mama[mama.length - 2];
        double currentEma = ema[ema.length - 1];
        double prevEma = ema[ema.length - 2];

        // Crossover detection
        if (currentMama > currentEma && prevMama < prevEma) {
            return 1; // Buy
        } else if (currentMama < currentEma && prevMama > prevEma) {
            return -1; // Sell
        }

        return 0;
    }

    @Override
    public String getName() {
        return "MAMA/EMA";
    }

    @Override
    public int getId() {
        return 13;
    }
}
