/*
 * Lets the user type a points code by hand. The header shows the company picture and name stored
 * in preferences. The button trims the input; if it is not empty, the button calls
 * ActivityCollector with the scanner activity class and opens PointexchangdeActivity with the code
 * under the QRCODE extra key. This screen then finishes, while empty input only shows a toast.
 */
package com.lorletro.steel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.utils.ActivityCollector;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zxing.activity.MipcaActivityCapture;

/**
 * 积分兑换码界面
 */
public class HandPointexchangdeActivity extends BaseActivity {

    @Bind(R.id.companyname)
    TextView companyname_tv;
    @Bind(R.id.pic_handinput)
    ImageView pic_handinput;
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.title_layout)
    AutoRelativeLayout titleLayout;
    // 输入的积分码
    @Bind(R.id.pointcode)
    EditText pointcode;
    // 兑换按钮
    @Bind(R.id.get)
    Button get;
    @Bind(R.id.activity_pointexchangde)
    RelativeLayout activityPointexchangde;
    // 上下文
    private Context tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handpointexchangde);
        ButterKnife.bind(this);
        // Context kept for the preference reads and the Intent below, since inside the click
        // listeners this refers to the listener.
        tag = this;
        // 显示公司头像
        String company_pic = PreferenceUtils.getCompanyPic(tag);
        // Either value may be absent; an empty value leaves the layout's default picture or text.
        if(!TextUtils.isEmpty(company_pic))
        {
            UILUtils.displayImage("http://img.steelstore.example/"+company_pic, pic_handinput);
        }
        // 显示公司昵称
        String companyName = PreferenceUtils.getCompanyName(tag);
        if(!TextUtils.isEmpty(companyName))
        {
            companyname_tv.setText(companyName);
        }

        // 返回按钮事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = pointcode.getText().toString().trim();
                // Input made only of spaces trims to empty and is rejected just like no input.
                if(!TextUtils.isEmpty(code)){
                    ActivityCollector.getAppManager();
                    // Passes the scanner activity class to ActivityCollector.finishActivity before
                    // the next screen is opened.
                    ActivityCollector.finishActivity(MipcaActivityCapture.class);
                    Intent intent = new Intent(tag, PointexchangdeActivity.class);
                    intent.putExtra("QRCODE", code);
                    startActivity(intent);

                    // Finishing here means going back from PointexchangdeActivity does not return
                    // to this entry screen.
                    finish();
                }else{
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.input_is_null));
                }
            }
        });

    }
}
