/*
 * Signal rule with an id and name; the implementations' evaluate returns 1, -1 or 0.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;

import java.util.List;

public interface Strategy {

    int getId();
    int evaluate(List<PriceQuote> data);
    String getName();

}
