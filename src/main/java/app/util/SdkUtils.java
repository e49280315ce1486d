package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

/* Library internals pasted under shrunk names (Facebook SDK, DataTransport, Mobile Ads):
   nothing calls them and those libraries are not in the build, so they stay out of it.
import e.b.g_2;
import e.b.i0.a0;
import e.b.i0.j_2;
import e.b.i0.m;
import e.b.i0.y;
import e.b.k;
import e.b.k0.a.c_2;
import e.b.k0.b.h_2;
import e.b.k0.b.i_2;
import e.b.p;
*/
import app.api.dispatch.PriceQuote;
import app.math.vector.Vector3;
/*
import e.d.b.a.i.d_2;
import e.d.b.c.d.b;
import e.d.b.c.f.a.gk2;
import e.d.b.c.f.a.k0;
import e.d.b.c.f.a.oa;
import e.d.b.c.f.a.um2;
import e.d.b.c.f.a.va;
import e.d.b.c.f.a.wm2;
import e.d.b.c.f.a.xm2;
*/

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkUtils {

/*
    public static void markReferrerUpdated() {
        a0.e();
        k.i.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).edit()
                .putBoolean("is_referrer_updated", true).apply();
    }

    public static void postInstruments(String str, JSONArray j, p.c_2 callback) {
        // An empty array sends nothing.
        if (j.length() == 0) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The array is sent as a string value under key str. A JSON failure drops the request
            // without reporting it.
            jsonObject.put(str, j.toString());
        } catch (JSONException unused) {
            return;
        }
        a0.e();
        p.m(null, String.format("%s/instruments", k.c), jsonObject, callback).e();
    }

    // Adaptive moving average: the smoothing factor follows the rate of phase change
*/
    // of the Hilbert-transformed prices and is kept between min and max.
    public static double[] smoothPrices(List<PriceQuote> prices, double max, double min) {
        int index = 0;
        // Lists with fewer than 7 prices are returned as plain values, because the filters need 7
        // samples of history.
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
        result[0] = prices.get(0).value;
        result[1] = prices.get(1).value;
        result[2] = prices.get(2).value;
        result[3] = prices.get(3).value;
        result[4] = prices.get(4).value;
        result[5] = prices.get(5).value;
        result[6] = prices.get(6).value;
        // Starts at 6 so that the deepest tap, i - 6, stays in range. Working arrays start at
        // zero, so the early filter taps read zeros until enough history builds up.
        for (int i = 6; i < prices.size(); i++) {
            int prev1 = i - 1;
            int prev2 = i - 2;
            int prev3 = i - 3;
            int prev4 = i - 4;
            int prev6 = i - 6;
            smooth[i] = (prices.get(i).value * 4.0d + prices.get(prev1).value * 3.0d
                    + prices.get(prev2).value * 2.0d + prices.get(prev3).value) / 10.0d;
            double adjustment = period[prev1] * 0.075d + 0.54d;
            detrender[i] = adjustment * (smooth[i] * 0.0962d + smooth[prev2] * 0.5769d
                    - smooth[prev4] * 0.5769d - smooth[prev6] * 0.0962d);
            quadrature[i] = adjustment * (detrender[i] * 0.0962d + detrender[prev2] * 0.5769d
                    - detrender[prev4] * 0.5769d - detrender[prev6] * 0.0962d);
            inPhase[i] = detrender[prev3];
            double inPhaseShift = adjustment * (inPhase[i] * 0.0962d + inPhase[prev2] * 0.5769d
                    - inPhase[prev4] * 0.5769d - inPhase[prev6] * 0.0962d);
            double quadratureShift = adjustment * (quadrature[i] * 0.0962d + quadrature[prev2] * 0.5769d
                    - quadrature[prev4] * 0.5769d - quadrature[prev6] * 0.0962d);
            inPhase2[i] = inPhase[i] - quadratureShift;
            quadrature2[i] = quadrature[i] + inPhaseShift;
            inPhase2[i] = inPhase2[i] * 0.2d + inPhase2[prev1] * 0.8d;
            quadrature2[i] = quadrature2[i] * 0.2d + quadrature2[prev1] * 0.8d;
            real[i] = inPhase2[i] * inPhase2[prev1] + quadrature2[i] * quadrature2[prev1];
            imaginary[i] = inPhase2[i] * quadrature2[prev1] - quadrature2[i] * inPhase2[prev1];
            real[i] = real[i] * 0.2d + real[prev1] * 0.8d;
            imaginary[i] = imaginary[i] * 0.2d + imaginary[prev1] * 0.8d;
            if (imaginary[i] != 0.0d && real[i] != 0.0d) {
                period[i] = 360.0d / (Math.atan(imaginary[i] / real[i]) * 57.29577951308232d);
            }
            // The period may change by at most ×1.5 or ×0.67 per step, then must stay within
            // 6..50, and is then blended 20/80 with the previous value. At i = 6 the previous
            // period is 0, so the first value becomes 6 × 0.2 = 1.2.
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
            if (inPhase[i] != 0.0d) {
                phase[i] = Math.atan(quadrature[i] / inPhase[i]) * 57.29577951308232d;
            }
            double deltaPhase = phase[prev1] - phase[i];
            // Held at 1 or above so the division below never sees zero or a negative phase change.
            if (deltaPhase < 1.0d) {
                deltaPhase = 1.0d;
            }
            // A faster phase change gives a smaller alpha. For example, max 0.5, min 0.05 and
            // deltaPhase 5 give 0.1, which lies within [min, max].
            double alpha = max / deltaPhase;
            if (alpha < min) {
                alpha = min;
            }
            if (alpha > max) {
                alpha = max;
            }
            result[i] = alpha * prices.get(i).value + (1.0d - alpha) * result[prev1];
        }
        return result;
    }

    public static double[] computeEma(List<PriceQuote> prices, int period) {
        // Smoothing factor 2 / (period + 1), so period 9 gives 0.2. An empty list throws at
        // ema[0].
        double multiplier = 2.0d / (period + 1);
        int i2 = 1;
        double[] ema = new double[prices.size()];
        ema[0] = prices.get(0).value;
        if (prices.size() > 1) {
            while (i2 < prices.size()) {
                double d2 = ema[i2 - 1];
                ema[i2] = ((prices.get(i2).value - d2) * multiplier) + d2;
                i2++;
            }
        }
        return ema;
    }

    // Each band holds the moving average and the upper and lower deviation lines.
    public static Vector3[] computeBands(List<PriceQuote> prices, int period, double upperMultiplier,
                                        double lowerMultiplier) {
        double[] sma = computeSma(prices, period);
        int i2 = period - 1;
        double[] smaBB = computeSma(prices, period);
        double[] squaredDeviations = new double[smaBB.length];
        int i3 = 0;
        for (int i4 = 0; i4 < smaBB.length; i4++) {
            squaredDeviations[i4] = Math.pow(prices.get(i4).value - smaBB[i4], 2.0d);
        }
        // The first squared deviation is repeated period - 1 times in front, so every window holds
        // exactly period entries. With period 3, index 0 averages sq[0] three times.
        double[] paddedDeviations = new double[smaBB.length + i2];
        for (int i5 = 0; i5 < smaBB.length + i2; i5++) {
            if (i5 < i2) {
                paddedDeviations[i5] = squaredDeviations[0];
            } else {
                paddedDeviations[i5] = squaredDeviations[i5 - i2];
            }
        }
        double[] standardDeviations = new double[smaBB.length];
        for (int i6 = i2; i6 < smaBB.length + i2; i6++) {
            double d3 = 0.0d;
            for (int i7 = i6 - i2; i7 <= i6; i7++) {
                d3 += paddedDeviations[i7];
            }
            // Each deviation is the square root of the mean of the last period squared deviations.
            standardDeviations[i6 - i2] = Math.sqrt(d3 / period);
        }
        Vector3[] bands = new Vector3[sma.length];
        while (i3 < sma.length) {
            bands[i3] = new Vector3(sma[i3], sma[i3] + (standardDeviations[i3] * upperMultiplier),
                    sma[i3] - (standardDeviations[i3] * lowerMultiplier));
            i3++;
        }
        return bands;
    }

    public static double[] computeSma(List<PriceQuote> prices, int timePeriod) {
        double[] sma = new double[prices.size()];
        for (int i2 = 0; i2 < prices.size(); i2++) {
            // For index i this averages the timePeriod prices just before i, not including i.
            // Indices below timePeriod keep their own price. With timePeriod 3, index 3 averages
            // prices 0, 1 and 2.
            int start = i2 - timePeriod;
            if (start < 0) {
                sma[i2] = prices.get(i2).value;
            } else {
                double sum = 0.0d;
                for (int i4 = start; i4 < start + timePeriod; i4++) {
                    sum += prices.get(i4).value;
                }
                sma[i2] = sum / timePeriod;
            }
        }
        return sma;
    }

/*
    @SuppressWarnings("unchecked")
    public static <TInput, TResult, TException extends Throwable> TResult followRedirects(int maxTries,
            TInput request, e.d.b.a.i.b<TInput, TResult, TException> typedCall,
            e.d.b.a.j.s.a<TInput, TResult> uploader) throws TException {
        // With fewer than 1 try, the call is made once and redirects are not followed.
        if (maxTries < 1) {
            return typedCall.a(request);
        }
        TResult response;
        do {
            response = typedCall.a(request);
            // These casts assume the request and response are d_2.a and d_2.b.
            d_2.a previousRequest = (d_2.a) request;
            d_2.b uploaderResponse = (d_2.b) response;
            if (uploaderResponse.b != null) {
                logDebug("CctTransportBackend", "Following redirect to: %s", uploaderResponse.b);
                // The new request keeps fields b and c of the previous request and changes only
                // the target.
                request = (TInput) new d_2.a(uploaderResponse.b, previousRequest.b, previousRequest.c);
            } else {
                request = null;
            }
        } while (request != null && --maxTries >= 1);
        return response;
    }
*/

    public static void logError(String str, String str2, Throwable th) {
        Log.e(makeLogTag(str), str2, th);
    }

/*
    // A feature counts as enabled only when its parent feature (the next coarser code) is enabled too.
    public static boolean isFeatureOrParentEnabled(e.b.i0.l feature) {
        e.b.i0.l unknownFeature = e.b.i0.l.Unknown;
        if (unknownFeature == feature) {
            return false;
        }
        if (e.b.i0.l.Core == feature) {
            return true;
        }
        int code = feature.b;
        // The parent is found by clearing the lowest non-zero byte of the code. For example,
        // 0x010203 → 0x010200 → 0x010000 → 0.
        e.b.i0.l parent = (code & 255) > 0 ? e.b.i0.l.d(code & ~0xff) : (65280 & code) > 0 ? e.b.i0.l.d(-65536 & code) : (16711680 & code) > 0 ? e.b.i0.l.d(-16777216 & code) : e.b.i0.l.d(0);
        // A feature that is its own parent ends the recursion, as do Core (always true) and
        // Unknown (always false).
        if (parent == feature) {
            return isFeatureEnabled(feature);
        }
        return isFeatureOrParentEnabled(parent) && isFeatureEnabled(feature);
    }

    public static boolean isFeatureEnabled(e.b.i0.l feature) {
        boolean z = false;
        String sb = e.a.c.a.a.l("FBSDKFeature").append(feature.toString()).toString();

        // Ordinals 4 to 12 default to disabled and all others to enabled. The default is passed to
        // m.b together with the key "FBSDKFeature" + name.
        switch (feature.ordinal()) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                break;
            default:
                z = true;
        }

        a0.e();
        return m.b(sb, k.c, z);
    }
*/

    public static void logDebug(String str, String format, Object msg) {
        Log.d(makeLogTag(str), String.format(format, msg));
    }

    public static void logDebugArgs(String str, String format, Object... msg) {
        Log.d(makeLogTag(str), String.format(format, msg));
    }

    public static void logInfo(String str, String str2) {
        Log.i(makeLogTag(str), str2);
    }

    public static String interleaveStrings(String a, String b) {
        int length = a.length() - b.length();
        // a must be as long as b or exactly one char longer. For example, "ace" and "bd" give
        // "abcde".
        if (length < 0 || length > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder r = new StringBuilder(a.length() + b.length());
        for (int i = 0; i < a.length(); i++) {
            r.append(a.charAt(i));
            if (b.length() > i) {
                r.append(b.charAt(i));
            }
        }
        return r.toString();
    }

    public static String makeLogTag(String str) {
        return "TransportRuntime." + str;
    }

/*
    public static void dispatchEvent(e.b.i0.l feature, e.b.i0.k callback) {
        m.c(new j_2(callback, feature));
    }

    public static void initializeAdsSdk(Context context) {
        um2 manager = um2.c();
        // The lock and both flags make this run at most once. d is set before the work, so a
        // failed attempt is not retried.
        synchronized (manager.b) {
            if (manager.d || manager.e_3) {
                return;
            }
            manager.d = true;
            try {
                if (oa.b == null) {
                    oa.b = new oa();
                }
                oa.b.a(context, null);
                manager.b(context);
                manager.c.K4(new va());
                manager.c.F0();
                manager.c.v6(null, new b<>(new wm2(manager, context)));
                manager.g.getClass();
                manager.g.getClass();
                k0.a(context);
                if (!gk2.j.f.a(k0.R2).booleanValue() && !manager.a().endsWith("0")) {
                    e.d.b.c.c.k.P2("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                    manager.h = new xm2(manager);
                }
            } catch (RemoteException ex) {
                e.d.b.c.c.k.D2("MobileAdsSettingManager initialization failed", ex);
            }
        }
    }

    public static Object toJsonValue(Object property, c_2 options) throws JSONException {
        if (property == null) {
            return JSONObject.NULL;
        } else {
            if ((property instanceof String) || (property instanceof Boolean) || (property instanceof Double) ||
                    (property instanceof Float) || (property instanceof Integer) || (property instanceof Long)) {
                return property;
            } else if (property instanceof i_2) {
                // Without options the result is Java null, not JSONObject.NULL.
                if (options == null) {
                    return null;
                } else {
                    Uri uri = ((i_2) property).d;
                    // The image URI must pass y.v, otherwise g_2 is thrown.
                    if (!y.v(uri)) {
                        throw new g_2("Only web images may be used in OG objects shared via the web dialog");
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", uri.toString());
                        return jsonObject;
                    } catch (JSONException e) {
                        throw new g_2("Unable to attach images", e);
                    }
                }
            } else if (property instanceof e.b.k0.b.g_2) {
                h_2 valueContainer = (e.b.k0.b.g_2) property;
                JSONObject jsonObject2 = new JSONObject();
                // Maps and lists are converted recursively, and unsupported types throw.
                for (String next : valueContainer.b.keySet()) {
                    jsonObject2.put(next, toJsonValue(valueContainer.b.get(next), options));
                }
                return jsonObject2;
            } else if (property instanceof List) {
                List<Object> list = (List) property;
                JSONArray jsonArray = new JSONArray();
                for (Object next2 : list) {
                    jsonArray.put(toJsonValue(next2, options));
                }
                return jsonArray;
            } else {
                throw new IllegalArgumentException(e.a.c.a.a.l("Invalid object found for JSON serialization: ")
                        .append(property.toString()).toString());
            }
        }
    }

    public static JSONObject readJsonFile(String str, boolean z) {
        File instrumentDir = getInstrumentDir();
        if (instrumentDir == null || str == null) {
            return null;
        }
        File file = new File(instrumentDir, str);
        try {
            return new JSONObject(y.A(new FileInputStream(file)));
        } catch (Exception unused) {
            // When z is set, an unreadable file is deleted so later reads do not hit it again.
            if (z) {
                deleteCacheFile(str);
            }
            return null;
        }
    }

    public static void writeCacheFile(String str, String str2) {
        File instrumentDir = getInstrumentDir();
        if (instrumentDir != null && str != null && str2 != null) {
            File file = new File(instrumentDir, str);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // The bytes use the platform default charset. Write failures are ignored.
                fileOutputStream.write(str2.getBytes());
            } catch (Exception unused) {
            }
        }
    }

    public static boolean deleteCacheFile(String str) {
        File instrumentDir = getInstrumentDir();
        if (instrumentDir == null || str == null) {
            return false;
        }
        return new File(instrumentDir, str).delete();
    }

    public static File getInstrumentDir() {
        a0.e();
        File file = new File(k.i.getCacheDir(), "instrument");
        // Returns null when the directory is missing and cannot be created. Callers then skip the
        // file work.
        if (file.exists() || file.mkdirs()) {
            return file;
        }
        return null;
    }
*/
}
