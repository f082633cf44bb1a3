/*
 * Lets the user spend points against an order amount passed in the "amount" extra. A GET request,
 * shown with a progress dialog, loads the point balance and the maximum and ratio from the first
 * proportion entry. On confirm the typed number is checked against the maximum, then the balance,
 * then the order amount. Accepted points and their money value go back to the caller as string
 * extras with RESULT_OK.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分抵扣
 */

public class IntegralDeductionActivity extends BaseActivity {
    /**
     * Order amount as a string from the caller; it is parsed only when confirm is pressed.
     */
    private String amount;
    /**
     * Stays 0 until the reply is parsed, like bili below.
     */
    private int max_integral;
    /**
     * Points per unit of money; the deduction is the points divided by this value.
     */
    private int bili;
    private TextView tv_integral;
    private EditText et_integral;
    private TextView tv_confirm;
    /**
     * Null until the balance arrives; the confirm handler treats null as not loaded and ignores
     * the click.
     */
    private String current_integral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_deduction);
        amount = getIntent().getStringExtra("amount");
        initUI();
        initData();
    }

    private void initData() {
        OkHttpUtils
                .get()
                .url ("https://api.steelstore.example/integralDiscount")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams ("access_token",PreferenceUtils.readToaken( this))
                .build ()
                .execute (new StringCallback () {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortToast ("网络请求错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject object=new JSONObject(response);
                            if(object.getInt ("status")==200)
                            {
                                JSONObject msg = object.getJSONObject ("msg");
                                // Only the first element of proportion is read; any further
                                // entries are ignored.
                                JSONArray proportion = msg.getJSONArray ("proportion");
                                current_integral = msg.getString ("integral");
                                tv_integral.setText (current_integral);

                                max_integral = proportion.getJSONObject (0).getInt ("deduction_max_integral");
                                //积分比例
                                bili = proportion.getJSONObject (0).getInt ("proportion");

                                // The hint carries the maximum; a maximum of 500, for example,
                                // shows "最多可抵扣500积分".
                                et_integral.setHint(new SpannableString("最多可抵扣"+max_integral+"积分"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // onBefore and onAfter wrap the request, so the dialog is cancelled
                        // whether the request succeeds or fails.
                        ProgressDialogUtils.Show();

                    }

                    @Override
                    public void onAfter(int id) {
                        ProgressDialogUtils.Cancel ();

                    }
                });

    }

    private void initUI() {
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        et_integral = (EditText) findViewById(R.id.et_integral);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);


        et_integral.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The empty field shows its hint at 16sp; once text is typed it switches to 30sp.
                if(s.length ()==0){
                    et_integral.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);//设置大小
                }else{
                    et_integral.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);//设置大小
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_confirm.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                String input = et_integral.getText ().toString ().trim ();
                // 未输入积分或积分未加载时不处理
                if (TextUtils.isEmpty (input) || current_integral == null){
                    return;
                }
                int integral = Integer.parseInt (input);
                // The checks run in a fixed order and stop at the first failure, so the toast
                // names only the first limit broken.
                if (integral>max_integral){
                    ToastUtils.showShortToast ("超过了本订单抵扣的积分数");
                    return;
                }else {
                    // The balance arrives as a string and is compared as a double.
                    double current=Double.parseDouble (current_integral);
                    if (integral>current){
                        ToastUtils.showShortToast ("积分不足");
                        return;
                    }else {
                        double amount1=Double.parseDouble (amount);
                        // The cast keeps the fraction: with bili 100, 250 points give 2.5 where
                        // integer division would give 2; if amount is "2.00", 2.5 exceeds it and
                        // the deduction is refused.
                        double deduction_money=integral/(double)bili;
                        if (deduction_money > amount1){
                            ToastUtils.showShortToast ("积分抵扣金额不能超过实付金额");
                            return;
                        }else {
                            Intent intent=new Intent();
                            intent.putExtra ("integral",""+integral);
                            // Both values travel as strings, so 2.5 arrives as "2.5" and the
                            // caller has to parse them.
                            intent.putExtra ("deduction_money",""+deduction_money);
                            setResult (RESULT_OK,intent);
                            finish ();
                        }
                    }

                }
            }
        });
    }

    public void back(View v) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }


    /**
     * The reverse slide is applied right after finish, so leaving by the back key or the back view
     * looks the same. No result is set on this path, so the caller gets RESULT_CANCELED rather
     * than RESULT_OK.
     */
    public void closeCurrActivity(){
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in,R.anim.anim_activity_right_out);
    }




}
