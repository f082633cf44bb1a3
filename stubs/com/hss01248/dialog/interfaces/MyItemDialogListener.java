// Stand-in for com.hss01248.dialog.interfaces.MyItemDialogListener (DialogUtil), which the registry does not serve.
package com.hss01248.dialog.interfaces;

public abstract class MyItemDialogListener {
    public abstract void onItemClick(CharSequence text, int position);

    public void onBottomBtnClick() {
    }
}
