/*
 * Holds two int settings, a proportion and a minimum integral for withdrawal; both start at 0 and
 * are stored without checks.
 */
package com.lorletro.steel.entity;

public class Proportion {
    private int proportion;
    private int withdraw_min_integral;


    public int getProportion() {
        return proportion;
    }

    public void setProportion(int proportion) {
        this.proportion = proportion;
    }

    public int getWithdraw_min_integral() {
        return withdraw_min_integral;
    }

    public void setWithdraw_min_integral(int withdraw_min_integral) {
        this.withdraw_min_integral = withdraw_min_integral;
    }
}
