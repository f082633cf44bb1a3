/*
 * Top-level wrapper that exposes only the msg part of a response.
 */
package com.lorletro.steel.model.detailmodel;

import com.google.gson.annotations.Expose;

public class DetailModel {

    @Expose
    private Msg msg;

    public Msg getMsg() {
        return msg;
    }

}
