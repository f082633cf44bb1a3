/*
 * Holds the message list. It is empty, not null, when data is absent.
 */
package com.lorletro.steel.model.messagemodel;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Msg {

    @Expose
    private java.util.List<Datum> data = new ArrayList<Datum>();

    public java.util.List<Datum> getData() {
        return data;
    }

}
