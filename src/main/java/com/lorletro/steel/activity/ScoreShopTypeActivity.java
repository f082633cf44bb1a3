/*
 * Shows the goods of one category in a dealer's points shop as a grid. The dealer id, category id
 * and the user's points come in as extras. initData fetches the category one page at a time,
 * appends each page to infoBeanList, which the adapter wraps, and calls itself again until
 * last_page is reached, so the whole category loads without scrolling. Tapping an item opens
 * ShopGoodsDetailActivity with the item id and the user's points.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.IntegralShop;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description :积分商城某一分类的商品
 */
public class ScoreShopTypeActivity extends BaseActivity {

    private GridView gridview;
    private TextView tv_title;
    private CommonAdapter<IntegralShop.InfoBean> adapter;
    /**
     * The next page to request. It starts at 1 and rises only after a successful page that is
     * below last_page.
     */
    private int page = 1;
    private String distributor_id, integral_type_id, integral;
    /**
     * Shared by the adapter and the click listener. It is only appended to, so list positions stay
     * aligned with grid positions.
     */
    private List<IntegralShop.InfoBean> infoBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_shop_type);
        distributor_id = getIntent().getStringExtra("distributor_id");
        integral_type_id = getIntent().getStringExtra("integral_type_id");
        integral = getIntent().getStringExtra("integral");
        tv_title = (TextView) findViewById(R.id.tv_title);
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ScoreShopTypeActivity.this, ShopGoodsDetailActivity.class);
                intent.putExtra("id", infoBeanList.get(position).getId());
                // Carries the user's points passed in, not the item's price.
                intent.putExtra("score", integral);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
            }
        });
        adapter = new CommonAdapter<IntegralShop.InfoBean>(this, R.layout.activity_scoreshop_griditem, infoBeanList) {
            @Override
            protected void convert(ViewHolder viewHolder, IntegralShop.InfoBean item, int position) {
                TextView priceInt = viewHolder.getView(R.id.priceInt);
                String strField = "";
                // Only the first field's name and value are shown. An empty field list leaves the
                // spec as just "规格：".
                if (item.getField().size() > 0) {
                    strField = item.getField().get(0).getName() + item.getField().get(0).getValue();
                }
                // setFlags replaces all paint flags with strike-through plus anti-alias, so the
                // yuan price appears struck through beside the points price. It is set on every
                // bind, so recycled views keep it.
                priceInt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                viewHolder.setText(R.id.name, item.getName());
                viewHolder.setText(R.id.spec, "规格：" + strField);
                viewHolder.setText(R.id.score, item.getIntegral());
                viewHolder.setText(R.id.priceInt, "￥" + item.getAmount());
                // The thumbnail is a relative path appended to the image host.
                UILUtils.displayImage("http://img.mall.example/" + item.getThumbnail(), (ImageView) viewHolder.getView(R.id.img));
            }
        };
        gridview.setAdapter(adapter);
        initData();
    }

    private void initData() {
        OkHttpUtils
                .post()
                .url("https://api.mall.example/integralTypeList")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .addParams("distributor_id", distributor_id)
                .addParams("integral_type_id", integral_type_id)
                .addParams("page", "" + page)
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
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                JSONObject msg = object.getJSONObject("msg");
                                // Each page sets the same title from msg.type.name.
                                tv_title.setText(msg.getJSONObject("type").getString("name"));
                                infoBeanList.addAll(GsonUtils.jsonToList(msg.getJSONArray("data").toString(), IntegralShop.InfoBean.class));
                                adapter.notifyDataSetChanged();
                                //还有下一页则继续加载
                                if (page < msg.getInt("last_page")) {
                                    page++;
                                    initData();
                                }
                            } else {
                                // A non-200 reply shows the server message and stops further
                                // paging.
                                ToastUtils.showShortToast(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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

    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }
}
