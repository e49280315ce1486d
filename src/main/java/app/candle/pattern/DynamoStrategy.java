/*
 * Looks for a pullback that follows a fresh high or low of the last 20 quotes, then a move beyond
 * that extreme. Six checks run in order, paired as up (1) and down (-1) mirrors, and the first
 * that matches decides. With fewer than 20 quotes or no match it returns 0.
 */
package app.candle.pattern;

import app.api.dispatch.PriceQuote;

import java.util.List;

public class DynamoStrategy implements Strategy {

    @Override
    public int getId() {
        return 5;
    }

    @Override
    public String getName() {
        return "Dynamo";
    }

    @Override
    public int evaluate(List<PriceQuote> data) {
        if(data != null && data.size() >= 20) {
            int dataLen = data.size();

            // each check looks for the extreme of the recent quotes right before a pullback
            if(data.get(dataLen - 1).value > data.get(dataLen -3).value && data.get(dataLen - 2).value < data.get(dataLen - 3).value && data.get(dataLen - 3).value > data.get(dataLen - 4).value) {
                // Case with the peak at dataLen-3. It needs dataLen-4 to be the highest of the 17
                // quotes from dataLen-20 up to it, then one dip below the peak and a close above
                // it.
                int extremeIndex = dataLen - 20;
                for(int i = dataLen -20; i < dataLen - 3; ++i) {
                    // Strict comparison keeps the earliest index on ties, so a level equal to an
                    // earlier quote does not count as the extreme.
                    if(data.get(i).value > data.get(extremeIndex).value) {
                        extremeIndex = i;
                    }
                }

                if(extremeIndex == dataLen - 4) return 1;
            }
            if(data.get(dataLen - 1).value < data.get(dataLen - 3).value && data.get(dataLen - 2).value > data.get(dataLen - 3).value && data.get(dataLen - 3).value < data.get(dataLen - 4).value) {
                int extremeIndex = dataLen - 20;
                for(int i = dataLen -20; i < dataLen - 3; ++i) {
                    if(data.get(i).value < data.get(extremeIndex).value) {
                        extremeIndex = i;
                    }
                }

                if(extremeIndex == dataLen - 4) return -1;
            }

            // Same pattern with the peak at dataLen-4 and two falling quotes after it; here
            // dataLen-5 must top the 16 quotes from dataLen-20.
            if(data.get(dataLen - 1).value > data.get(dataLen - 4).value && data.get(dataLen - 2).value < data.get(dataLen - 3).value && data.get(dataLen - 3).value < data.get(dataLen - 4).value && data.get(dataLen - 4).value > data.get(dataLen - 5).value) {
                int extremeIndex = dataLen - 20;
                for(int i = dataLen -20; i < dataLen - 4; ++i) {
                    if(data.get(i).value > data.get(extremeIndex).value) {
                        extremeIndex = i;
                    }
                }

                if(extremeIndex == dataLen - 5) return 1;
            }
            if(data.get(dataLen - 1).value < data.get(dataLen - 4).value && data.get(dataLen - 2).value > data.get(dataLen - 3).value && data.get(dataLen - 3).value > data.get(dataLen - 4).value && data.get(dataLen - 4).value < data.get(dataLen - 5).value) {
                int extremeIndex = dataLen - 20;
                for(int i = dataLen -20; i < dataLen - 4; ++i) {
                    if(data.get(i).value < data.get(extremeIndex).value) {
                        extremeIndex = i;
                    }
                }

                if(extremeIndex == dataLen - 5) return -1;
            }

            // Looser case with no rise required into the peak: dataLen-3 must top the 18 quotes
            // from dataLen-20. Take 20 quotes all at 40 except 45 at index 5, then 50, 48, 51. The
            // first check fails because index 16 is not the high, and this one returns 1.
            if(data.get(dataLen - 1).value > data.get(dataLen - 3).value && data.get(dataLen - 2).value < data.get(dataLen - 3).value) {
                int extremeIndex = dataLen - 20;
                for(int i = dataLen -20; i < dataLen - 2; ++i) {
                    if(data.get(i).value > data.get(extremeIndex).value) {
                        extremeIndex = i;
                    }
                }

                if(extremeIndex == dataLen - 3) return 1;
            }
            if(data.get(dataLen - 1).value < data.get(dataLen - 3).value && data.get(dataLen - 2).value > data.get(dataLen - 3).value) {
                int extremeIndex = dataLen - 20;
                for(int i = dataLen -20; i < dataLen - 2; ++i) {
                    if(data.get(i).value < data.get(extremeIndex).value) {
                        extremeIndex = i;
                    }
                }

                if(extremeIndex == dataLen - 3) return -1;
            }
        }

        return 0;
    }

}
