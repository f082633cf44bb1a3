// Stand-in for com.wc.widget.dialog.IosDialog, which the registry does not serve: a framework
// AlertDialog with the title, message and two buttons, which call back with the dialog and the button.
package com.wc.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class IosDialog extends AlertDialog {

    public interface OnClickListener {
        void onClick(IosDialog dialog, View v);
    }

    protected IosDialog(Context context) {
        super(context);
    }

    private void addButton(final int which, String text, final OnClickListener listener) {
        setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                listener.onClick(IosDialog.this, getButton(which));
            }
        });
    }

    public static class Builder {
        private final IosDialog dialog;

        public Builder(Context context) {
            dialog = new IosDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setDialogCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setTitleSize(int size) {
            return this;
        }

        public Builder setMessageColor(int color) {
            return this;
        }

        public Builder setNegativeButtonColor(int color) {
            return this;
        }

        public Builder setPositiveButtonColor(int color) {
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            dialog.addButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            dialog.addButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public IosDialog build() {
            return dialog;
        }
    }
}
