/*
 * Holds three double components and prints them as "(x/y/z)", e.g. 1, 2, 3 give "(1.0/2.0/3.0)".
 */
package app.math.vector;

public class Vector3 {
    public double xAxis;
    public double yAxis;
    public double zAxis;

    public Vector3(double xAxis, double yAxis, double zAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.zAxis = zAxis;
    }

    @Override
    public String toString() {
        return "(" + xAxis + '/' + yAxis + '/' + zAxis + ')';
    }
}
