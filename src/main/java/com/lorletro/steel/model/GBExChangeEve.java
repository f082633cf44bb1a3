/*
 * Carries one mutable boolean flag, set at construction and read or replaced through its
 * accessors.
 */
package com.lorletro.steel.model;

public class GBExChangeEve {

    private boolean isExChange;

    public GBExChangeEve(boolean isExChange) {

        this.isExChange = isExChange;
    }

    public boolean isExChange() {
        return isExChange;
    }

    public void setExChange(boolean exChange) {
        isExChange = exChange;
    }
}
