/*
 * Stateless object used only for its fixed text form; the symbol argument is dropped on
 * construction.
 */
package app.api;

public class TickDurationUnit {
    /**
     * Any symbol produces the same object. toString always returns "t".
     */
    public TickDurationUnit(String symbol) {
    }

    @Override
    public String toString() {
        return "t";
    }
}
