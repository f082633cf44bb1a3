/*
 * One product in a home list: id, name, amount string and banner picture.
 */
package com.lorletro.steel.model.homefragmentmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @Expose
    private Integer id;
    @Expose
    private String name;
    @Expose
    private String amount;

    /**
     * Maps the banner_pic JSON key onto bannerPic.
     */
    @SerializedName("banner_pic")
    @Expose
    private String bannerPic;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getBannerPic() {
        return bannerPic;
    }

}
