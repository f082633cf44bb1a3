/*
 * Message response: a status code plus a Msg that holds the list.
 */
package com.lorletro.steel.model.messagemodel;

import com.google.gson.annotations.Expose;

public class MessageModel {

    @Expose
    private Integer status;
    @Expose
    private Msg msg;

    public Integer getStatus() {
        return status;
    }

    public Msg getMsg() {
        return msg;
    }

}
