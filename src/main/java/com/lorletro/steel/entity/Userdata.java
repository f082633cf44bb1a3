/*
 * Holds a single commission value as a string, readable through its getter only.
 */
package com.lorletro.steel.entity;

public class Userdata {
    private String commission;

    public String getCommission() {
        return commission;
    }
}
