/*
 * Finds a trend from four samples taken every fifth quote back from the newest, each placed
 * against bands from SdkUtils.computeBands over 14 points with factors of 2.0. A sample between
 * xAxis and yAxis counts up, one between zAxis and xAxis counts down, and only four matching
 * counts give a trend.
 */
package app.signal.trend;

import app.api.dispatch.PriceQuote;
import app.math.vector.Vector3;
import app.util.SdkUtils;

import java.util.List;

public class EnvelopeTrendDetector implements TrendDetector {

    /**
     * The arguments are not stored; detect uses its own fixed constants.
     */
    public EnvelopeTrendDetector(int interval, int range, int listSize, double topFactor, double bottomFactor) {

    }

    @Override
    public Trend detect(List<PriceQuote> quotes) {

        final int interval = 5;
        final int listSize = 14;
        final double topFactor = 2.0;
        final double bottomFactor = 2.0;
        final int lookBack = 4;

        Trend trend = Trend.NOTREND;
        // At least 20 quotes are needed, so the oldest sample, at index size minus 16, is at index
        // 4 or above.
        if (quotes.size() >= 20) {
            int direction = 0;
            Vector3[] bands = SdkUtils.computeBands(quotes, listSize, topFactor, bottomFactor);
            for (int i = quotes.size() - 1, count = 0; count < lookBack; i -= interval, count++) {
                double value = quotes.get(i).value;
                Vector3 band = bands[i];
                // A value equal to xAxis, above yAxis or below zAxis counts neither way, which
                // keeps direction from reaching 4 or -4.
                if (value > band.xAxis && value < band.yAxis) {
                    direction++;
                }
                else if (value < band.xAxis && value > band.zAxis){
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
