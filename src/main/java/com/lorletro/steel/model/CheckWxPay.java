/*
 * Carries a single trade_state string, exposed read-only through its getter.
 */
package com.lorletro.steel.model;

public class CheckWxPay {
    private String trade_state;

    public String getTrade_state() {
        return trade_state;
    }
}
