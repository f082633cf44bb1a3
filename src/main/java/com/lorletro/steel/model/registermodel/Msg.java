/*
 * One id and name pair from the work type list.
 */
package com.lorletro.steel.model.registermodel;

import com.google.gson.annotations.Expose;

public class Msg {

    @Expose
    private Integer id;
    @Expose
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
