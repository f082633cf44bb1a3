/*
 * Holds a company's id and name, with getters and no setters.
 */
package com.lorletro.steel.entity;

public class CompanyInfo {
    private int id;
    private String company_name;

    public int getId() {
        return id;
    }

    public String getCompany_name() {
        return company_name;
    }
}
