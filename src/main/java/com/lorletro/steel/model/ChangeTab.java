/*
 * Carries one mutable string value, given at construction and read or replaced through accessors.
 */
package com.lorletro.steel.model;

public class ChangeTab {

    private String changeTab;

    public ChangeTab(String changeTab) {
        this.changeTab = changeTab;
    }

    public String getChangeTab() {
        return changeTab;
    }

    public void setChangeTab(String changeTab) {
        this.changeTab = changeTab;
    }
}
