package app.api;

public class TickRequest {
    /**
     * Any symbol produces the same object. toString always returns "t".
     */
    public TickRequest(String symbol) {
    }

    @Override
    public String toString() {
        return "t";
    }
}
