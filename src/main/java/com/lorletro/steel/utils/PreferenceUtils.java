/*
 * Reads and writes a few app settings in private SharedPreferences files: a first-launch flag in
 * "setting", a token in "access_token", a dealer selection in "DealerSelect", and the company
 * picture, name and phone in "CompanyInfo". Each setter writes one key with commit, which saves
 * synchronously before returning. Each getter returns a default when its key was never written.
 */
package com.lorletro.steel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * Defaults to true, so it reports a first launch until setFirstIn stores false.
     */
    public  static  boolean isFirstIn(Context context){

      return   context.getSharedPreferences("setting",context.MODE_PRIVATE)
                .getBoolean("isFirstIn",true);

    }

    public static void setFirstIn(Context context,boolean isFirstIn){

            SharedPreferences sp = context.getSharedPreferences("setting", context.MODE_PRIVATE);
            sp.edit().putBoolean("isFirstIn", isFirstIn).commit();
    }

    /**
     * Returns an empty string when no token has been saved; the file and key names must match
     * those used in setToaken exactly.
     */
    public  static  String readToaken(Context context){

        return   context.getSharedPreferences("access_token",context.MODE_PRIVATE)
                .getString("Toaken","");

    }

    public static void setToaken(Context context,String CaedToaken){

        SharedPreferences sp = context.getSharedPreferences("access_token", context.MODE_PRIVATE);
        sp.edit().putString("Toaken", CaedToaken).commit();
    }



    /**
     * Kept in its own file whose name equals the key; returns an empty string when unset.
     */
    public  static  String readDealerSelect(Context context){

        return   context.getSharedPreferences("DealerSelect",context.MODE_PRIVATE)
                .getString("DealerSelect","");

    }

    public static void setDealerSelect(Context context,String DealerSelect){

        SharedPreferences sp = context.getSharedPreferences("DealerSelect", context.MODE_PRIVATE);
        sp.edit().putString("DealerSelect", DealerSelect).commit();
    }


    /**
     * Company picture, name and phone share the "CompanyInfo" file under separate keys, so setting
     * one leaves the others untouched.
     */
    public static void setCompanyPic(Context context,String imgUrl){
//CompanyPic

        SharedPreferences sp = context.getSharedPreferences("CompanyInfo", context.MODE_PRIVATE);
        sp.edit().putString("CompanyPic", imgUrl).commit();

    }
    public static String getCompanyPic(Context context){

     return   context.getSharedPreferences("CompanyInfo",context.MODE_PRIVATE)
                .getString("CompanyPic","");

    }

    public  static  String getCompanyName(Context context){

        return   context.getSharedPreferences("CompanyInfo",context.MODE_PRIVATE)
                .getString("CompanyName","");

    }

    public static void setCompanyName(Context context,String CompanyName){

        SharedPreferences sp = context.getSharedPreferences("CompanyInfo", context.MODE_PRIVATE);
        sp.edit().putString("CompanyName", CompanyName).commit();
    }

    public  static  String getCompanyPhone(Context context){

        return   context.getSharedPreferences("CompanyInfo",context.MODE_PRIVATE)
                .getString("CompanyPhone","");

    }

    public static void setCompanyPhone(Context context,String CompanyPhone){

        SharedPreferences sp = context.getSharedPreferences("CompanyInfo", context.MODE_PRIVATE);
        sp.edit().putString("CompanyPhone", CompanyPhone).commit();
    }

}
