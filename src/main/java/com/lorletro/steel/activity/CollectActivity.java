/*
 * Shows the signed-in user's collected goods in a list and lets each one be opened or removed.
 * onCreate registers with EventBus and calls initData, which posts a list request tagged id 1. The
 * shared MyStringCallBack parses that reply into datalist and builds a fresh adapter. Each row's
 * delete icon records its position in CheckPosition and posts a delete request tagged id 2; a
 * successful reply removes that row locally without reloading. A CollectEve whose isUpdate is true
 * triggers a full reload, and the subscription lasts from onCreate to onDestroy.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.lorletro.steel.entity.CollectGood;
import com.lorletro.steel.model.CollectEve;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表
 */
public class CollectActivity extends BaseActivity {


    /**
     * Backing list for the adapter. Each successful list reply replaces it with a new object
     * rather than refilling it, so the adapter has to be rebuilt to see the new rows.
     */
    private List<CollectGood> datalist = new ArrayList<>();
    private ListView listview;
    /**
     * Rebuilt by initAdapter after each list reply. The delete reply also uses it to refresh the
     * rows.
     */
    private CommonAdapter<CollectGood> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // Registering here and unregistering in onDestroy limits the time during which posted
        // CollectEve events reach onEventMainThread.
        EventBus.getDefault().register(this);

        listview =(ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(CollectActivity.this,DetailActivity.class);
                // No header views are added to the ListView, so the click position indexes
                // datalist directly.
                intent.putExtra("good_id",datalist.get(position).getGoods_id());
                startActivity(intent);
            }
        });

        initData();
    }

    /**
     * Reloads the whole list when a CollectEve flagged as an update is posted. Events without the
     * flag are ignored.
     */
    @Subscribe
    public void onEventMainThread(CollectEve eve) {
        if (eve.isUpdate()){
            initData();
        }
    }

    private void initData() {
        // When offline, only a toast is shown and the rows already on screen stay. The request id
        // 1 routes the reply to the list branch of MyStringCallBack.onResponse.
        if (NetworkUtils.isConnected()) {
            OkHttpUtils
                    .post()
                    .url("https://shoppingapi.mall.example/collectList")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(this))
                    .id(1)
                    .build()
                    .execute(new MyStringCallBack());
        } else {
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
        }

    }

    private void initAdapter() {
        adapter = new CommonAdapter<CollectGood>(this, R.layout.activity_collect_lvitem, datalist) {
            @Override
            protected void convert(ViewHolder holder, final CollectGood collectGood, final int position) {
                // Rescales the row's views for the screen before they are filled.
                AutoUtils.autoSize(holder.getConvertView());

                holder.setText(R.id.name, collectGood.getGoods_name());
                holder.setText(R.id.type, "规格:" + collectGood.getDescribe());
                // The amount string is split at the dot into whole and fractional parts, shown in
                // separate views. For "12.5" the views read "¥ 12." and "5".
                String[] split = collectGood.getAmount().split("\\.");
                holder.setText(R.id.price_int, "¥ " + split[0] + ".");
                // A whole-number amount such as "4420" has no decimal part.
                holder.setText(R.id.price_decimal, split.length > 1 ? split[1] : "00");
                // An empty thumbnail path falls back to the bundled product image. Otherwise the
                // path is appended to the image host.
                if (collectGood.getThumbnail().isEmpty()) {
                    holder.setImageResource(R.id.product_img, R.mipmap.product);
                } else {
                    UILUtils.displayImage("http://shopping.mall.example/" + collectGood.getThumbnail(), (ImageView) holder.getView(R.id.product_img));
                }


                holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped position is kept in a field because the reply arrives in the
                        // shared callback, which only knows the request id.
                        CheckPosition = position;
                        // Tagged id 2 so the reply reaches the delete branch. The good is
                        // identified by goods_id and the user by the stored token.
                        OkHttpUtils
                                .post()
                                .url("https://shoppingapi.mall.example/collectDel")
                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                .addParams("access_token", PreferenceUtils.readToaken(CollectActivity.this))
                                .addParams("goods_id", collectGood.getGoods_id() + "")
                                .id(2)
                                .build()
                                .execute(new MyStringCallBack());

                    }
                });


            }
        };

        listview.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void back(View view) {
        closeCurrActivity();

    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    /**
     * Finishes with a left-in/right-out slide. The back key and the back(View) handler both use
     * it.
     */
    public void closeCurrActivity(){
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in,R.anim.anim_activity_right_out);
    }

    /**
     * Position of the row whose delete request was sent most recently; -1 until a delete icon is
     * tapped.
     */
    private int CheckPosition = -1;

    /**
     * One callback type serves both requests and switches on the request id. The progress dialog
     * is shown in onBefore and closed in onAfter for each request.
     */
    class MyStringCallBack extends StringCallback {

        @Override
        public void onBefore(Request request, int id) {
            super.onBefore(request, id);
            ProgressDialogUtils.Show();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            ProgressDialogUtils.Cancel();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed request only shows a toast; neither datalist nor the adapter changes.
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));

        }

        @Override
        public void onResponse(String response, int id) {
            LogUtils.e(response);
            switch (id) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        // Any status other than 200 leaves the previous list and adapter in place.
                        if (status == 200) {
                            datalist.clear();
                            JSONArray msg = jsonObject.getJSONArray("msg");
                            Type type = new TypeToken<ArrayList<CollectGood>>() {
                            }.getType();
                            // The msg array is serialised back to a string and parsed with Gson
                            // into CollectGood objects, using a TypeToken for the generic list
                            // type.
                            datalist = GsonUtils.parseJSONArray(msg.toString(), type);

                            initAdapter();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        ProgressDialogUtils.Cancel();
                    }

                    break;
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            // Removes the row at the stored position and refreshes, so it
                            // disappears without a new list request.
                            datalist.remove(CheckPosition);
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
