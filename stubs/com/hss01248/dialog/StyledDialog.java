// Stand-in for com.hss01248.dialog.StyledDialog (DialogUtil), which the registry does not serve:
// a loading box and a bottom list of items, as framework dialogs on MyActyManager's current activity.
package com.hss01248.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Gravity;

import com.hss01248.dialog.config.ConfigBean;
import com.hss01248.dialog.interfaces.MyItemDialogListener;

import java.util.List;

/**
 * Unlike the library's own styled layouts, this stub builds a framework ProgressDialog for loading
 * and a bottom-gravity AlertDialog list; only one loading dialog is tracked, so building a new one
 * dismisses the last.
 */
public class StyledDialog {
    private static Dialog loadingDialog;

    public static ConfigBean buildLoading(final CharSequence msg) {
        return new ConfigBean() {
            @Override
            protected Dialog build(Activity activity) {
                dismissLoading();
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(msg);
                loadingDialog = dialog;
                return dialog;
            }
        };
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static ConfigBean buildBottomItemDialog(final List<? extends CharSequence> datas, final CharSequence bottomTxt,
                                                   final MyItemDialogListener listener) {
        return new ConfigBean() {
            @Override
            protected Dialog build(Activity activity) {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setItems(datas.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onItemClick(datas.get(which), which);
                            }
                        })
                        .setNegativeButton(bottomTxt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onBottomBtnClick();
                            }
                        })
                        .create();
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                return dialog;
            }
        };
    }
}
