/*
 * Immutable carrier for one registration form. Each of the two constructors fills a different set
 * of optional fields, and every field it doesn't fill stays null.
 */
package com.lorletro.steel.model;

/**
 * Event carrying a filled registration form with the SMS code the user typed: a buyer (IAMBUYER)
 * with region, or a master (IAMMASTER) with work type id.
 */
public class RegisterEvent {
    final String phone;
    final String password;
    final String code;
    final String type;
    final String name;
    /**
     * Filled only by the region constructor. They are null for an event built with a work type id.
     */
    String province;
    String city;
    String region;
    /**
     * Filled only by the work type constructor. It is null, not 0, for an event built with a
     * region.
     */
    Integer workTypeId;

    /**
     * Region form: workTypeId stays null.
     */
    public RegisterEvent(String phone, String password, String code, String type, String name, String province, String city, String region) {
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.type = type;
        this.name = name;
        this.province = province;
        this.city = city;
        this.region = region;
    }

    /**
     * Work type form: province, city and region stay null.
     */
    public RegisterEvent(String phone, String password, String code, String type, String name, Integer workTypeId) {
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.type = type;
        this.name = name;
        this.workTypeId = workTypeId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public Integer getWorkTypeId() {
        return workTypeId;
    }
}
