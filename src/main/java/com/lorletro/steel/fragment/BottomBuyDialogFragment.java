/*
 * Shows a bottom sheet for picking a spec and a quantity, then either adds the goods to the cart
 * over HTTP or opens FillOrderActivity. onCreateDialog builds the sheet from the Goodinfo and Sx
 * list given to the two-argument constructor and adds one radio button per spec. Tapping a spec
 * button records that spec in sx and shows its price. onClick keeps num between 1 and 200, and
 * once a spec is chosen, or the goods has none, it sends the cart request or starts the order
 * screen. The goods id comes from the host activity's intent, and the fragment tag decides which
 * action buttons stay visible.
 */
package com.lorletro.steel.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.activity.FillOrderActivity;
import com.lorletro.steel.model.CarShopRefreshEvent2;
import com.lorletro.steel.model.detailmodel.Goodinfo;
import com.lorletro.steel.model.detailmodel.Sx;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择规格和数量，加入购物车或立即购买。tag：ADDCARD 加入购物车，BUYRIGHTNOW 立即购买，SELCET 两者都可
 */
public class BottomBuyDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * onCreateDialog reads goodinfo and sxlist without null checks, so both must be set before the
     * dialog is shown.
     */
    private Goodinfo goodinfo;
    private List<Sx> sxlist;
    /**
     * The tapped spec, null until a spec button is clicked; a null spec is sent as an empty sx_id.
     */
    private Sx sx;
    /**
     * Starts at 1 and stays within 1 to 200, because the reduce and add buttons only change it
     * inside those bounds.
     */
    private int num = 1;
    /**
     * Kept as fields because the spec listeners and onClick update them after onCreateDialog
     * returns.
     */
    private TextView tv_price, tv_num;

    /**
     * Public no-argument constructor for the fragment framework to re-create the fragment; it sets
     * neither goodinfo nor sxlist.
     */
    public BottomBuyDialogFragment() {
    }

    /**
     * An empty sxlist means the goods has no specs: the spec title is hidden and both actions
     * proceed without a choice.
     */
    public BottomBuyDialogFragment(Goodinfo goodinfo, List<Sx> sxlist) {
        this.goodinfo = goodinfo;
        this.sxlist = sxlist;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog with the BottomDialog style and inflates the layout with no
        // parent, since the dialog window holds it.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_buy, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Pins the window to the bottom edge at full width, with the height wrapping the content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_name.setText(goodinfo.getName());
        // The discounted price wins when present: dis_amount "88" with amount "99" shows ￥88,
        // while a null or empty dis_amount shows ￥99.
        tv_price.setText("￥" + (TextUtils.isEmpty(goodinfo.getDis_amount()) ? goodinfo.getAmount() : goodinfo.getDis_amount()));

        RadioGroup rg_sx = (RadioGroup) view.findViewById(R.id.rg_sx);
        // With no specs only the title needs hiding; the loop below then adds no buttons.
        if (sxlist.size() == 0) {
            view.findViewById(R.id.tv_sx).setVisibility(View.GONE);
        }
        // item is final so each listener captures its own spec.
        for (final Sx item : sxlist) {
            RadioButton rb = new RadioButton(getActivity());
            rb.setText(item.getName());
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is tracked by this listener, not by the group's checked id, so the
                    // last spec tapped is the one sent.
                    sx = item;
                    // Shows the spec's own amount, replacing the price set when the sheet opened.
                    tv_price.setText("￥" + item.getAmount());
                }
            });
            rg_sx.addView(rb);
        }

        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.tv_reduce).setOnClickListener(this);
        view.findViewById(R.id.tv_add).setOnClickListener(this);
        View tv_addcard = view.findViewById(R.id.tv_addcard);
        View tv_buy = view.findViewById(R.id.tv_buy);
        tv_addcard.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        // ADDCARD hides the buy button and BUYRIGHTNOW hides add-to-cart; any other tag, SELCET or
        // null included, keeps both. Calling equals on the literal keeps a null tag from throwing.
        if ("ADDCARD".equals(getTag())) {
            tv_buy.setVisibility(View.GONE);
        } else if ("BUYRIGHTNOW".equals(getTag())) {
            tv_addcard.setVisibility(View.GONE);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tv_reduce:
                // Reduce stops at 1: when num is 1 the tap does nothing and the label stays at 1.
                if (num > 1) {
                    num--;
                    tv_num.setText("" + num);
                }
                break;
            case R.id.tv_add:
                // Add stops at 200: from 199 one tap gives 200, and later taps are ignored.
                if (num < 200) {
                    num++;
                    tv_num.setText("" + num);
                }
                break;
            case R.id.tv_addcard:
                // A spec is required only when the goods has specs. With three specs and none
                // tapped, a toast asks for one; with an empty list, sx stays null and the request
                // is sent.
                if (sxlist.size() > 0 && sx == null) {
                    ToastUtils.showShortToast("请选择规格");
                } else {
                    // Sends the stored token, goods id, spec id and quantity as strings; spec 12
                    // with num 3 sends sx_id "12" and num "3", and no spec sends an empty sx_id.
                    OkHttpUtils.post()
                            .url("https://api.store.example/addCar")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("access_token", PreferenceUtils.readToaken(getActivity()))
                            .addParams("good_id", getGoodId())
                            .addParams("sx_id", sx == null ? "" : sx.getId() + "")
                            .addParams("num", num + "")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.e(response);
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        // The server message is shown for every parsed response;
                                        // the sheet stays open unless status is 200.
                                        ToastUtils.showShortToast(json.getString("msg"));
                                        if (json.getInt("status") == 200) {
                                            // Posts a CarShopRefreshEvent2 carrying true to the
                                            // default EventBus before the sheet closes.
                                            EventBus.getDefault().post(new CarShopRefreshEvent2(true));
                                            dismiss();
                                        }
                                    } catch (JSONException e) {
                                        // A body that is not JSON, or has no msg, is only printed
                                        // with no toast. A missing or non-numeric status throws
                                        // after the toast. In both cases the sheet stays open.
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                break;
            case R.id.tv_buy:
                if (sxlist.size() > 0 && sx == null) {
                    ToastUtils.showShortToast("请选择规格");
                } else {
                    Intent intent = new Intent(getActivity(), FillOrderActivity.class);
                    // Passes the same goods id, spec id and quantity as the cart request, all as
                    // strings, with ORDER_TYPE set to ORDER_FROM_BUYNOW for FillOrderActivity.
                    intent.putExtra("ORDER_TYPE", "ORDER_FROM_BUYNOW");
                    intent.putExtra("good_id", getGoodId());
                    intent.putExtra("sx_id", sx == null ? "" : sx.getId() + "");
                    intent.putExtra("num", num + "");
                    startActivity(intent);
                    // Must come right after startActivity for this animation pair to apply to the
                    // transition just started.
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    dismiss();
                }
                break;
        }
    }

    /**
     * 商品编号来自商品详情界面的good_id
     */
    private String getGoodId() {
        // Reads good_id as an int extra from the host activity's intent and turns it into a
        // string, so an absent extra gives "-1".
        return getActivity().getIntent().getIntExtra("good_id", -1) + "";
    }
}
