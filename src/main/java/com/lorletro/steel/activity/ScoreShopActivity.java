/*
 * Shows a points store for one dealer: the dealer id from the launching intent is posted with the
 * stored access token, and the reply fills the points balance, the dealer's channel name and a
 * list of categories, each with its own grid of goods. An IntegralEve arriving on the EventBus
 * repeats the same request but refreshes only the balance text. The bus registration made in
 * onCreate is undone in onDestroy. Taps open the dealer list, a category screen or a goods detail
 * screen, and the last fetched balance is passed along to the category and detail screens.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.lorletro.steel.entity.IntegralShop;
import com.lorletro.steel.model.IntegralEve;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
  商城的主页
 */

public class ScoreShopActivity extends BaseActivity{

    /**
     * Dealer switch icon; it is hidden after a load whose CompanyConfig.have_admin is not "1".
     */
    private ImageView img_qiehuan;
    /**
     * Replaced by a freshly parsed list on each successful load, so the empty list only exists
     * until the first response.
     */
    private ArrayList<IntegralShop> dataslist = new ArrayList<IntegralShop>();
    private CommonAdapter<IntegralShop> shopCommonAdapter;
    private ListView listview;
    private TextView tv_dealer_name, score;
    /**
     * dealer_id is null when the intent has no extra and then becomes "0"; integral stays null
     * until a response with status 200 arrives.
     */
    private String dealer_id, integral;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_shop);
        // Paired with the unregister in onDestroy; EventBus keeps a reference to registered
        // subscribers until they are removed.
        EventBus.getDefault().register(this);
        dealer_id = getIntent().getStringExtra("dealer_id");
        listview = (ListView) findViewById(R.id.listview);
        score = (TextView) findViewById(R.id.score);
        tv_dealer_name = (TextView) findViewById(R.id.tv_dealer_name);
        img_qiehuan = (ImageView) findViewById(R.id.img_qiehuan);
        // Finishing after starting the dealer list takes this store off the back stack, so
        // pressing back there does not return to the previous dealer's store.
        img_qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScoreShopActivity.this, DealerListActivity.class);
                startActivity(intent);
                finish();
            }
        });
       // The load is asynchronous, so the balance, name and list keep their layout contents until
       // the response is handled.
       initData();
       initIntegral();
    }
    /**
     * No threadMode is given, so EventBus uses its default and calls this on the thread that
     * posted the event, whatever the method name says.
     */
    @Subscribe
    public void onEventMainThread(IntegralEve event) {
        if (TextUtils.isEmpty(dealer_id)) {
            dealer_id = "0";
        }
       // Same endpoint and parameters as initData, but only msg.integral is read from the reply;
       // the list and dealer name are left as they were.
       OkHttpUtils
                .post()
                .url("https://api.mall.example/integralStore")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .addParams("distributor_id", dealer_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            // Success is signalled by the status field in the body; on success msg
                            // is an object, otherwise it is read as a text message and shown as a
                            // toast.
                            if (object.getInt("status") == 200) {
                                JSONObject msg = object.getJSONObject("msg");
                                integral = msg.getString("integral");
                                score.setText(integral);

                            } else {
                                ToastUtils.showShortToast(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void initIntegral() {

    }

    /**
     * Loads everything the screen shows in one request and builds a two-level list: outer rows are
     * categories, and each row holds a grid adapter for that category's goods.
     */
    private void initData() {
        if (TextUtils.isEmpty(dealer_id)) {
            dealer_id = "0";
        }
        OkHttpUtils
                .post()
                .url("https://api.mall.example/integralStore")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .addParams("distributor_id", dealer_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            if (object.getInt("status") == 200){
                                JSONObject msg = object.getJSONObject("msg");
                                // Array of categories; each element carries an image and an info
                                // list of goods, parsed below into IntegralShop objects.
                                JSONArray IntegralGood =  msg.getJSONArray("IntegralGood");
                                integral = msg.getString("integral");
                                score.setText(integral);
                                JSONObject CompanyConfig =  msg.getJSONObject("CompanyConfig");
                                // Compared as a string, so any value other than "1", including
                                // "0", hides the switch icon.
                                String have_admin =  CompanyConfig.getString("have_admin");
                                JSONObject IntegralProportion =  msg.getJSONObject("IntegralProportion");
                                // Declared final so the inner grid adapter can read it; 1 shows a
                                // crossed-out cash price, and any other value hides the price
                                // view.
                                final int integral_good_price_show =  IntegralProportion.getInt("integral_good_price_show");
                                if (!have_admin.equals("1")) {
                                    img_qiehuan.setVisibility(View.GONE);
                                }
                                // The anonymous TypeToken subclass keeps the generic type
                                // ArrayList<IntegralShop>, which erasure would otherwise drop
                                // before Gson sees it.
                                Type listType = new TypeToken<ArrayList<IntegralShop>>(){}.getType();
                                dataslist =  GsonUtils.parseJSONArray(IntegralGood.toString(),listType);
                                shopCommonAdapter = new CommonAdapter<IntegralShop>(ScoreShopActivity.this,R.layout.activity_score_shop_lv_item,dataslist) {
                                    @Override
                                    protected void convert(ViewHolder viewHolder, IntegralShop item, int position) {
                                        ImageView img_pic = viewHolder.getView(R.id.img_pic);
                                        GridView gridview = viewHolder.getView(R.id.gridview);
                                        // Captured as final so the click listeners below use this
                                        // row's goods list rather than a row bound later.
                                        final List<IntegralShop.InfoBean> infoBeanList = item.getInfo();
                                        UILUtils.displayImage("http://img.mall.example/"+item.getImg(),img_pic);
                                        // A category with a null info list still shows its image
                                        // but gets no click listener and no grid adapter.
                                        if (infoBeanList != null) {
                                            img_pic.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The category id comes from the first good, so an
                                                    // empty list gives nothing to open.
                                                    if (infoBeanList.isEmpty()) {
                                                        return;
                                                    }
                                                    Intent intent = new Intent(ScoreShopActivity.this, ScoreShopTypeActivity.class);
                                                    intent.putExtra("distributor_id", dealer_id);
                                                    // For example, a first good with integral_type_id 3
                                                    // sends "3"; concatenating with "" turns the value
                                                    // into a String extra.
                                                    intent.putExtra("integral_type_id", infoBeanList.get(0).getIntegral_type_id()+"");
                                                    intent.putExtra("integral", integral);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                                                }
                                            });
                                            // A new grid adapter is built every time a row is
                                            // bound, wrapping that row's own goods list.
                                            CommonAdapter<IntegralShop.InfoBean> gridviewAdapter = new  CommonAdapter<IntegralShop.InfoBean>(ScoreShopActivity.this,R.layout.activity_scoreshop_griditem,infoBeanList) {
                                                @Override
                                                protected void convert(ViewHolder viewHolder, IntegralShop.InfoBean item, int position) {
                                                    TextView priceInt = viewHolder.getView(R.id.priceInt);
                                                    List<IntegralShop.InfoBean.FieldBean> field = item.getField();
                                                    String strField = "";
                                                    // Only the first field is shown, with name and value
                                                    // joined without a separator: name "Size" and value
                                                    // "L" give "SizeL".
                                                    if (field.size() > 0) {
                                                        strField = item.getField().get(0).getName() + item.getField().get(0).getValue();
                                                    }
                                                    // setFlags replaces all paint flags, so
                                                    // anti-aliasing is set again along with the
                                                    // strike-through.
                                                    priceInt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                                    viewHolder.setText(R.id.name, item.getName());
                                                    viewHolder.setText(R.id.spec, "规格：" + strField);
                                                    viewHolder.setText(R.id.score, item.getIntegral());
                                                    if (integral_good_price_show == 1) {
                                                        viewHolder.setText(R.id.priceInt, "￥" + item.getAmount());
                                                    }else{
                                                        viewHolder.getView(R.id.priceInt).setVisibility(View.GONE);
                                                    }
                                                    UILUtils.displayImage("http://img.mall.example/"+item.getThumbnail(),(ImageView) viewHolder.getView(R.id.img));
                                                }
                                            };
                                           gridview.setAdapter(gridviewAdapter);
                                            // Position indexes infoBeanList directly, because the
                                            // grid adapter was built from that same list.
                                            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    Intent intent = new Intent(ScoreShopActivity.this, ShopGoodsDetailActivity.class);
                                                    // The balance goes out under the key "score" here,
                                                    // while the category screen receives it as
                                                    // "integral".
                                                    intent.putExtra("id", infoBeanList.get(position).getId());
                                                    intent.putExtra("score", integral);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                                                }
                                            });
                                        }
                                    }
                                };
                                listview.setAdapter(shopCommonAdapter);
                                // Read after the list adapter is set; if distributor is missing,
                                // the JSONException is caught with the list already shown and the
                                // dealer name left unchanged.
                                JSONObject distributor = msg.getJSONObject("distributor");
                                String channel_name = distributor.getString("channel_name");
                                tv_dealer_name.setText(channel_name);

                            } else {
                                ToastUtils.showShortToast(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Public, returning void and taking a View: the signature Android requires for a handler named
     * in a layout's onClick attribute.
     */
    public void back(View v) {
        closeCurrActivity();
    }


    /**
     * The back key uses the same close path, so it plays the same exit animation as the on-screen
     * back control.
     */
    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    public void closeCurrActivity() {
        finish();
        // Applied right after finish; left-in/right-out is the reverse of the right-in/left-out
        // used when child screens are opened.
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }



}
