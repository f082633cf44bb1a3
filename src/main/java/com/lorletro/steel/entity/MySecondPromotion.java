/*
 * Holds one second-level promotion entry as text fields: avatar, real name, phone, related user
 * id, creation time, operation amount and type name. Every value, including the time and the
 * amount, is a String, so nothing is parsed or checked here and callers must convert amounts or
 * times themselves.
 */
package com.lorletro.steel.entity;

public class MySecondPromotion {
    private String head_portrait ;
    private String real_name ;
    private String phone ;
    private String relations_user_id ;
    private String created_at ;
    /**
     * operation_amount stays text, so sorting or summing entries needs a numeric parse first; as
     * strings, "10" sorts before "9".
     */
    private String operation_amount ;
    private String type_name ;
    public String getOperation_amount() {
        return operation_amount;
    }

    public void setOperation_amount(String operation_amount) {
        this.operation_amount = operation_amount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getRelations_user_id() {
        return relations_user_id;
    }

    public void setRelations_user_id(String relations_user_id) {
        this.relations_user_id = relations_user_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
