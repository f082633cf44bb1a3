/*
 * Treats a call made within 500 ms of the previous call as a repeat click.
 */
package com.lorletro.steel.utils;

public class isRepeatClickUtils {

    private static long lastClickTime;
    private final static int  SPACE_TIME = 500;

    public static void initLastClickTime(){
        lastClickTime = 0;
    }

    /**
     * Every call updates lastClickTime; with it at 1000, a call at 1300 returns true and a later
     * one at 1900 returns false, since 300 is within 500 and 600 is not.
     */
    public synchronized static boolean isRepeatClickUtils(){
        boolean isClick;
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastClickTime > SPACE_TIME){
            isClick = false;
        }else {
            isClick = true;
        }
        lastClickTime = currentTime;
        return isClick;
    }


}
