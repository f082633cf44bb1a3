package com.lorletro.steel.utils;

public class ConstantsHelper {

    /**
     * Static field: it keeps the last value set and reads 0.0 again after the process restarts.
     */
    public static class Params {
        /**
         * 订单实付金额, set by the order screen before the pay choice is shown
         */
        public static double finalPrice;
    }
}
