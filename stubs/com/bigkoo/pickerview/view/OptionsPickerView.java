// Stand-in for com.bigkoo.pickerview.view.OptionsPickerView (Android-PickerView 4.x), which the registry
// does not serve: one framework list dialog per level; a tap picks and the listener gets the indexes.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Unlike the library's linked wheels in one popup, this stub opens one list dialog for the first
 * level and, after a tap, one for the second; options3 is always 0, and the second list preselects
 * option2 only when the first tap equals option1.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final String cancelText;
    private final int option1;
    private final int option2;
    private List<T> options1Items;
    private List<List<T>> options2Items;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, String cancelText,
                             int option1, int option2) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.cancelText = cancelText;
        this.option1 = option1;
        this.option2 = option2;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
    }

    public void show() {
        pick(options1Items, option1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int first) {
                if (options2Items == null) {
                    listener.onOptionsSelect(first, 0, 0, ((AlertDialog) dialog).getListView());
                    return;
                }
                pick(options2Items.get(first), first == option1 ? option2 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int second) {
                        listener.onOptionsSelect(first, second, 0, ((AlertDialog) dialog).getListView());
                    }
                });
            }
        });
    }

    private void pick(List<T> items, int checked, final DialogInterface.OnClickListener chosen) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(texts, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        chosen.onClick(dialog, which);
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }
}
