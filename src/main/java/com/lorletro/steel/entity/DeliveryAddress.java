/*
 * Holds a delivery address: recipient name and phone, province, city, area, street address and a
 * default flag. It implements Serializable so the whole address can go through Java serialization.
 * Every field has a getter and none has a setter.
 */
package com.lorletro.steel.entity;

import java.io.Serializable;

public class DeliveryAddress implements Serializable {
    private int ID;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String address;
    /**
     * Stored as an int, so a record whose flag is never filled reads 0.
     */
    private int is_default;//1 默认地址

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_default() {
        return is_default;
    }
}
