/*
 * Holds a price together with its Unix timestamp in seconds and the matching Date.
 */
package app.api.dispatch;

import java.util.Date;

public class PriceQuote {

    public final double value;
    public final int timestamp;
    public final Date date;

    public PriceQuote(double value, int timestamp) {
        this.value = value;
        this.timestamp = timestamp;
        // Widening to long before multiplying keeps a count such as 3,000,000 seconds from
        // overflowing int.
        this.date = new Date(((long) timestamp) * 1000);
    }

}
