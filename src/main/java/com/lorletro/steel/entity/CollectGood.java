/*
 * Holds one goods entry's id, name, description, amount and thumbnail, with getters only and no
 * constructor or setters that assign them.
 */
package com.lorletro.steel.entity;

public class CollectGood {
    private int goods_id;
    private String goods_name;
    private String describe;
    private String amount;
    private String thumbnail;

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getAmount() {
        return amount;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
