/*
 * Returns 1 when the 14-period EMA moves from strictly below to strictly above the 14-period SMA
 * between the last two quotes, -1 for the reverse cross, and otherwise 0.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.util.SdkUtils;
import java.util.List;

public class EclipseDetector implements Strategy {
    @Override
    public int evaluate(List<PriceQuote> quotes) {
        // The bound works out to 16 quotes, and below that 0 is returned before anything is
        // computed.
        if (quotes == null || quotes.size() < Math.max(14, 14) + 2) return 0;

        double[] ema = SdkUtils.computeEma(quotes, 14);
        double[] sma = SdkUtils.computeSma(quotes, 14);

        // Only the last two points of each average are compared.
        double currentEma = ema[ema.length - 1];
        double prevEma = ema[ema.length - 2];
        double currentSma = sma[sma.length - 1];
        double prevSma = sma[sma.length - 2];

        // Crossover detection
        if (currentEma > currentSma && prevEma < prevSma) {
            return 1; // Buy
        } else if (currentEma < currentSma && prevEma > prevSma) {
            return -1; // Sell
        }

        return 0;
    }

    @Override
    public String getName() {
        return "Eclipse";
    }

    @Override
    public int getId() {
        return 7;
    }
}
