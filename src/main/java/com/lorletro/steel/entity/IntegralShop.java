/*
 * Describes a points shop page as one image string and a list of InfoBean items. Each InfoBean
 * carries an id, a type id, a name, a points cost, an amount, a thumbnail and a list of FieldBean
 * name and value pairs. All three levels are static nested classes with getters only.
 */
package com.lorletro.steel.entity;

import java.util.List;

public class IntegralShop {
    private String img;
    private List<InfoBean> info;

    public String getImg() {
        return img;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        private int id;
        private int integral_type_id;
        private String name;
        /**
         * Points cost and amount are strings, so they need parsing before any arithmetic or
         * comparison.
         */
        private String integral;
        private String amount;
        private String thumbnail;
        private List<FieldBean> field;

        public int getId() {
            return id;
        }

        public int getIntegral_type_id() {
            return integral_type_id;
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

        public String getThumbnail() {
            return thumbnail;
        }

        public List<FieldBean> getField() {
            return field;
        }

        public static class FieldBean {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
