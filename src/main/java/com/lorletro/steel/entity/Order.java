/*
 * Describes one order: its serial number, status string, total amount, goods count, add time and a
 * list of GoodList lines. Each GoodList carries a goods name, attributes, quantity, unit price,
 * thumbnail and source_id. All fields are read through getters only.
 */
package com.lorletro.steel.entity;

import java.util.List;

public class Order {
    private String order_sn;
    private String order_status;
    private String total_amount;
    /**
     * good_count is stored apart from list, so nothing here keeps it equal to list.size().
     */
    private int good_count;
    private String add_time;
    private List<GoodList> list;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public int getGood_count() {
        return good_count;
    }

    public String getAdd_time() {
        return add_time;
    }

    public List<GoodList> getList() {
        return list;
    }

    public static class GoodList {
        private String goods_name;
        private String goods_attr;
        /**
         * Quantity is an int while goods_price is a string, so a line total needs the price parsed
         * first.
         */
        private int goods_number;
        private String goods_price;
        private int source_id;//2 积分兑换
        private String thumbnail;

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_attr() {
            return goods_attr;
        }

        public int getGoods_number() {
            return goods_number;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public int getSource_id() {
            return source_id;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
