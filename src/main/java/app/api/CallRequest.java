package app.api;

public class CallRequest {
    /**
     * Any symbol produces the same object. toString always returns "CALL".
     */
    public CallRequest(String symbol) {
    }

    @Override
    public String toString() {
        return "CALL";
    }
}
