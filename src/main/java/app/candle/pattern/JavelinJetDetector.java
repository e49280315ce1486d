/*
 * Returns 1 when the newest quote rises off a high that tops the preceding window, -1 when it
 * falls off a low that bottoms it, and otherwise 0. Four checks run in order: peak one back,
 * trough one back, peak two back, trough two back. The first check that passes returns. Each check
 * first tests the latest values and only then scans for the extreme.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import java.util.List;

public class JavelinJetDetector implements Strategy {
    @Override
    public int evaluate(List<PriceQuote> quotes) {
        if (quotes == null || quotes.size() < 20) return 0; // Need 20 samples

        int n = quotes.size();
        int pMax, pMin;

        // Check for Max at n-2
        if (quotes.get(n - 1).value > quotes.get(n - 2).value) {
            pMax = n - 20;
            // Scans n-20 through n-2 and leaves out the newest quote. Strict > keeps the earliest
            // index on ties, so n-2 must beat every earlier value. With n = 25 the window is
            // 5..23.
            for (int i = n - 20; i < n - 1; i++) {
                if (quotes.get(i).value > quotes.get(pMax).value) {
                    pMax = i;
                }
            }
            if (pMax == n - 2) {
                return 1;
            }
        }

        // Check for Min at n-2
        if (quotes.get(n - 1).value < quotes.get(n - 2).value) {
            // This mirrors the peak scan with < and has the same tie rule, so an equal earlier low
            // blocks the sell.
            pMin = n - 20;
            for (int i = n - 20; i < n - 1; i++) {
                if (quotes.get(i).value < quotes.get(pMin).value) {
                    pMin = i;
                }
            }
            if (pMin == n - 2) {
                return -1;
            }
        }

        // Max at n-3, dip at n-2, last sample above n-2 and n-3
        if (quotes.get(n - 1).value > quotes.get(n - 2).value && 
            quotes.get(n - 1).value > quotes.get(n - 3).value && 
            quotes.get(n - 2).value < quotes.get(n - 3).value) {
            
            pMax = n - 20;
            // This scan ends at n-3, so neither the dip at n-2 nor the newest quote affects where
            // the peak falls.
            for (int i = n - 20; i < n - 2; i++) {
                if (quotes.get(i).value > quotes.get(pMax).value) {
                    pMax = i;
                }
            }
            
            if (pMax == n - 3) {
                return 1;
            }
        }

        // Min at n-3, rise at n-2, last sample below n-2 and n-3
        if (quotes.get(n - 1).value < quotes.get(n - 2).value && 
            quotes.get(n - 1).value < quotes.get(n - 3).value && 
            quotes.get(n - 2).value > quotes.get(n - 3).value) {
            
            pMin = n - 20;
            for (int i = n - 20; i < n - 2; i++) {
                if (quotes.get(i).value < quotes.get(pMin).value) {
                    pMin = i;
                }
            }
            
            if (pMin == n - 3) {
                return -1;
            }
        }

        // Reached when no latest-value test held or no extreme sat at the required index.
        return 0;
    }

    @Override
    public String getName() {
        return "Javelin Jet";
    }

    @Override
    public int getId() {
        return 4;
    }
}
