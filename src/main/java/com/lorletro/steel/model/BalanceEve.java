package com.lorletro.steel.model;

/**
 * Event carrying the new balance.
 */
public class BalanceEve {
    /**
     * Balance is kept as the string the sender gave; it is not parsed.
     */
    final String balance;

    public BalanceEve(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }
}
