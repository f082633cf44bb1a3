/*
 * Holds an exchange option's ID, name, price and steel_coin amount, with both amounts kept as
 * strings and exposed through getters only.
 */
package com.lorletro.steel.entity;

public class GangbiExchange {
    private int ID;
    private String name;
    private String price;
    private String steel_coin;

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getSteel_coin() {
        return steel_coin;
    }
}
