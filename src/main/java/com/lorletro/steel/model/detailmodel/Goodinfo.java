/*
 * Product data parsed with Gson. Fields are marked @Expose, so they are still read when the parser
 * ignores fields that lack the annotation.
 */
package com.lorletro.steel.model.detailmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Goodinfo {

    @Expose
    private String name;
    @Expose
    private String amount;
    @Expose
    private String dis_amount;

    /**
     * Reads the snake_case JSON key banner_pic into a camelCase field.
     */
    @SerializedName("banner_pic")
    @Expose
    private String bannerPic;
    @Expose
    private String article;
    @Expose
    private String packaging;
    /**
     * Starts as an empty list, so a response without this key gives an empty list rather than
     * null. An explicit JSON null still replaces it with null.
     */
    @Expose
    private java.util.List<Field> field = new ArrayList<Field>();
    /**
     * A primitive int, so a missing key reads as 0.
     */
    @Expose
    private int is_collect;

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getDis_amount() {
        return dis_amount;
    }

    public String getBannerPic() {
        return bannerPic;
    }

    public String getArticle() {
        return article;
    }

    public String getPackaging() {
        return packaging;
    }

    public java.util.List<Field> getField() {
        return field;
    }

    public int getIs_collect() {
        return is_collect;
    }

}
