/*
 * Holds one article record as plain fields with a getter and setter for each: title, image,
 * content, an id, view, admin-good and comment counts, and a goods status. Nothing is computed or
 * checked here; values are stored exactly as set, and the accessors keep the underscore spellings
 * of the field names.
 */
package com.lorletro.steel.entity;

public class Article {
     private int id;
     private String recycle_title;
    private String recycle_img;
    /**
     * The counters are plain ints that start at 0 until set, and nothing here stops a negative or
     * overflowing count from being stored.
     */
    private int recycle_view_count_total;
    private int recycle_admin_good_count_total;
    private int comments_num;
    private String recycle_content;
    /**
     * goods_status is stored as a raw int; this class defines no values for it, and an unset
     * status reads as 0.
     */
    private int goods_status;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecycle_title() {
        return recycle_title;
    }

    public void setRecycle_title(String recycle_title) {
        this.recycle_title = recycle_title;
    }

    public String getRecycle_img() {
        return recycle_img;
    }

    public void setRecycle_img(String recycle_img) {
        this.recycle_img = recycle_img;
    }

    public int getRecycle_view_count_total() {
        return recycle_view_count_total;
    }

    public void setRecycle_view_count_total(int recycle_view_count_total) {
        this.recycle_view_count_total = recycle_view_count_total;
    }

    public int getRecycle_admin_good_count_total() {
        return recycle_admin_good_count_total;
    }

    public void setRecycle_admin_good_count_total(int recycle_admin_good_count_total) {
        this.recycle_admin_good_count_total = recycle_admin_good_count_total;
    }

    public int getComments_num() {
        return comments_num;
    }

    public void setComments_num(int comments_num) {
        this.comments_num = comments_num;
    }

    public String getRecycle_content() {
        return recycle_content;
    }

    public void setRecycle_content(String recycle_content) {
        this.recycle_content = recycle_content;
    }

    public int getGoods_status() {
        return goods_status;
    }

    public void setGoods_status(int goods_status) {
        this.goods_status = goods_status;
    }
}
