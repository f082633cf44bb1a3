/*
 * Holds an item's ids value, name, points cost, amount, article text and banner picture string,
 * all private with getters only and both costs kept as strings.
 */
package com.lorletro.steel.entity;

public class integralGoodDetail {
    private int ids;
    private String name;
    private String integral;
    private String amount;
    private String article;
    private String banner_pic;

    public int getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    public String getIntegral() {
        return integral;
    }

    public String getAmount() {
        return amount;
    }

    public String getArticle() {
        return article;
    }

    public String getBanner_pic() {
        return banner_pic;
    }
}
