/*
 * Keeps a rolling window of price quotes and recomputes every indicator for every point from
 * scratch on each new quote. It fills a 21-point simple moving average into price, an exponential
 * average into smoothed, and an adaptive filter into filtered, whose blend factor comes from a
 * cycle and phase measurement. It also computes a rolling deviation with upper, middle and lower
 * bands. After the recompute the window is trimmed to 600 points. Trades waiting in openTrades are
 * then attached to the newest point once a quote with a matching timestamp exists. Callers read
 * results through getPoint, getLast and size.
 */
package app.trading.core;

import app.api.dispatch.PriceQuote;
import app.api.dispatch.PurchasedContract;
import app.signal.info.SignalInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IndicatorSeries {

    public static class Bounds {
        public Bounds(int start, int end, int step) {
            this.start = start;
            this.end = end;
            this.step = step;
        }

        public int start, end, step;
    }

    /**
     * Holds one point per quote. Every field except tick and trade is rewritten on each onPrice
     * call, and price ends up holding the moving average while the raw quote stays in tick.value.
     */
    public static class PricePoint {
        public PricePoint(PriceQuote tick) {
            this.tick = tick;
        }

        public PriceQuote tick;
        public PurchasedContract trade;
        public double price;
        public double smoothed;
        public double filtered;
        public double deviation;
        /**
         * bands.x is the upper band, y the middle band (the moving average) and z the lower band.
         */
        public Vector3 bands = new Vector3();
    }

    /**
     * prices and points are appended and trimmed together, so index k refers to the same quote in
     * both lists.
     */
    public ArrayList<PriceQuote> prices = new ArrayList<>();
    public ArrayList<PricePoint> points = new ArrayList<>();
    public SignalInfo source;
    public Bounds bounds;
    /**
     * Each trade leaves this set once it has been attached to a point.
     */
    public Set<PurchasedContract> openTrades = new HashSet<>();

    public String periodLabel = "5 mins";

    public void onPrice(PriceQuote price) {
        prices.add(price);
        points.add(new PricePoint(price));

        int n = points.size();
        for (int i = 0; i < n; i++) {
            // price is reset to the raw quote first, because the previous call overwrote it with
            // an average, and averaging those again would compound.
            PricePoint point = points.get(i);
            point.price = point.tick.value;
        }

        // simple moving average, accumulated in float precision
        for (int i = n - 1; i >= 0; i--) {
            // The loop runs from the newest index down because price is overwritten in place.
            // Window j ≤ i only reads lower indices, which are still raw at that moment. Early
            // points use a shorter window, so i = 2 averages points 0 to 2 over 3.
            int period = 21;
            int start = i - period + 1;
            if (start < 0) start = 0;

            float sum = 0;
            for (int j = start; j <= i; j++) {
                PricePoint pricePoint = points.get(j);
                sum += pricePoint.price;
            }
            PricePoint point = points.get(i);
            // The divisor is the real window length, which is 21 once i is at least 20.
            point.price = sum / (i - start + 1);
        }

        {
            // exponential moving average
            double weight = 1.0 / 11;

            PricePoint point = points.get(0);
            // Seeded with the raw first quote; the list has at least one point because one was
            // just appended.
            point.smoothed = point.tick.value;

            for (int i = 1; i < points.size(); i++) {
                point = points.get(i);
                // With weight 1/11, a previous value of 100 and a quote of 111 give 100 + 11/11 =
                // 101.
                point.smoothed = points.get(i - 1).smoothed + weight * (point.tick.value - points.get(i - 1).smoothed);
            }
        }

        {
            int period = 7;

            // These arrays are freshly zero-filled on each call, so any entry below index 6 reads
            // as 0.
            double[] smooth = new double[n];
            {
                double[] detrender = new double[n];
                double[] cyclePeriod = new double[n];
                double[] smoothPeriod = new double[n];

                double[] i1 = new double[n];
                double[] q1 = new double[n];
                double[] q2 = new double[n];
                double[] i2 = new double[n];
                double[] re = new double[n];
                double[] im = new double[n];
                double[] phase = new double[n];

                for (PricePoint point : points) {
                    // Every filtered value starts as the raw quote, so points below index 6 keep
                    // it and the recurrence below starts from a raw value.
                    point.filtered = point.tick.value;
                }

                // Starting at period - 1 = 6 keeps i - 6 from going below 0. With fewer than 7
                // points the loop does not run and filtered stays equal to the raw quote.
                for (int i = period - 1; i < n; i++) {
                    // The weights 4, 3, 2 and 1 sum to 10, which the division normalizes. smooth
                    // is only set from index 6, so at i = 6 the values smooth[4], smooth[2] and
                    // smooth[0] read as 0.
                    smooth[i] = (4 * points.get(i).tick.value +
                            3 * points.get(i - 1).tick.value +
                            2 * points.get(i - 2).tick.value +
                            points.get(i - 3).tick.value) / 10;
                    // On the first pass cyclePeriod[5] is 0, so the scale factor is 0.54.
                    detrender[i] =
                            (0.0962 * smooth[i] +
                                    0.5769 * smooth[i - 2] -
                                    0.5769 * smooth[i - 4] -
                                    0.0962 * smooth[i - 6]) *
                                    (0.075 * cyclePeriod[i - 1] + 0.54);

                    // compute inPhase and Quadrature components
                    q1[i] =
                            (0.0962 * detrender[i] +
                                    0.5769 * detrender[i - 2] -
                                    0.5769 * detrender[i - 4] -
                                    0.0962 * detrender[i - 6]) *
                                    (0.075 * cyclePeriod[i - 1] + 0.54);
                    // i1 is the detrended series delayed by three samples.
                    i1[i] = detrender[i - 3];

                    // advance the phase of i1 and q1 by 90 degrees
                    double ji =
                            (0.0962 * i1[i] +
                                    0.5769 * i1[i - 2] -
                                    0.5769 * i1[i - 4] -
                                    0.0962 * i1[i - 6]) *
                                    (0.075 * cyclePeriod[i - 1] + 0.54);
                    double jq =
                            (0.0962 * q1[i] +
                                    0.5769 * q1[i - 2] -
                                    0.5769 * q1[i - 4] -
                                    0.0962 * q1[i - 6]) *
                                    (0.075 * cyclePeriod[i - 1] + 0.54);

                    // phasor addition
                    i2[i] = i1[i] - jq;
                    q2[i] = q1[i] + ji;

                    // smooth the i and q components again
                    i2[i] = 0.2 * i2[i] + 0.8 * i2[i - 1];
                    q2[i] = 0.2 * q2[i] + 0.8 * q2[i - 1];

                    // compute a period measurement
                    re[i] = i2[i] * i2[i - 1] + q2[i] * q2[i - 1];
                    im[i] = i2[i] * q2[i - 1] - q2[i] * i2[i - 1];

                    // smooth the real and imaginary components
                    re[i] = 0.2 * re[i] + 0.8 * re[i - 1];
                    // The smoothed re and im give the period as 360 divided by the angle in
                    // degrees. For example, im/re ≈ 0.7265 gives about 36° and a period of 10. A
                    // negative angle gives a negative period, which the clamps below lift.
                    im[i] = 0.2 * im[i] + 0.8 * im[i - 1];

                    // compute the period using atan
                    if (im[i] != 0 && re[i] != 0) {
                        // When im or re is zero, cyclePeriod[i] stays 0 and the clamps below decide
                        // its value.
                        cyclePeriod[i] = 360 / (Math.atan(im[i] / re[i]) * (180 / Math.PI));
                    }

                    // limit the maximum change to 50% of the previous value
                    if (cyclePeriod[i] > 1.5 * cyclePeriod[i - 1])
                        cyclePeriod[i] = 1.5 * cyclePeriod[i - 1];
                    if (cyclePeriod[i] < 0.67 * cyclePeriod[i - 1])
                        cyclePeriod[i] = 0.67 * cyclePeriod[i - 1];

                    // limit the period 6 - 50
                    if (cyclePeriod[i] < 6)
                        cyclePeriod[i] = 6;
                    if (cyclePeriod[i] > 50)
                        cyclePeriod[i] = 50;

                    // At i = 6 the previous period is 0, so the two ratio clamps force any
                    // measurement to 0 and the range clamp lifts it to 6. This blend then gives
                    // 0.2 × 6 = 1.2, so the stored period can sit below 6.
                    cyclePeriod[i] = 0.2 * cyclePeriod[i] + 0.8 * cyclePeriod[i - 1];

                    // smooth the period
                    smoothPeriod[i] = 0.33 * cyclePeriod[i] + 0.67 * smoothPeriod[i - 1];


                    // compute dominant cycle phase
                    if (i1[i] != 0) {
                        // When i1 is 0, phase keeps its zero default rather than copying the
                        // previous phase.
                        phase[i] = Math.atan(q1[i] / i1[i]) * (180 / Math.PI);
                    }

                    // A falling phase gives a positive step.
                    double phaseStep = phase[i - 1] - phase[i];

                    // The floor of 1 keeps alpha at or below fastLimit and stops division by zero
                    // or by a negative step.
                    if (phaseStep < 1) phaseStep = 1;

                    double fastLimit = 0.5;

                    double alpha = fastLimit / phaseStep;
                    double minAlpha = 0.05f;

                    if (alpha < minAlpha) alpha = minAlpha;

                    double maxAlpha = fastLimit;
                    // A step of 5 gives alpha 0.1, a step of 20 gives 0.025, which is raised to
                    // 0.05, and any step up to 1 gives 0.5.
                    if (alpha > maxAlpha) alpha = maxAlpha;

                    var point = points.get(i);
                    // At i = 6 the previous filtered value is point 5's raw quote, set in the
                    // reset loop.
                    point.filtered = point.tick.value * alpha + points.get(i - 1).filtered * (1 - alpha);
                }
            }
        }
        {
            // compute standard deviation
            var squaredDeviations = new double[n];
            // Each entry is the squared distance of the raw quote from its moving average.
            for (int i = 0; i < points.size(); i++)
                squaredDeviations[i] = Math.pow(points.get(i).tick.value - points.get(i).price, 2);

            // n is reused here as the pad length of 13, so from this point it no longer holds the
            // point count.
            n = 2 * 6 + 1;
            var paddedDeviations = new double[points.size() + 2 * 6 + 1];
            for (int i = 0; i < paddedDeviations.length; i++) {
                if (i < n) {
                    // The first 13 slots copy the first point's squared deviation, so early points
                    // still get a full window.
                    paddedDeviations[i] = squaredDeviations[0];
                } else
                    paddedDeviations[i] = squaredDeviations[i - n];
            }

            var deviations = new double[points.size()];
            for (int i = n; i < paddedDeviations.length; i++) {
                double sum = 0;
                for (int j = i - n; j <= i; j++) {
                    sum += paddedDeviations[j];
                }
                // Each window padded[i-13..i] holds 14 values, the current point and 13 before it,
                // hence the division by n + 1 = 14. For point 0 it is 14 copies of its own value,
                // giving |quote − average|, which is about 0 because that point's average is
                // itself.
                deviations[i - n] = Math.sqrt(sum / (n + 1));
            }
            for (int i = 0; i < deviations.length; i++)
                points.get(i).deviation = deviations[i];

            for (var p : points) {
                p.bands.y = p.price;
                // With a price of 100 and a deviation of 0.5, the upper band is 101 and the lower
                // band is 99.
                p.bands.x = p.price + 2 * p.deviation;
                p.bands.z = p.price - 2 * p.deviation;
            }
        }

        // Each call adds exactly one point, so removing one caps the window at 600 after every
        // call. Values kept this time still include the dropped point, and the next call
        // recomputes without it.
        if (points.size() > 600) {
            prices.remove(0);
            points.remove(0);
        }

        // attach pending trades to the latest point once their purchase tick is present
        Iterator<PurchasedContract> it = openTrades.iterator();
        while (it.hasNext()) {
            PurchasedContract trade = it.next();

            for (PricePoint point : points) {
                // A trade matches a tick stamped at its purchase time or one unit later. It is
                // attached to the newest point, not to the matching one.
                if ((trade.purchaseTime == point.tick.timestamp) ||
                        (trade.purchaseTime + 1 == point.tick.timestamp)) {
                    getLast().trade = trade;
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // the set is being walked. A trade with no match stays pending for later
                    // calls.
                    it.remove();
                    break;
                }
            }
        }
    }

    public PricePoint getPoint(int i) {
        return points.get(i);
    }

    public PricePoint getLast() {
        // Throws IndexOutOfBoundsException when no points exist.
        return points.get(points.size() - 1);
    }

    public int size() {
        return points.size();
    }
}
