/*
 * Holds one discount rule with an id and two amounts. Both amounts are Strings, so a caller must
 * parse them before comparing a spend with fulfil_amount or adding present_amount.
 */
package com.lorletro.steel.entity;

public class YouHui {
    private int id;
    private String fulfil_amount;//消费多少
    private String present_amount;//送多少钱


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFulfil_amount() {
        return fulfil_amount;
    }

    public void setFulfil_amount(String fulfil_amount) {
        this.fulfil_amount = fulfil_amount;
    }

    public String getPresent_amount() {
        return present_amount;
    }

    public void setPresent_amount(String present_amount) {
        this.present_amount = present_amount;
    }


}
