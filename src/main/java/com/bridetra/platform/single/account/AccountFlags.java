/*
 * Holds an account name and a logged-in flag as plain mutable fields, with no checks; unset fields
 * stay null and false.
 */
package com.bridetra.platform.single.account;

public class AccountFlags {
    String accountName;
    boolean loggedIn;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

}
