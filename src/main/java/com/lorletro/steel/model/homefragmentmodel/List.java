/*
 * A list entry with title, description, image and the ids of a goods type and a good. The class
 * name hides java.util.List for other classes in this package.
 */
package com.lorletro.steel.model.homefragmentmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class List {

    @Expose
    private String title;
    @Expose
    private String desc;
    @Expose
    private String img;

    /**
     * Mapped from goods_type_id, while goods_id below keeps its JSON name as the field name.
     */
    @SerializedName("goods_type_id")
    @Expose
    private Integer goodsTypeId;
    @Expose
    private Integer goods_id;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public Integer getGoodsTypeId() {
        return goodsTypeId;
    }

    public Integer getGoods_id() {
        return goods_id;
    }

}
