/*
 * Scores the last 20 quotes for a peak or trough three or four samples back, followed by a short
 * zigzag, and returns 1 for buy, -1 for sell or 0 for neither. Six checks run in a fixed order and
 * the first that passes decides the result. Each check first tests the shape of the newest four or
 * five values and only then scans the window for its extremes. pMax and pMin are shared by every
 * check but reset before each scan, so no check uses another's indices.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;
import java.util.List;

public class DynamoDashDetector implements Strategy {
    @Override
    public int evaluate(List<PriceQuote> quotes) {
        // Every check indexes from n - 20, so a shorter list would reach a negative index and is
        // scored 0 instead.
        if (quotes == null || quotes.size() < 20) return 0; // Need 20 samples

        int n = quotes.size();
        int pMax, pMin;

        // Check for Buy Signal (max of n-20..n-4 at n-4, rise into n-3, dip at n-2)
        if (quotes.get(n - 1).value > quotes.get(n - 3).value && 
            quotes.get(n - 2).value < quotes.get(n - 3).value && 
            quotes.get(n - 3).value > quotes.get(n - 4).value) {
            
            pMax = n - 20; pMin = n - 20;
            // The scan covers n-20 through n-4. Strict comparisons keep the earliest index on
            // ties, so an equal value before n-4 stops pMax from landing there.
            for (int i = n - 20; i < n - 3; i++) {
                if (quotes.get(i).value > quotes.get(pMax).value) pMax = i;
                if (quotes.get(i).value < quotes.get(pMin).value) pMin = i;
            }
            
            // The peak must be at n-4 and the low at or before n-10. With n = 20, index 16 must be
            // the highest of 0..16 and the lowest must sit at index 10 or earlier.
            if (pMax == n - 4 && pMin < n - 9) {
                return 1;
            }
        }

        // Check for Sell Signal (here pMax holds the lowest index, pMin the highest)
        if (quotes.get(n - 1).value < quotes.get(n - 3).value && 
            quotes.get(n - 2).value > quotes.get(n - 3).value && 
            quotes.get(n - 3).value < quotes.get(n - 4).value) {
            
            // After this scan pMin holds the highest value and pMax the lowest, so the test below
            // asks for a low at n-4 with the high at or before n-10.
            pMin = n - 20; pMax = n - 20;
            for (int i = n - 20; i < n - 3; i++) {
                if (quotes.get(i).value > quotes.get(pMin).value) pMin = i;
                if (quotes.get(i).value < quotes.get(pMax).value) pMax = i;
            }
            
            if (pMax == n - 4 && pMin < n - 9) {
                return -1;
            }
        }

        // Check for Buy Signal (max of n-20..n-5 at n-5)
        if (quotes.get(n - 1).value > quotes.get(n - 4).value && 
            quotes.get(n - 2).value < quotes.get(n - 3).value && 
            quotes.get(n - 3).value < quotes.get(n - 4).value && 
            quotes.get(n - 4).value > quotes.get(n - 5).value) {
            
            pMax = n - 20; pMin = n - 20;
            // This scan stops at n-5 because the extreme sought here is one sample earlier, and
            // pMin < n - 10 puts the opposite extreme at or before n-11.
            for (int i = n - 20; i < n - 4; i++) {
                if (quotes.get(i).value > quotes.get(pMax).value) pMax = i;
                if (quotes.get(i).value < quotes.get(pMin).value) pMin = i;
            }
            
            if (pMax == n - 5 && pMin < n - 10) {
                return 1;
            }
        }

        // Check for Sell Signal (min of n-20..n-5 at n-5)
        if (quotes.get(n - 1).value < quotes.get(n - 4).value && 
            quotes.get(n - 2).value > quotes.get(n - 3).value && 
            quotes.get(n - 3).value > quotes.get(n - 4).value && 
            quotes.get(n - 4).value < quotes.get(n - 5).value) {
            
            pMin = n - 20; pMax = n - 20;
            for (int i = n - 20; i < n - 4; i++) {
                if (quotes.get(i).value > quotes.get(pMin).value) pMin = i;
                if (quotes.get(i).value < quotes.get(pMax).value) pMax = i;
            }
            
            if (pMax == n - 5 && pMin < n - 10) {
                return -1;
            }
        }

        // Check for Buy Signal (max of n-20..n-4 at n-4, falling into n-2)
        if (quotes.get(n - 1).value > quotes.get(n - 4).value && 
            quotes.get(n - 2).value < quotes.get(n - 3).value && 
            quotes.get(n - 3).value < quotes.get(n - 4).value) {
            
            pMax = n - 20; pMin = n - 20;
            // This uses the same window as the first buy check but pairs it with a fall from n-4
            // through n-2, so only one of the two can match a given set of latest values.
            for (int i = n - 20; i < n - 3; i++) {
                if (quotes.get(i).value > quotes.get(pMax).value) pMax = i;
                if (quotes.get(i).value < quotes.get(pMin).value) pMin = i;
            }
            
            if (pMax == n - 4 && pMin < n - 9) {
                return 1;
            }
        }

        // Check for Sell Signal (min of n-20..n-4 at n-4, rising into n-2)
        if (quotes.get(n - 1).value < quotes.get(n - 4).value && 
            quotes.get(n - 2).value > quotes.get(n - 3).value && 
            quotes.get(n - 3).value > quotes.get(n - 4).value) {
            
            pMin = n - 20; pMax = n - 20;
            for (int i = n - 20; i < n - 3; i++) {
                if (quotes.get(i).value > quotes.get(pMin).value) pMin = i;
                if (quotes.get(i).value < quotes.get(pMax).value) pMax = i;
            }
            
            if (pMax == n - 4 && pMin < n - 9) {
                return -1;
            }
        }

        // Reached when no shape test matched or no scan put its extremes in the required places.
        return 0;
    }

    @Override
    public String getName() {
        return "Dynamo Dash";
    }

    @Override
    public int getId() {
        return 6;
    }
}
