/*
 * One banner: an image URL and a link string.
 */
package com.lorletro.steel.model.homefragmentmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopBanner {

    /**
     * Reads the img_url JSON key.
     */
    @SerializedName("img_url")
    @Expose
    private String imgUrl;
    @Expose
    private String link;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

}
