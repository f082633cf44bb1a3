/*
 * Holds one bank card record: id, type, cardholder's real name, ID card number, bank name, full
 * card number, last four digits and a minimum amount. It implements Serializable, so the whole
 * record can go through Java serialization. type and min_amount have getters but no setters, so no
 * method in this class can change them.
 */
package com.lorletro.steel.entity;

import java.io.Serializable;

public class BankCardInfo implements Serializable {
    private int id;
    private int type;
    private String real_name;
    private String id_card_no;
    private String bank_name;
    private String bank_card_number;
    private String bank_number;//卡号后四位
    /**
     * Kept as a String like the other card fields, so callers must parse it before comparing
     * amounts.
     */
    private String min_amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    public void setId_card_no(String id_card_no) {
        this.id_card_no = id_card_no;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_card_number() {
        return bank_card_number;
    }

    public void setBank_card_number(String bank_card_number) {
        this.bank_card_number = bank_card_number;
    }

    public String getBank_number() {
        return bank_number;
    }

    public void setBank_number(String bank_number) {
        this.bank_number = bank_number;
    }

    public String getMin_amount() {
        return min_amount;
    }
}
