/*
 * Compares prices five quotes apart, going back from the newest, and returns UPTREND or DOWNTREND
 * when every step moves the same way; otherwise it returns NOTREND.
 */
package app.signal.trend;

import app.api.dispatch.PriceQuote;

import java.util.List;

public class PriceTrendDetector implements TrendDetector {

    /**
     * The arguments are not stored; detect uses its own fixed values.
     */
    public PriceTrendDetector(int interval, int range) {
    }

    @Override
    public Trend detect(List<PriceQuote> quotes) {
        final int listSize = 20;
        final int lookBack = 4;
        Trend trend = Trend.NOTREND;
        if (quotes.size() < listSize) {
            return trend;
        }
        Trend prevTrend = null;
        Double lastValue = quotes.get(quotes.size() - 1).value;
        // Three comparisons are made; with 20 quotes they are index 19 against 14, then 14 against
        // 9, then 9 against 4.
        for (int i = quotes.size() - 1 - 5, count = 1; count < lookBack; i -= 5, count++) {
            Double value = quotes.get(i).value;
            if (lastValue > value) {
                trend = Trend.UPTREND;
            }
            else if (lastValue < value) {
                trend = Trend.DOWNTREND;
            }
            else
                trend = Trend.NOTREND;
            lastValue = value;
            if (prevTrend == null) {
                prevTrend = trend;
            }
            else if (trend != prevTrend) {
                // A step that disagrees with the first one ends the check with NOTREND, and so
                // does a run of all-flat steps, since those are NOTREND each time.
                return Trend.NOTREND;
            }
        }
        return prevTrend;
    }
}
