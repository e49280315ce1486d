/*
 * Returns -1 after two rising steps where the last is more than twice the first, as in 10, 11, 14,
 * and 1 after two falls where the last is more than twice as steep. It returns 0 otherwise. It
 * needs 10 quotes but reads only the last three.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;

import java.util.List;

public class BoomerangStrategy implements Strategy {

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public String getName() {
        return "Boomerang";
    }

    @Override
    public int evaluate(List<PriceQuote> data) {
        if(data != null && data.size() >= 10) {
            double latest = data.get(data.size() - 1).value;
            double previous = data.get(data.size() - 2).value;
            double earlier = data.get(data.size() - 3).value;

            if(latest > previous && previous > earlier && latest - previous > 2 * (previous - earlier))
                return -1;
            else if(latest < previous && previous < earlier && latest - previous < 2 * (previous - earlier)) return 1;
        }

        return 0;
    }

}
