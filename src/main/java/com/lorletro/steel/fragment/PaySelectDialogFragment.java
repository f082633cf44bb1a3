/*
 * Shows a centred dialog for choosing a payment method for the order code passed in as the
 * fragment tag. Balance payment asks for confirmation first, while the other two methods are
 * refused when ConstantsHelper.Params.finalPrice is zero or less. The chosen type goes to the host
 * activity if it implements Pay_Selct_Listener, and otherwise to the listener given through the
 * setter. Each close or payment choice clears isActivityPressBack before dismissing, so onPause
 * calls the host's DealPressBack only when the fragment pauses without either of them.
 */
package com.lorletro.steel.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import butterknife.ButterKnife;

import com.blankj.utilcode.utils.ToastUtils;
import com.wc.widget.dialog.IosDialog;
import com.lorletro.steel.utils.ConstantsHelper;
import com.yyhl1.yxhlwhw.R;

public class PaySelectDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Fallback receiver, used only when the host activity does not implement Pay_Selct_Listener.
     */
    Pay_Selct_Listener listener;
    private Pay_Selct_Close closelistener;
    private Pay_Selct_Close_On_PressBack pressBacklistener;
    private Dialog dialog;

    private Dialog iosdialog;
    /**
     * Starts true and is set to false by the close button and by each completed payment choice, so
     * that onPause can tell those exits apart from other pauses.
     */
    private boolean isActivityPressBack=true;
    public void setOnPaySelectListener(Pay_Selct_Listener listener) {
        this.listener = listener;
    }
    public void setOnCloseListener(Pay_Selct_Close listener) {
        this.closelistener= listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.centerDialog);

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_pay_select, null);

        builder.setView(view);
        //创建Dialog
        final AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog, so the close button, a payment choice or the
        // back key are the ways out.
        dialog.setCanceledOnTouchOutside(false);
        //获取tag标签，为定单号


        final String orderCodeStr=getTag();

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before is called ahead of the dismiss, while the dialog is still showing.
                if(closelistener!=null){
                    closelistener.Before();
                }
               isActivityPressBack=false;
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rl_yuer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance payment skips the finalPrice check, so it is the only method allowed
                // when the amount is zero, and it needs a second confirmation.
                iosdialog = new IosDialog.Builder(getContext())
                        .setMessage("是否确定余额购买？")
                        .setDialogCanceledOnTouchOutside(false)
                        .setTitle("提示消息")
                        .setMessageColor(Color.parseColor("#434343"))
                        .setTitleColor(Color.parseColor("#434343"))
                        .setNegativeButtonColor(Color.parseColor("#1677d2"))
                        .setPositiveButtonColor(Color.parseColor("#1677d2"))
                        .setPositiveButton("是", new IosDialog.OnClickListener() {
                            @Override
                            public void onClick(IosDialog dialog, View v) {
                                if(getActivity() instanceof Pay_Selct_Listener){
                                    Pay_Selct_Listener listener=(Pay_Selct_Listener)getActivity();
                                    listener.Pay_SelctComplete("BALANCE_PAY",orderCodeStr);
                                }else {
                                    listener.Pay_SelctComplete("BALANCE_PAY",orderCodeStr);

                                }
                                // The flag is cleared before dismiss() so that the pause caused by
                                // leaving does not count as a back press.
                                isActivityPressBack=false;
                                dismiss();
                                iosdialog.dismiss();
                            }
                        }).setNegativeButton("否", new IosDialog.OnClickListener() {
                    @Override
                    public void onClick(IosDialog dialog, View v) {
                        // Answering no closes only the confirmation and keeps the payment dialog
                        // open.
                        iosdialog.dismiss();
                    }
                }).build();
                iosdialog.show();
            }
        });
        view.findViewById(R.id.rl_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A finalPrice of 0 shows the toast and keeps the dialog open, while 0.01
                // continues with "WEIXIN_PAY".
                if(ConstantsHelper.Params.finalPrice<=0){
                    ToastUtils.showShortToast("实付金额等于0只能使用余额支付");
                }else{
                    if(getActivity() instanceof Pay_Selct_Listener){
                        Pay_Selct_Listener listener=(Pay_Selct_Listener)getActivity();
                        listener.Pay_SelctComplete("WEIXIN_PAY",orderCodeStr);
                    }else {
                        listener.Pay_SelctComplete("WEIXIN_PAY",orderCodeStr);

                    }
                    isActivityPressBack=false;
                    dialog.dismiss();
                }

            }
        });
        view.findViewById(R.id.rl_zhifubao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as above: "ALI_PAY" is sent only when finalPrice is above zero.
                if(ConstantsHelper.Params.finalPrice<=0){
                    ToastUtils.showShortToast("实付金额等于0只能使用余额支付");
                }else {
                    if(getActivity() instanceof Pay_Selct_Listener){
                        Pay_Selct_Listener listener=(Pay_Selct_Listener)getActivity();
                        listener.Pay_SelctComplete("ALI_PAY",orderCodeStr);
                    }else {
                        listener.Pay_SelctComplete("ALI_PAY",orderCodeStr);

                    }
                    isActivityPressBack=false;
                    dialog.dismiss();
                }

            }
        });
        return dialog;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Skipped after the close button or any completed choice, because both set the flag to
        // false first.
        if(isActivityPressBack){
            if(getActivity() instanceof Pay_Selct_Close_On_PressBack){
                pressBacklistener=(Pay_Selct_Close_On_PressBack)getActivity();
                pressBacklistener.DealPressBack();
            }
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                //这里也可以监听取消按钮的点击
                dialog.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * TYPE is one of "BALANCE_PAY", "WEIXIN_PAY" or "ALI_PAY", and OrderCode is the fragment tag.
     */
    public interface  Pay_Selct_Listener{
         void Pay_SelctComplete(String TYPE,String OrderCode);
    }
    public interface  Pay_Selct_Close{
        void Before();
    }
    public interface  Pay_Selct_Close_On_PressBack{
        void DealPressBack();
    }
}
