/*
 * Shows the user's delivery addresses in a list and lets them add, edit, delete or pick one. The
 * list comes either from the launching intent, in "choose" mode, or from the receiptAddress
 * request. initAdapter binds rows to addressList. Each network call carries an id, and
 * MyStringCallBack uses that id to route the reply. A successful delete or select posts a
 * DeliveryAddrUpdateEv through EventBus. This activity subscribes to that event and reloads the
 * list from the server, so changes made here or on other screens end up in the same refresh path.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.lorletro.steel.entity.DeliveryAddress;
import com.lorletro.steel.model.DeliveryAddrUpdateEv;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressActivity extends BaseActivity {

    private ListView listview;
    /**
     * Backing list for the adapter; both choose mode and receipt replace it with a new object
     * instead of refilling it, so initAdapter must build a new adapter each time to point at the
     * current list.
     */
    private ArrayList<DeliveryAddress> addressList = new ArrayList<>();
    private CommonAdapter<DeliveryAddress> adapter;
    /**
     * Positions saved by row handlers; -1 means no row has set them yet.
     */
    private int delPosition = -1;
    /**
     * Set while rows are drawn to the position of a row whose is_default is 1.
     */
    private int morenPositon = -1;
    /**
     * Set to the tapped row before the checkAddress request is sent.
     */
    private int ClickPosition = -1;
    private ImageButton imgbtn;
    /**
     * 1 when opened with from=choose, otherwise left at 0.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        // Registration lets onEventMainThread receive update events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initUI();
        Intent intent = getIntent();
        // In choose mode the caller's address list is shown directly, with no request.
        if (intent.getStringExtra("from").equals("choose")) {
            type = 1;
            addressList.clear();
            addressList = (ArrayList<DeliveryAddress>) intent.getSerializableExtra("addresslist");
            initAdapter();
        }

        // Outside choose mode addressList is still the empty initial list, so the server list is
        // always fetched; in choose mode a fetch happens only if the passed list is empty.
        if (addressList.size() == 0) {
            initData();
        }

        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DeliveryAddressActivity.this, AddAddressActivity.class));
                activityanime();
            }
        });
    }

    private void initAdapter() {
        // The adapter holds the list object that addressList points to at this moment; later
        // reassignments need a new adapter.
        adapter = new CommonAdapter<DeliveryAddress>(this, R.layout.activity_delivery_lvitem, addressList) {
            @Override
            protected void convert(ViewHolder viewHolder, final DeliveryAddress item, final int position) {
                AutoUtils.autoSize(viewHolder.getConvertView());
                viewHolder.setText(R.id.name, item.getName());
                viewHolder.setText(R.id.phone, item.getPhone());
                // Parts are joined with no separators, e.g. province "P", city "C", area "A" and
                // address "12 Rd" display as "PCA12 Rd".
                viewHolder.setText(R.id.address, item.getProvince() + item.getCity() + item.getArea() + item.getAddress());

                // 设置隐藏
                if (addressList.size() == 1) {
                    viewHolder.setVisible(R.id.del, false);
                } else {
                    viewHolder.setVisible(R.id.del, true);
                }

                // Rows are drawn lazily, so morenPositon reflects only the default rows drawn so
                // far.
                if (item.getIs_default() == 1) {
                    morenPositon = position;
                    viewHolder.setImageResource(R.id.img_select, R.mipmap.selected);
                } else {
                    viewHolder.setImageResource(R.id.img_select, R.mipmap.unselected);
                }


                viewHolder.setOnClickListener(R.id.rl_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClickPosition = position;
                        // Request id 3 routes the reply to case 3 of MyStringCallBack, where
                        // status 200 triggers a list reload.
                        OkHttpUtils.post()
                                .url("https://api.example/checkAddress")
                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                .addParams("access_token", PreferenceUtils.readToaken(DeliveryAddressActivity.this))
                                .addParams("id", item.getID() + "")
                                .id(3)
                                .build()
                                .execute(new MyStringCallBack());
                    }
                });

                viewHolder.setOnClickListener(R.id.edit,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(DeliveryAddressActivity.this,AddAddressActivity.class);
                        intent.putExtra("deliveryAddress",item);
                        startActivity(intent);
                        activityanime();
                    }
                });


                viewHolder.setOnClickListener(R.id.del, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delPosition = position;
                        // Request id 2 routes the reply to case 2; a delete only changes the
                        // screen after the reload that a status of 200 triggers.
                        OkHttpUtils.post()
                                .url("https://api.example/delAddress")
                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                .addParams("access_token", PreferenceUtils.readToaken(DeliveryAddressActivity.this))
                                .addParams("id", item.getID() + "") // id地址的id
                                .id(2)
                                .build()
                                .execute(new MyStringCallBack());
                    }
                });
            }
        };
        // Replaces any earlier adapter on the ListView.
        listview.setAdapter(adapter);
    }

    private void initData() {
        // The dialog shown here is cancelled either in receipt's finally block or in onError.
        ProgressDialogUtils.Show();

        // Request id 1 sends the reply to receipt.
        OkHttpUtils.post()
                .url("https://api.example/receiptAddress")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .id(1)
                .build()
                .execute(new MyStringCallBack());
    }

    private void initUI() {
        listview = (ListView) findViewById(R.id.listview);
        imgbtn = (ImageButton) findViewById(R.id.imgbtn_add);
    }

    public void back(View V) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    /**
     * Finishes with the left-in/right-out slide, the reverse of activityanime.
     */
    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    /**
     * Handles events posted by this activity's delete and select replies as well as by any other
     * poster; only events with isUpdate true cause a refetch.
     */
    @Subscribe
    public void onEventMainThread(DeliveryAddrUpdateEv ev) {
        if (ev.isUpdate()) {
            // 需要重新获取数据刷新列表
            initData();
        }
    }

    /**
     * Parses the receiptAddress reply; if the status is not 200, the current list and adapter stay
     * as they are.
     */
    private void receipt(String json) {
        try {
            JSONObject jb = new JSONObject(json);
            if (jb.getInt("status") == 200) {
                addressList.clear();
                JSONArray array = jb.getJSONArray("msg");
                Type type = new TypeToken<ArrayList<DeliveryAddress>>() {
                }.getType();
                // The msg array becomes a new ArrayList through Gson with the TypeToken type.
                addressList = GsonUtils.parseJSONArray(array.toString(), type);
                initAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on a non-200 status and on a JSON error alike, so the dialog from
            // initData is always dismissed.
            ProgressDialogUtils.Cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void activityanime() {
        overridePendingTransition(R.anim.anim_activity_right_in,
                R.anim.anim_activity_left_out);
    }

    /**
     * Routes each reply by the request id set in its builder: 1 for the list, 2 for delete, 3 for
     * select.
     */
    class MyStringCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            // Cancels the dialog for every failed request, not only the list request that opened
            // it.
            ProgressDialogUtils.Cancel();
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
        }

        @Override
        public void onResponse(String response, int id) {
            LogUtils.e(response);
            switch (id) {
                case 1:
                    receipt(response);
                    break;
                // Delete and select replies are handled the same way: a status of 200 triggers a
                // reload through the event bus.
                case 2:
                    try {
                        JSONObject jb = new JSONObject(response);
                        if (jb.getInt("status") == 200) {
                            // 刷新
                            EventBus.getDefault().post(new DeliveryAddrUpdateEv(true));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        JSONObject jb = new JSONObject(response);
                        if (jb.getInt("status") == 200) {
                            // 刷新
                            EventBus.getDefault().post(new DeliveryAddrUpdateEv(true));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
