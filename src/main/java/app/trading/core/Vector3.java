/*
 * Mutable holder for three double coordinates, each starting at zero.
 */
package app.trading.core;

public class Vector3 {
    public double x;
    public double y;
    public double z;
}
