/*
 * Checks the candle pattern strategies and trend detectors on made-up price series. The helpers
 * turn plain doubles into quotes with timestamps counting up from 1000, put a flat run in front of
 * a tail, and reflect a series about 100. assertBothWays uses that reflection to require the
 * opposite sign from the same strategy on the reflected series. firstSignal feeds a series one
 * quote at a time, so the crossing strategies are judged on the first tick at which they fire.
 */
package app.candle.pattern;

import static org.junit.Assert.assertEquals;

import app.api.dispatch.PriceQuote;
import app.signal.trend.BandTrendDetector;
import app.signal.trend.EnvelopeTrendDetector;
import app.signal.trend.PriceTrendDetector;
import app.signal.trend.TrendDetector.Trend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StrategiesTest {

    static List<PriceQuote> quotes(double... values) {
        List<PriceQuote> list = new ArrayList<>();
        // Timestamps are 1000 + i, one per value and strictly increasing, so the quotes read as
        // consecutive ticks.
        for (int i = 0; i < values.length; i++) list.add(new PriceQuote(values[i], 1000 + i));
        return list;
    }

    /** count flat quotes at base, then the given tail. */
    static double[] tail(int count, double base, double... end) {
        // tail(7, 100, 100, 101, 104) gives ten values: seven 100s followed by 100, 101, 104.
        double[] values = new double[count + end.length];
        for (int i = 0; i < count; i++) values[i] = base;
        System.arraycopy(end, 0, values, count, end.length);
        return values;
    }

    static double[] mirror(double[] values) {
        double[] out = new double[values.length];
        // Reflecting about 100 leaves a flat run at 100 unchanged and turns 104 into 96. A tail
        // built on base 100 therefore keeps its flat prefix, and only the shape at the end flips.
        for (int i = 0; i < values.length; i++) out[i] = 200 - values[i];
        return out;
    }

    /** The first non-zero result over the growing prefixes of the series. */
    static int firstSignal(Strategy strategy, double[] values) {
        List<PriceQuote> all = quotes(values);
        // Each prefix stands for the history as it was at that tick, so the loop returns the
        // earliest non-zero answer. A later signal that reverses it is never seen. The subList
        // views share the one quote list.
        for (int n = 1; n <= all.size(); n++) {
            int dir = strategy.evaluate(all.subList(0, n));
            if (dir != 0) return dir;
        }
        return 0;
    }

    /** Falls for 40 ticks, then rises for 40: the crossing strategies buy on the turn. */
    static double[] valley() {
        double[] values = new double[80];
        // Indices 0 to 39 fall from 100 to 61, index 40 is 60, and the values then rise by 2 up to
        // 138 at index 79. Reflected, the series climbs from 100 to 140 and then drops to 62.
        for (int i = 0; i < 80; i++) values[i] = i < 40 ? 100 - i : 60 + 2 * (i - 40);
        return values;
    }

    static void assertBothWays(int buy, Strategy strategy, double[] values) {
        // The strategy's name is the assertion message, so a failure says which strategy broke.
        assertEquals(strategy.getName(), buy, strategy.evaluate(quotes(values)));
        assertEquals(strategy.getName(), -buy, strategy.evaluate(quotes(mirror(values))));
    }

    @Test
    public void tickPatternFamiliesSignalOnTheirShapeOnly() {
        // The two Boomerang series differ only in the last quote, 104 against 102, so the size of
        // that final jump alone decides between a signal and none.
        assertBothWays(-1, new BoomerangStrategy(), tail(7, 100, 100, 101, 104));
        assertEquals(0, new BoomerangStrategy().evaluate(quotes(tail(7, 100, 100, 101, 102))));
        // These two SampleStrategy tails differ only in the third quote of the tail, 102 against
        // 100. A dip in the middle of the run is enough to cancel the signal.
        assertBothWays(-1, new SampleStrategy(), tail(5, 100, 100, 101, 102, 103, 102));
        assertEquals(0, new SampleStrategy().evaluate(quotes(tail(5, 100, 100, 101, 100, 103, 102))));
        // Four rising quotes 100, 101, 102, 103 give 1. Putting 100 in place of 102, as on the
        // next line, breaks the run and gives 0.
        assertBothWays(1, new MomentumDetector(), tail(2, 100, 100, 101, 102, 103));
        assertEquals(0, new MomentumDetector().evaluate(quotes(tail(2, 100, 100, 101, 100, 103))));
        // A flat move counts as down.
        assertEquals(-1, new MomentumDetector().evaluate(quotes(tail(2, 100, 100, 100, 100, 100))));
    }

    @Test
    public void extremeFamiliesLookOnlyAtTheirWindow() {
        // A quote far older than the 20-tick window is higher (lower when mirrored) than the peak.
        double[] dynamo = tail(100, 100, 110, 125, 122, 126);
        // The first of the 104 quotes is set to 150, far outside any 20-tick window. Reflected it
        // becomes 50, so a window-only extreme is tested in both directions.
        dynamo[0] = 150;
        assertBothWays(1, new DynamoStrategy(), dynamo);
        assertBothWays(1, new DynamoDashDetector(), dynamo);
        // DynamoDash also needs the window's opposite extreme at least 6 ticks before the peak.
        double[] dash = dynamo.clone();
        // Index 98 is five ticks before the closing peak at index 103. Setting it to 90 puts the
        // window's low too close to the peak, so DynamoDash must stay silent.
        dash[dash.length - 6] = 90;
        assertEquals(0, new DynamoDashDetector().evaluate(quotes(dash)));
        double[] javelin = tail(100, 100, 110, 120);
        javelin[0] = 150;
        assertBothWays(1, new JavelinJetDetector(), javelin);
        // With only 34 quotes there is no far-off extreme here, so the test only checks the basic
        // shape.
        assertBothWays(1, new JavelinDetector(), tail(30, 100, 110, 105, 106));
        // The same for the later checks: a peak at n-5, a peak at n-3 after a dip, and Javelin Jet's peak at n-3.
        double[] fifth = tail(100, 100, 110, 120, 125, 124, 123, 126);
        double[] dip = tail(100, 100, 120, 110, 115, 125, 121, 126);
        double[] jet = tail(100, 100, 110, 120, 115, 125);
        // The chained assignment puts the same far-back extreme, 150 and 50 when reflected, at the
        // start of all three series.
        fifth[0] = dip[0] = jet[0] = 150;
        assertBothWays(1, new DynamoStrategy(), fifth);
        assertBothWays(1, new DynamoStrategy(), dip);
        assertBothWays(1, new JavelinJetDetector(), jet);
        // Without a fresh extreme none of them signals.
        double[] flat = tail(30, 100, 100, 100, 100);
        assertEquals(0, new DynamoStrategy().evaluate(quotes(flat)));
        assertEquals(0, new JavelinDetector().evaluate(quotes(flat)));
        assertEquals(0, new JavelinJetDetector().evaluate(quotes(flat)));
    }

    @Test
    public void crossingFamiliesBuyOnTheTurnUpAndSellOnTheTurnDown() {
        Strategy[] crossing = { new EclipseDetector(), new MamaSmaDetector(), new MamaEmaDetector(), new BollingerStrategy() };
        for (Strategy strategy : crossing) {
            assertEquals(strategy.getName(), 1, firstSignal(strategy, valley()));
            assertEquals(strategy.getName(), -1, firstSignal(strategy, mirror(valley())));
            // tail(80, 100) with no tail values is 80 flat quotes, so there is no turn and never a
            // signal.
            assertEquals(strategy.getName(), 0, firstSignal(strategy, tail(80, 100)));
        }
    }

    @Test
    public void trendFiltersAgreeOnlyWithASteadyTrend() {
        double[] rising = new double[40];
        // Prices 100 up to 139 rise by one per tick. Reflected they fall from 100 to 61.
        for (int i = 0; i < 40; i++) rising[i] = 100 + i;
        assertEquals(Trend.UPTREND, new BandTrendDetector(5, 4, 20).detect(quotes(rising)));
        assertEquals(Trend.DOWNTREND, new BandTrendDetector(5, 4, 20).detect(quotes(mirror(rising))));
        assertEquals(Trend.UPTREND, new PriceTrendDetector(5, 4).detect(quotes(rising)));
        assertEquals(Trend.DOWNTREND, new PriceTrendDetector(5, 4).detect(quotes(mirror(rising))));
        // The envelope wants every sample between the middle and the upper band.
        assertEquals(Trend.UPTREND, new EnvelopeTrendDetector(5, 4, 14, 2, 2).detect(quotes(rising)));
        assertEquals(Trend.DOWNTREND, new EnvelopeTrendDetector(5, 4, 14, 2, 2).detect(quotes(mirror(rising))));
        double[] zigzag = new double[40];
        // i % 10 produces the cycle 100, 101, 102, 103, 104, 105, 104, 103, 102, 101, repeated
        // four times. That gives moves in both directions without a net trend.
        for (int i = 0; i < 40; i++) zigzag[i] = 100 + (i % 10 < 5 ? i % 10 : 10 - i % 10);
        assertEquals(Trend.NOTREND, new BandTrendDetector(5, 4, 20).detect(quotes(zigzag)));
        assertEquals(Trend.NOTREND, new PriceTrendDetector(5, 4).detect(quotes(zigzag)));
        // Fewer than 20 quotes is no trend, and a filtered strategy then gives no signal.
        assertEquals(Trend.NOTREND, new PriceTrendDetector(5, 4).detect(quotes(tail(19, 100))));
        // This is the same six-quote rising tail that makes MomentumDetector buy, but with fewer
        // than 20 quotes the trend filter reports no trend, so the ride gives 0.
        assertEquals(0, new MomentumRideDetector().evaluate(quotes(tail(2, 100, 100, 101, 102, 103))));
    }
}
