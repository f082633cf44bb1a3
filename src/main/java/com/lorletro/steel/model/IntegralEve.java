/*
 * Carries one mutable string value, set at construction and read or replaced through accessors.
 */
package com.lorletro.steel.model;

public class IntegralEve {
    private String interal;

    public IntegralEve(String interal) {
        this.interal = interal;
    }

    public String getInteral() {
        return interal;
    }

    public void setInteral(String interal) {
        this.interal = interal;
    }
}
