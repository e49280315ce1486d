/*
 * Checks the SdkUtils moving-average and band helpers against values worked out by hand. It also
 * checks that IndicatorSeries keeps only its latest 600 points and attaches an open contract to
 * the tick whose timestamp equals the contract's purchase time.
 */
package app.trading.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.api.dispatch.PriceQuote;
import app.api.dispatch.PurchasedContract;
import app.math.vector.Vector3;
import app.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IndicatorSeriesTest {

    static List<PriceQuote> quotes(double... values) {
        List<PriceQuote> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) list.add(new PriceQuote(values[i], 1000 + i));
        return list;
    }

    @Test
    public void averagesAndBands() {
        List<PriceQuote> q = quotes(1, 2, 3, 4, 5, 6);
        double[] sma = SdkUtils.computeSma(q, 3);
        // Indices below the period keep their price; later ones average the period before them.
        assertEquals(3, sma[2], 1e-9);
        assertEquals(2, sma[3], 1e-9);
        assertEquals(4, sma[5], 1e-9);
        double[] ema = SdkUtils.computeEma(q, 3);
        // These numbers fit a weight of 0.5 for period 3, that is 2 / (3 + 1), seeded with the
        // first price: ema[1] = 0.5·2 + 0.5·1 = 1.5 and ema[2] = 0.5·3 + 0.5·1.5 = 2.25.
        assertEquals(1, ema[0], 1e-9);
        assertEquals(1.5, ema[1], 1e-9);
        assertEquals(2.25, ema[2], 1e-9);
        Vector3[] bands = SdkUtils.computeBands(quotes(10, 10, 10, 10, 10), 3, 2, 2);
        // A constant series has no spread, so the middle, upper and lower bands all collapse onto
        // 10.
        assertEquals(10, bands[4].xAxis, 1e-9);
        assertEquals(10, bands[4].yAxis, 1e-9);
        assertEquals(10, bands[4].zAxis, 1e-9);
        bands = SdkUtils.computeBands(quotes(1, 2, 3, 4, 5, 6), 3, 2, 1);
        // xAxis is the middle, yAxis the upper and zAxis the lower band. With the last arguments 2
        // and 1, the upper gap is exactly twice the lower one around the same middle.
        assertTrue(bands[5].yAxis > bands[5].xAxis && bands[5].zAxis < bands[5].xAxis);
        assertEquals(bands[5].yAxis - bands[5].xAxis, 2 * (bands[5].xAxis - bands[5].zAxis), 1e-9);
    }

    @Test
    public void keepsSixHundredPointsAndAttachesABoughtContractToItsTick() {
        IndicatorSeries series = new IndicatorSeries();
        PurchasedContract contract = new PurchasedContract();
        contract.purchaseTime = 1650;
        series.openTrades.add(contract);
        // 640 quotes carry timestamps 1000 to 1639. Keeping the latest 600 drops the first 40, so
        // the oldest point is 1040.
        for (int i = 0; i < 640; i++) {
            series.onPrice(new PriceQuote(100 + (i % 7), 1000 + i));
        }
        assertEquals(600, series.size());
        assertEquals(600, series.prices.size());
        assertEquals(1040, series.getPoint(0).tick.timestamp);
        assertEquals(1639, series.getLast().tick.timestamp);
        // The contract's purchase time of 1650 has not been reached, so it stays among the open
        // trades.
        assertTrue(series.openTrades.contains(contract));

        // The quote stamped 1650 matches the purchase time. The contract moves onto that point and
        // out of openTrades, and the point before it keeps no trade.
        series.onPrice(new PriceQuote(101, 1650));
        assertSame(contract, series.getLast().trade);
        assertTrue(series.openTrades.isEmpty());
        assertNull(series.getPoint(598).trade);
        // The 21-point average of a constant run is that constant.
        for (int i = 0; i < 30; i++) series.onPrice(new PriceQuote(50, 2000 + i));
        assertEquals(50, series.getLast().price, 1e-4);
        assertEquals(50, series.getLast().bands.y, 1e-4);
    }
}
