package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import java.util.List;

/**
 * Signals when the last three moves all point the same way. Only samples n-4..n-1 are read.
 */
public class MomentumDetector implements Strategy {
    @Override
    public int evaluate(List<PriceQuote> quotes) {
        if (quotes == null || quotes.size() < 5) return 0; // Need enough samples for pattern

        int n = quotes.size();
        // Direction of the last move
        boolean isBull = quotes.get(n - 1).value > quotes.get(n - 2).value;

        // The two moves before it must go the same way
        for (int i = 1; i < 3; i++) {
            // A flat move is not bullish, so it counts as bearish. For example, 5, 5, 5, 5 returns
            // -1.
            boolean iBull = quotes.get(n - 1 - i).value > quotes.get(n - 2 - i).value;
            if (isBull != iBull) return 0;
        }

        // For example, 1, 2, 3, 4 returns 1.
        return isBull ? 1 : -1;
    }

    @Override
    public String getName() {
        return "Momentum";
    }

    @Override
    public int getId() {
        return 20;
    }
}
