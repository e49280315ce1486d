/*
 * Price smoothing and indicator helpers that turn a list of quotes into arrays of the same length,
 * reading only each quote's value field. smoothPrices runs a chain of filters over shared per-bar
 * arrays to pick a smoothing factor for each bar. computeEma and computeSma are plain averages.
 * computeBands builds on computeSma and adds deviation lines around it.
 */
package app.util;

import app.api.dispatch.PriceQuote;
import app.math.vector.Vector3;

import java.util.List;

public final class SdkUtils {

    // Adaptive moving average: the smoothing factor follows the rate of phase change
    // of the Hilbert-transformed prices and is kept between min and max.
    public static double[] smoothPrices(List<PriceQuote> prices, double max, double min) {
        int index = 0;
        // Below seven quotes the raw values are returned as they are, because the filters below
        // look back as far as six bars.
        if (prices.size() < 7) {
            double[] values = new double[prices.size()];
            while (index < prices.size()) {
                values[index] = prices.get(index).value;
                index++;
            }
            return values;
        }
        double[] smooth = new double[prices.size()];
        double[] detrender = new double[prices.size()];
        double[] period = new double[prices.size()];
        double[] quadrature = new double[prices.size()];
        double[] inPhase = new double[prices.size()];
        double[] inPhase2 = new double[prices.size()];
        double[] quadrature2 = new double[prices.size()];
        double[] real = new double[prices.size()];
        double[] imaginary = new double[prices.size()];
        double[] smoothPeriod = new double[prices.size()];
        double[] phase = new double[prices.size()];
        double[] result = new double[prices.size()];
        // The first seven outputs are raw prices. The loop starts at 6, so prev6 is index 0 and
        // result[6] is then replaced by the first smoothed value.
        result[0] = prices.get(0).value;
        result[1] = prices.get(1).value;
        result[2] = prices.get(2).value;
        result[3] = prices.get(3).value;
        result[4] = prices.get(4).value;
        result[5] = prices.get(5).value;
        result[6] = prices.get(6).value;
        for (int i = 6; i < prices.size(); i++) {
            int prev1 = i - 1;
            int prev2 = i - 2;
            int prev3 = i - 3;
            int prev4 = i - 4;
            int prev6 = i - 6;
            // Weights 4, 3, 2 and 1 over the current and three previous prices, divided by their
            // sum of 10.
            smooth[i] = (prices.get(i).value * 4.0d + prices.get(prev1).value * 3.0d
                    + prices.get(prev2).value * 2.0d + prices.get(prev3).value) / 10.0d;
            // Scales each filter by the previous bar's period. Before index 6 the period is 0,
            // which gives 0.54.
            double adjustment = period[prev1] * 0.075d + 0.54d;
            detrender[i] = adjustment * (smooth[i] * 0.0962d + smooth[prev2] * 0.5769d
                    - smooth[prev4] * 0.5769d - smooth[prev6] * 0.0962d);
            quadrature[i] = adjustment * (detrender[i] * 0.0962d + detrender[prev2] * 0.5769d
                    - detrender[prev4] * 0.5769d - detrender[prev6] * 0.0962d);
            // In-phase is the detrended value delayed three bars. Quadrature is the same filter
            // applied once more to the detrended values.
            inPhase[i] = detrender[prev3];
            double inPhaseShift = adjustment * (inPhase[i] * 0.0962d + inPhase[prev2] * 0.5769d
                    - inPhase[prev4] * 0.5769d - inPhase[prev6] * 0.0962d);
            double quadratureShift = adjustment * (quadrature[i] * 0.0962d + quadrature[prev2] * 0.5769d
                    - quadrature[prev4] * 0.5769d - quadrature[prev6] * 0.0962d);
            inPhase2[i] = inPhase[i] - quadratureShift;
            quadrature2[i] = quadrature[i] + inPhaseShift;
            // Each of these blends keeps 20% of the new value and 80% of the previous bar's.
            inPhase2[i] = inPhase2[i] * 0.2d + inPhase2[prev1] * 0.8d;
            quadrature2[i] = quadrature2[i] * 0.2d + quadrature2[prev1] * 0.8d;
            // The product of the current pair with the conjugate of the previous pair. Its angle
            // is the phase advance per bar.
            real[i] = inPhase2[i] * inPhase2[prev1] + quadrature2[i] * quadrature2[prev1];
            imaginary[i] = inPhase2[i] * quadrature2[prev1] - quadrature2[i] * inPhase2[prev1];
            real[i] = real[i] * 0.2d + real[prev1] * 0.8d;
            imaginary[i] = imaginary[i] * 0.2d + imaginary[prev1] * 0.8d;
            if (imaginary[i] != 0.0d && real[i] != 0.0d) {
                // The atan result in radians times 180/pi gives degrees, and 360 divided by the
                // degrees per bar gives bars per cycle. When either part is zero, the period stays
                // 0 and the clamps below set it.
                period[i] = 360.0d / (Math.atan(imaginary[i] / real[i]) * 57.29577951308232d);
            }
            // Trace at i = 6: the previous period is 0, so the first two clamps force 0, the floor
            // raises it to 6, and blending gives 6*0.2 = 1.2. Early periods grow from there.
            if (period[i] > period[prev1] * 1.5d) {
                period[i] = period[prev1] * 1.5d;
            }
            if (period[i] < period[prev1] * 0.67d) {
                period[i] = period[prev1] * 0.67d;
            }
            if (period[i] < 6.0d) {
                period[i] = 6.0d;
            }
            if (period[i] > 50.0d) {
                period[i] = 50.0d;
            }
            period[i] = period[i] * 0.2d + period[prev1] * 0.8d;
            smoothPeriod[i] = period[i] * 0.33d + smoothPeriod[prev1] * 0.67d;
            // Phase in degrees. It stays 0 when in-phase is zero, which avoids dividing by zero.
            if (inPhase[i] != 0.0d) {
                phase[i] = Math.atan(quadrature[i] / inPhase[i]) * 57.29577951308232d;
            }
            // A delta below 1 is raised to 1, so alpha never exceeds max. For example, with max
            // 0.5, min 0.05 and a delta of 20, alpha is 0.025, which is raised to 0.05.
            double deltaPhase = phase[prev1] - phase[i];
            if (deltaPhase < 1.0d) {
                deltaPhase = 1.0d;
            }
            double alpha = max / deltaPhase;
            if (alpha < min) {
                alpha = min;
            }
            if (alpha > max) {
                alpha = max;
            }
            // An exponential step whose weight changes each bar.
            result[i] = alpha * prices.get(i).value + (1.0d - alpha) * result[prev1];
        }
        return result;
    }

