/*
 * An item with an id, a name and an amount string. The id is a primitive int, so it is 0 when the
 * id is absent.
 */
package com.lorletro.steel.model.detailmodel;

import com.google.gson.annotations.Expose;

public class Sx {

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String amount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

}
