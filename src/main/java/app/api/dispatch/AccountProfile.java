/*
 * Plain mutable holder of one account's details with public, unchecked fields;
 * UpgradeAccountActivity reads its country after authorization, and every field other than tags
 * starts null or zero.
 */
package app.api.dispatch;

import java.util.ArrayList;

public class AccountProfile {

    public String country;
    public String email;
    public String currency;
    public double balance;
    public String loginId;
    public String fullName;

    /**
     * Starts as an empty list rather than null, so callers can add tags directly.
     */
    public ArrayList<String> tags = new ArrayList<String>();
}
