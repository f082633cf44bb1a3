/*
 * A name/value pair. Both strings are null if their keys are absent.
 */
package com.lorletro.steel.model.detailmodel;

import com.google.gson.annotations.Expose;

public class Field {

    @Expose
    private String name;
    @Expose
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
