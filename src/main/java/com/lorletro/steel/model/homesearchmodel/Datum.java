/*
 * One search result. The field ids takes its name from the JSON key ids and is null when that key
 * is absent.
 */
package com.lorletro.steel.model.homesearchmodel;

import com.google.gson.annotations.Expose;

public class Datum {

    @Expose
    private Integer ids;
    @Expose
    private String name;
    @Expose
    private String amount;
    @Expose
    private String describe;
    @Expose
    private String thumbnail;

    public Integer getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescribe() {
        return describe;
    }

    public String getThumbnail() {
        return thumbnail;
    }

}
