/*
 * Finds a trend by sampling every fifth quote back from the newest, four times in all, and
 * comparing each sample with the 20-point moving average at the same index from
 * SdkUtils.computeSma; all four above means UPTREND and all four below means DOWNTREND.
 */
package app.signal.trend;

import app.api.dispatch.PriceQuote;
import app.util.SdkUtils;

import java.util.List;

public class BandTrendDetector implements TrendDetector {

    /**
     * The arguments are not stored; detect uses its own fixed values.
     */
    public BandTrendDetector(int interval, int range, int listSize) {

    }

    @Override
    public Trend detect(List<PriceQuote> quotes) {
        final int listSize = 20;
        final int lookBack = 4;
        Trend trend = Trend.NOTREND;
        if (quotes.size() >= listSize) {
            int direction = 0;
            double[] rollingSma = SdkUtils.computeSma(quotes, listSize);
            // With 20 quotes the samples are at indexes 19, 14, 9 and 4. A sample equal to its
            // average counts neither way, so it keeps a trend from being found.
            for (int i = quotes.size() - 1, count = 0; count < lookBack; i -= 5, count++) {
                double value = quotes.get(i).value;
                if (value > rollingSma[i]) {
                    direction++;
                }
                else if (value < rollingSma[i]) {
                    direction--;
                }
            }
            if (direction == 4) {
                trend = Trend.UPTREND;
            }
            else if (direction == -4) {
                trend = Trend.DOWNTREND;
            }
        }
        return trend;
    }
}
