/*
 * Gson-mapped holder pairing one Goodinfo with a list of Sx entries, each exposed through a plain
 * getter and setter.
 */
package com.lorletro.steel.model.detailmodel;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Msg {

    @Expose
    private Goodinfo goodinfo;
    /**
     * Starts empty, so a new Msg returns an empty list rather than null; setSx swaps in a new list
     * object.
     */
    @Expose
    private java.util.List<Sx> sx = new ArrayList<Sx>();

    public Goodinfo getGoodinfo() {
        return goodinfo;
    }

    public void setGoodinfo(Goodinfo goodinfo) {
        this.goodinfo = goodinfo;
    }

    public java.util.List<Sx> getSx() {
        return sx;
    }

    public void setSx(java.util.List<Sx> sx) {
        this.sx = sx;
    }

}
