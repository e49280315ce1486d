package app.api.dispatch;

import java.util.ArrayList;

public class ContractProposal {

    public String type;
    public String id;
    public String name;
    public double price;
    public String currency;
    public String symbol;

    /**
     * Starts as an empty list rather than null, so callers can add tags directly.
     */
    public ArrayList<String> tags = new ArrayList<String>();
}
