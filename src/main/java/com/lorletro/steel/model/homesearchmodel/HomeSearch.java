/*
 * Wrapper that exposes only the msg part of a search response.
 */
package com.lorletro.steel.model.homesearchmodel;

import com.google.gson.annotations.Expose;

public class HomeSearch {

    @Expose
    private Msg msg;

    public Msg getMsg() {
        return msg;
    }

}
