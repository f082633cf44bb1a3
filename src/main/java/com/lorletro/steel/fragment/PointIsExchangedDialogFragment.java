/*
 * Builds a modal alert that can't be dismissed by touching outside it. Its confirm button closes
 * the dialog and then calls onComplete on the host activity. The host activity must implement
 * PointisExchangedTipListener; otherwise the cast fails with a ClassCastException when the button
 * is pressed.
 */
package com.lorletro.steel.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.yyhl1.yxhlwhw.R;

/**
 * @description :积分已被领取的提示框，点击确定后通知宿主Activity
 */
public class PointIsExchangedDialogFragment extends DialogFragment {

    public interface PointisExchangedTipListener {
        void onComplete();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.centerDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_point_is_exchanged, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Only touches outside the dialog are blocked here. Closing it in other ways skips
        // onComplete.
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((PointisExchangedTipListener) getActivity()).onComplete();
            }
        });
        return dialog;
    }
}
