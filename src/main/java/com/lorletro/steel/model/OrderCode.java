/*
 * Holds a response status and, in msg, the order number string.
 */
package com.lorletro.steel.model;

public class OrderCode {
    private int status;
    private String msg;//订单号

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
