/*
 * Holds one shopping-cart line as a Serializable bean: goods id and name, a price kept as text, a
 * quantity, sales attributes, a thumbnail and a stored total, plus two independent selection
 * flags. Because it is Serializable, the whole object can go through Java serialization, for
 * example into an Intent extra. No field is derived inside the class, so whoever changes the price
 * or the quantity must also update amount.
 */
package com.lorletro.steel.entity;

import java.io.Serializable;

public class CarGoods implements Serializable {
    private int ids;
    private int goods_id;
    private String goods_name;
    private String goods_price;
    private int goods_number;
    private String attr_name;//销售属性

    private String good_attr;
    private String thumbnail;
    /**
     * amount is a separate double with no link to goods_price or goods_number here; for a price of
     * "12.50" and a quantity of 2, a caller would have to set 25.0 itself.
     */
    private double amount ;/*商品的总价钱*/
    /*是否是选中*/
    private boolean isChoose4total;
    /**
     * The edit flag is kept apart from the total flag, so a line can be marked for editing without
     * changing whether it counts toward a total.
     */
    private boolean isChoose4edit;
    public boolean isChoose4total() {
        return isChoose4total;
    }

    public void setChoose4total(boolean choose4total) {
        isChoose4total = choose4total;
    }

    public boolean isChoose4edit() {
        return isChoose4edit;
    }

    public void setChoose4edit(boolean choose4edit) {
        isChoose4edit = choose4edit;
    }



    public int getIds() {
        return ids;
    }

    public void setIds(int ids) {
        this.ids = ids;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public int getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }

    public String getGood_attr() {
        return good_attr;
    }

    public void setGood_attr(String good_attr) {
        this.good_attr = good_attr;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAttr_name() {
        return attr_name;
    }

    public void setAttr_name(String attr_name) {
        this.attr_name = attr_name;
    }


}
