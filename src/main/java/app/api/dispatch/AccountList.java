/*
 * A list of accounts that also holds one selected loginId; findAccount returns the first entry
 * whose loginId equals it, or null when none is selected or none matches.
 */
package app.api.dispatch;

import java.util.ArrayList;

public class AccountList extends ArrayList<AccountInfo> {

    public String loginId;

    public AccountInfo findAccount() {
        if (loginId == null)
            return null;
        for (AccountInfo account : this) {
            if (account.loginId.equals(loginId)) {
                return account;
            }
        }
        return null;
    }
}
