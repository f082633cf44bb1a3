/*
 * Holds an id, a dis_name label and an integral value kept as a string, all exposed through
 * getters only.
 */
package com.lorletro.steel.entity;

public class MyIntegral {
    private int id;
    private String dis_name;
    private String integral;

    public int getId() {
        return id;
    }

    public String getDis_name() {
        return dis_name;
    }

    public String getIntegral() {
        return integral;
    }
}
