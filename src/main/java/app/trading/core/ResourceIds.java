/*
 * Holds two fixed arrays of attribute resource ids: one with a single app attribute, and one that
 * pairs a platform attribute with three app attributes.
 */
package app.trading.core;

public final class ResourceIds {

    public static final int[] attrsBase = new int[]{
            com.ralladex.bonustradesimulator.R.attr.singleLine
    };
    public static final int[] attrsExtra = new int[]{
            android.R.attr.inputType,
            com.ralladex.bonustradesimulator.R.attr.tipKind,
            com.ralladex.bonustradesimulator.R.attr.tipText,
            com.ralladex.bonustradesimulator.R.attr.tipWidth
    };
}
