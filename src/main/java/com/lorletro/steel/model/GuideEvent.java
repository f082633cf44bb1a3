/*
 * Carries one mutable int value, set at construction and read or replaced through accessors.
 */
package com.lorletro.steel.model;

public class GuideEvent {
    private int Guide_Num;

    public GuideEvent(int guide_Num) {
        Guide_Num = guide_Num;
    }

    public int getGuide_Num() {
        return Guide_Num;
    }

    public void setGuide_Num(int guide_Num) {
        Guide_Num = guide_Num;
    }
}
