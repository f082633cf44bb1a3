/*
 * Shows the result of a points claim from a JSON string passed in the "msg" extra: the company
 * logo, company name, points and steel coins. The lucky handler opens LuckyDrawActivity with a
 * forward slide.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIntegralResultActivity extends BaseActivity {

    @Bind(R.id.tv_company_name)
    TextView tvCompanyName;
    @Bind(R.id.img_company)
    ImageView imgCompany;
    @Bind(R.id.tv_integral)
    TextView tvIntegral;
    @Bind(R.id.tv_gangbi)
    TextView tvGangbi;
    private String msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_integral_result);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);

        msg = getIntent().getStringExtra("msg");
        initUI();
    }

    private void initUI() {
        // With no extra, the views keep their layout defaults.
        if (!TextUtils.isEmpty(msg)){
            try {
                JSONObject object=new JSONObject(msg);
                UILUtils.displayImage("http://img.steelstore.example/"+object.getString("logo"),imgCompany);
                tvCompanyName.setText(object.getString("company_name"));
                // Prefixing "" makes the int a string, because setText with an int would treat the
                // number as a resource ID.
                tvIntegral.setText(""+object.getInt("integral"));
                tvGangbi.setText(""+object.getInt("steel_coin"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void lucky(View view) {
        Intent intent=new Intent(GetIntegralResultActivity.this,LuckyDrawActivity.class);
        startActivity(intent);
        activityAnime();
    }

    private void activityAnime(){
        overridePendingTransition(R.anim.anim_activity_right_in,R.anim.anim_activity_left_out);
    }
}
