/*
 * Holds one balance movement: remarks, creation time, the balance after the operation, the
 * operation amount and a type code, with amounts kept as strings and getters only.
 */
package com.lorletro.steel.entity;

public class OutAndInDetail {
    private String remarks;
    private String created_at;
    private String current_blaance;
    private String operation_amount;
    private int type;//1 收入, 2/4 支出

    public String getRemarks() {
        return remarks;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCurrent_blaance() {
        return current_blaance;
    }

    public String getOperation_amount() {
        return operation_amount;
    }

    public int getType() {
        return type;
    }
}
