/*
 * Returns 1 when the last three price moves all rose, and -1 when none of them rose, with a flat
 * move counted as not rising. In either case the trend from trendDetector must agree. Example: the
 * values 1, 2, 3, 4, 5 give three rises, so the result is 1 if the detector reports UPTREND or
 * there is no detector, and 0 otherwise.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.signal.trend.EnvelopeTrendDetector;
import app.signal.trend.TrendDetector;

import java.util.List;

public class MomentumSwoopStrategy implements Strategy{

    /**
     * EnvelopeTrendDetector ignores these constructor arguments and uses its own fixed constants.
     */
    public TrendDetector trendDetector = new EnvelopeTrendDetector(5, 4, 14, 2.0, 2.0);

    @Override
    public int evaluate(List<PriceQuote> quotes) {
        if (quotes == null || quotes.size() < 5) {
            return 0;
        }
        TrendDetector.Trend trend = null;
        if (trendDetector != null)
            trend = trendDetector.detect(quotes);
        // Three moves are checked: the newest one sets up, and the loop compares the two before
        // it.
        final int pointsAgo = 3;
        int up = 0;
        if (quotes.get(quotes.size() - 1).value > quotes.get(quotes.size() - 2).value) {
            up = 1;
        }
        // A NOTREND result equals neither UPTREND nor DOWNTREND, so it blocks both directions; the
        // default detector returns NOTREND below 20 quotes, so shorter lists always give 0.
        if (trend != null) {
            if (up != 0 && trend != TrendDetector.Trend.UPTREND) {
                return 0;
            } else if (up == 0 && trend != TrendDetector.Trend.DOWNTREND) {
                return 0;
            }
        }
        for (int i = 1; i < pointsAgo; i++) {
            int index = quotes.size() - 1 - i;
            int direction = 0;
            if (quotes.get(index).value > quotes.get(index - 1).value) {
                direction = 1;
            }
            if (up != direction) {
                return 0;
            }
        }
        return (up == 0) ? -1 : 1;
    }

    @Override
    public String getName() {
        return "Momentum Swoop";
    }

    @Override
    public int getId() {
        return 23;
    }
}
