/*
 * Wraps a user profile: an integer status plus a MsgBean holding the profile data. MsgBean carries
 * identity and contact fields, location, company and work type, the user type, and balance, points
 * and steel coin amounts as strings. It also holds counts of orders in several states and a reply
 * count. Both classes implement Serializable, so a UserInfo and its MsgBean go through Java
 * serialization together; MsgBean has to stay Serializable, or writing a UserInfo whose msg is set
 * would fail.
 */
package com.lorletro.steel.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private int status;
    private MsgBean msg;

    public int getStatus() {
        return status;
    }

    public MsgBean getMsg() {
        return msg;
    }

    /**
     * Static so it can exist without an outer UserInfo. Most profile fields have setters, but id,
     * steel_coin and the five count fields have getters only.
     */
    public static class MsgBean implements Serializable {
        private int id;
        private String phone;
        private String nickname;
        private String real_name;
        private String head_portrait;
        private String sex;
        private String birthday;
        private String province;
        private String city;
        private String company_name;
        private String work_type_name;
        private int user_type;
        /**
         * balance, integral and steel_coin are strings, so arithmetic on them needs parsing first,
         * and a malformed value only fails at that point.
         */
        private String balance;
        private String integral;
        private String steel_coin;
        /**
         * The counters default to 0 when never filled, so a missing count reads the same as zero.
         */
        private int daifukuan;
        private int daifahuo;
        private int daishouhuo;
        private int tuihuo;
        private int reply_count;

        public int getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * Accepts any int; nothing here limits user_type to particular values.
         */
        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public void setWork_type_name(String work_type_name) {
            this.work_type_name = work_type_name;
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

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getWork_type_name() {
            return work_type_name;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getSteel_coin() {
            return steel_coin;
        }

        public int getDaifukuan() {
            return daifukuan;
        }

        public int getDaifahuo() {
            return daifahuo;
        }

        public int getDaishouhuo() {
            return daishouhuo;
        }

        public int getTuihuo() {
            return tuihuo;
        }

        public int getReply_count() {
            return reply_count;
        }
    }
}
