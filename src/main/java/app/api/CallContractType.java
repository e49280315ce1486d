/*
 * Stateless object whose only behaviour is a fixed text form; the constructor keeps nothing it is
 * given.
 */
package app.api;

public class CallContractType {
    /**
     * Any symbol produces the same object. toString always returns "CALL".
     */
    public CallContractType(String symbol) {
    }

    @Override
    public String toString() {
        return "CALL";
    }
}
