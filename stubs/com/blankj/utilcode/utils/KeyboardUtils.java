// Stand-in for AndroidUtilCode 1.x's KeyboardUtils (com.blankj.utilcode.utils); the registry does not serve it.
// Focuses the field and asks the InputMethodManager to show the soft keyboard.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void showSoftInput(EditText edit) {
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) edit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }
}
