/*
 * Detects the same band crossing as BollingerStrategy, 1 upward and -1 downward across the xAxis
 * band value, with 0 when there is none or fewer than 14 quotes. trendFilter must report UPTREND
 * for a 1 or DOWNTREND for a -1 to stand; a disagreeing trend turns the signal into 0.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.signal.trend.EnvelopeTrendDetector;
import app.signal.trend.TrendDetector;
import app.math.vector.Vector3;
import app.util.SdkUtils;

import java.util.List;

public class BollingerWaveStrategy implements Strategy {

    /**
     * With this field null, crossings are returned without any trend check.
     */
    public TrendDetector trendFilter = new EnvelopeTrendDetector(5, 4, 14, 2.0, 2.0);

    @Override
    public int getId() {
        return 19;
    }

    @Override
    public String getName() {
        return "Bollinger Wave";
    }

    @Override
    public int evaluate(List<PriceQuote> data) {
        if(data != null && data.size() >= 14) {
            TrendDetector.Trend ctrend = null;

            if(trendFilter != null)
                ctrend = trendFilter.detect(data);

            Vector3[] bollinger = SdkUtils.computeBands(data, 14, 2.0, 2.0);
            double currentMiddle = bollinger[bollinger.length - 1].xAxis;
            double lastMiddle = bollinger[bollinger.length - 2].xAxis;
            double currentPrice = data.get(data.size() - 1).value;
            double lastPrice = data.get(data.size() - 2).value;

            if(currentPrice > currentMiddle && lastPrice < lastMiddle)
                return ctrend == null || ctrend == TrendDetector.Trend.UPTREND ? 1 : 0;
            else if(currentPrice < currentMiddle && lastPrice > lastMiddle)
                return ctrend == null || ctrend == TrendDetector.Trend.DOWNTREND ? -1 : 0;
        }

        return 0;
    }

}