    /**
     * Needs at least one quote, since index 0 is read unconditionally. For example, a period of 9
     * gives a multiplier of 0.2.
     */
    public static double[] computeEma(List<PriceQuote> prices, int period) {
        double multiplier = 2.0d / (period + 1);
        int i = 1;
        double[] ema = new double[prices.size()];
        ema[0] = prices.get(0).value;
        if (prices.size() > 1) {
            while (i < prices.size()) {
                double previous = ema[i - 1];
                // Equivalent to multiplier*price + (1 - multiplier)*previous.
                ema[i] = ((prices.get(i).value - previous) * multiplier) + previous;
                i++;
            }
        }
        return ema;
    }

    // Each band holds the moving average and the upper and lower deviation lines.
    public static Vector3[] computeBands(List<PriceQuote> prices, int period, double upperMultiplier,
                                        double lowerMultiplier) {
        double[] sma = computeSma(prices, period);
        int padding = period - 1;
        double[] squaredDeviations = new double[sma.length];
        int index = 0;
        for (int i = 0; i < sma.length; i++) {
            // The squared distance of each price from the SMA at the same index.
            squaredDeviations[i] = Math.pow(prices.get(i).value - sma[i], 2.0d);
        }
        // Pads the front with padding copies of the first squared deviation. With period 3, output
        // 0 averages sq[0] three times and output 1 averages sq[0], sq[0] and sq[1].
        double[] paddedDeviations = new double[sma.length + padding];
        for (int i = 0; i < sma.length + padding; i++) {
            if (i < padding) {
                paddedDeviations[i] = squaredDeviations[0];
            } else {
                paddedDeviations[i] = squaredDeviations[i - padding];
            }
        }
        double[] standardDeviations = new double[sma.length];
        for (int i = padding; i < sma.length + padding; i++) {
            double sum = 0.0d;
            for (int j = i - padding; j <= i; j++) {
                sum += paddedDeviations[j];
            }
            // Divides by period, so each window always holds exactly period terms.
            standardDeviations[i - padding] = Math.sqrt(sum / period);
        }
        Vector3[] bands = new Vector3[sma.length];
        while (index < sma.length) {
            // Vector3 order is middle, upper, lower. Each multiplier scales its own side.
            bands[index] = new Vector3(sma[index], sma[index] + (standardDeviations[index] * upperMultiplier),
                    sma[index] - (standardDeviations[index] * lowerMultiplier));
            index++;
        }
        return bands;
    }

    public static double[] computeSma(List<PriceQuote> prices, int timePeriod) {
        double[] sma = new double[prices.size()];
        for (int i = 0; i < prices.size(); i++) {
            int start = i - timePeriod;
            // The first timePeriod outputs are raw prices. After that the window is the timePeriod
            // quotes before i, not including i. For example, with 3, sma[3] is the mean of prices
            // 0 to 2.
            if (start < 0) {
                sma[i] = prices.get(i).value;
            } else {
                double sum = 0.0d;
                for (int j = start; j < start + timePeriod; j++) {
                    sum += prices.get(j).value;
                }
                sma[i] = sum / timePeriod;
            }
        }
        return sma;
    }
}
