/*
 * Contract for classifying a list of price quotes as rising, falling or neither.
 */
package app.signal.trend;

import app.api.dispatch.PriceQuote;

import java.util.List;

public interface TrendDetector {

    enum Trend
    {
        UPTREND,
        DOWNTREND,
        NOTREND;
    }

    Trend detect(List<PriceQuote> quotes);
}
