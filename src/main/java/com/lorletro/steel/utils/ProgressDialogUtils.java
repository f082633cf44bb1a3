/*
 * Shows and dismisses a StyledDialog loading dialog, with either a default message or a given one.
 */
package com.lorletro.steel.utils;

import com.hss01248.dialog.StyledDialog;

public class ProgressDialogUtils {

    public static void Show(){
        StyledDialog.buildLoading("加载中").show();
    }

    public static void Show(String message){

        StyledDialog.buildLoading(message).show();
    }
    public static void Cancel(){
        StyledDialog.dismissLoading();
    }

}
