/*
 * Returns 1 when the latest quote is above the xAxis value of the last band entry while the quote
 * before sat below the entry before it, and -1 for the mirror crossing. It returns 0 otherwise,
 * including with fewer than 14 quotes or a quote exactly on the band.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import app.math.vector.Vector3;
import app.util.SdkUtils;

import java.util.List;

public class BollingerStrategy implements Strategy {

    @Override
    public int getId() {
        return 16;
    }

    @Override
    public String getName() {
        return "Bollinger";
    }

    @Override
    public int evaluate(List<PriceQuote> data) {
        if(data != null && data.size() >= 14) {
            Vector3[] bollinger = SdkUtils.computeBands(data, 14, 2.0, 2.0);
            double currentMiddle = bollinger[bollinger.length - 1].xAxis;
            double lastMiddle = bollinger[bollinger.length - 2].xAxis;
            double currentPrice = data.get(data.size() - 1).value;
            double lastPrice = data.get(data.size() - 2).value;

            if(currentPrice > currentMiddle && lastPrice < lastMiddle)
                return 1;
            else if(currentPrice < currentMiddle && lastPrice > lastMiddle)
                return -1;
        }

        return 0;
    }

}
