/*
 * One page of products with paging data. The counts are Integers, so each is null when its key is
 * missing.
 */
package com.lorletro.steel.model.homefragmentmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Intro {

    @SerializedName("current_page")
    @Expose
    private Integer currentPage;

    @SerializedName("last_page")
    @Expose
    private Integer lastPage;

    @SerializedName("per_page")
    @Expose
    private Integer perPage;
    /**
     * Written as java.util.List because this package has its own class named List, which would
     * otherwise hide it.
     */
    @Expose
    private java.util.List<Datum> data = new ArrayList<Datum>();

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getLastPage() {
        return lastPage;
    }

    public Integer getPerPage() {
        return perPage;
    }

    public java.util.List<Datum> getData() {
        return data;
    }

}
