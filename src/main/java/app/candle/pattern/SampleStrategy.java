/*
 * Looks for a turn in the last five prices. Three rises followed by a drop give -1, three falls
 * followed by a rise give 1, and anything else gives 0; for example, 1, 2, 3, 4, 3 gives -1.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;

import java.util.List;

public class SampleStrategy implements Strategy{
    @Override
    public int evaluate(List<PriceQuote> quotes) {
        // Ten quotes are required, although only the last five are read; a tie between any two
        // neighbours matches neither pattern.
        if (quotes == null || quotes.size() < 10) {
            return 0;
        }
        double p0 = quotes.get(quotes.size() - 1).value;
        double p1 = quotes.get(quotes.size() - 2).value;
        double p2 = quotes.get(quotes.size() - 3).value;
        double p3 = quotes.get(quotes.size() - 4).value;
        double p4 = quotes.get(quotes.size() - 5).value;
        if (p0 < p1 && p1 > p2 && p2 > p3 && p3 > p4) {
            return -1;
        }
        else if (p0 > p1 && p1 < p2 && p2 < p3 && p3 < p4) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getName() {
        return "Sample Algorithm";
    }

    @Override
    public int getId() {
        return 2;
    }
}
