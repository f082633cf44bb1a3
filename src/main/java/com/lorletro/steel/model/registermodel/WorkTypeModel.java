/*
 * Work type response: a status and a list of id/name pairs.
 */
package com.lorletro.steel.model.registermodel;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class WorkTypeModel {

    @Expose
    private Integer status;
    /**
     * Empty rather than null when the msg key is absent.
     */
    @Expose
    private java.util.List<Msg> msg = new ArrayList<Msg>();

    public Integer getStatus() {
        return status;
    }

    public java.util.List<Msg> getMsg() {
        return msg;
    }

}
