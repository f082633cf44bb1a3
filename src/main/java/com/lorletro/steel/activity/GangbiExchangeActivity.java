/*
 * Lists the steel-coin exchange items offered to the user and submits the chosen one. onCreate
 * fills two parallel five-entry drawable lists, binds the views and posts a request. The reply
 * sets the balance text and replaces GBExchangelist, and a fresh GridAdapter then renders one cell
 * per item. Tapping a cell stores its position and item ID in selectPosition and id. The confirm
 * button posts that id with the stored access token; on success it shows the server message, posts
 * a GBExChangeEve(true) on the default EventBus and finishes. Both requests run only when
 * NetworkUtils reports a connection.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.lorletro.steel.entity.GangbiExchange;
import com.lorletro.steel.model.GBExChangeEve;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钢币兑换
 */

public class GangbiExchangeActivity extends BaseActivity {
    private TextView tv_gangbi_num;
    private TextView tv_confirm;
    private GridView gridview;
    /**
     * Background drawables for grid cells, chosen by position modulo 5, so the cells cycle through
     * the five images in order.
     */
    ArrayList<Integer> imglist = new ArrayList<>();
    /**
     * Unselected-state overlay drawables, indexed the same way as imglist so each cell's
     * background and overlay stay paired.
     */
    ArrayList<Integer> selectlist = new ArrayList<>();
    /**
     * Replaced, not appended to, when the list reply arrives; the adapter reads this field
     * directly, so a new adapter is set right after.
     */
    ArrayList<GangbiExchange> GBExchangelist = new ArrayList<>();
    private GridAdapter gridAdapter;
    /**
     * Grid position of the tapped item; -1 matches no cell, so at first no cell shows the selected
     * overlay.
     */
    private int selectPosition=-1;
    /**
     * ID of the selected item as a string; it stays null until a cell is tapped, and while null
     * the confirm request is not sent.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gangbi_exchange);
        imglist.add(R.mipmap.icon_1);
        imglist.add(R.mipmap.icon_2);
        imglist.add(R.mipmap.icon_3);
        imglist.add(R.mipmap.icon_4);
        imglist.add(R.mipmap.icon_5);

        selectlist.add(R.mipmap.xuan1);
        selectlist.add(R.mipmap.xuan2);
        selectlist.add(R.mipmap.xuan3);
        selectlist.add(R.mipmap.xuan4);
        selectlist.add(R.mipmap.xuan5);

        // initUI must run before initData because the response callback writes to tv_gangbi_num
        // and gridview.
        initUI();
        initData();
    }

    private void initData() {
        if (NetworkUtils.isConnected()) {
            OkHttpUtils
                    .post ()
                    .url ("https://api.steelstore.example/SteelCoinExcSub")
                    .addParams ("access_token", PreferenceUtils.readToaken(GangbiExchangeActivity.this))
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .build ()
                    .execute (new StringCallback () {
                        @Override
                        public void onError(Call call, Exception e, int id) {


                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.e(response);
                            try {

                                final JSONObject object = new JSONObject(response);
                                // Only a status of 200 updates the screen; other statuses leave
                                // the balance and grid as they were, and a missing key is caught
                                // below.
                                if(object.getInt("status")==200)
                                {
                                    JSONObject msg = object.getJSONObject("msg");
                                    // steel_coin is read as a string, so the balance text is
                                    // whatever the server sends; the confirm check later compares
                                    // this text with "0".
                                    tv_gangbi_num.setText(msg.getString("steel_coin"));
                                    Type type = new TypeToken<ArrayList<GangbiExchange>>() {
                                    }.getType();
                                    // The good array is turned back into a string so GsonUtils can
                                    // map it to GangbiExchange objects using the TypeToken type.
                                    GBExchangelist = GsonUtils.parseJSONArray (msg.getJSONArray("good").toString(), type);
                                    gridAdapter = new GridAdapter();
                                    gridview.setAdapter(gridAdapter);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    });
        }else {
            ToastUtils.showShortToast (getResources ().getString (R.string.http_failed));
        }

    }

    private void initUI() {
        gridview = (GridView) findViewById(R.id.gridview);
        tv_gangbi_num = (TextView) findViewById(R.id.tv_gangbi_num);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        tv_confirm.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Blocks the exchange only when the balance text is exactly "0" after trimming;
                // any other text, even a balance below the item's cost, goes on to the server.
                if (tv_gangbi_num.getText ().toString ().trim ().equals ("0")){
                    ToastUtils.showShortToast ("钢币不足，无法兑换");
                    return;
                }

                // With no cell tapped there is no item to exchange, so the click ends quietly with
                // no message.
                if (TextUtils.isEmpty (id)){
                    return;
                }


                if (NetworkUtils.isConnected()) {
                    OkHttpUtils
                            .post ()
                            .url ("https://api.steelstore.example/SteelCoinSub")
                            .addParams ("id", id)
                            .addParams ("access_token", PreferenceUtils.readToaken(GangbiExchangeActivity.this))
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .build ()
                            .execute (new StringCallback () {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtils.showShortToast (getResources ().getString (R.string.http_failed));

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.e(response);
                                    try {

                                        final JSONObject object = new JSONObject(response);
                                        if(object.getInt("status")==200)
                                        {
                                           // The reply's msg field is shown as a string here,
                                           // unlike the list reply where msg is an object.
                                           ToastUtils.showLongToast (object.getString ("msg"));
                                           // Subscribers on the default EventBus get the success
                                           // event before this screen closes.
                                           EventBus.getDefault().post(new GBExChangeEve(true));
                                           finish();

                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            });
                }else {
                    ToastUtils.showShortToast (getResources ().getString (R.string.http_failed));
                }




            }
        });
    }

    /**
     * Click handler taking the clicked view; it closes with the same reverse slide as the back
     * key.
     */
    public void back(View v) {
        closeCurrActivity();
    }


    /**
     * Adapter over GBExchangelist; it keeps no data of its own and reads selectPosition and the
     * drawable lists from the enclosing activity.
     */
    class GridAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return GBExchangelist.size ();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed through the adapter; getView reads GBExchangelist by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell view is inflated on every call and convertView is not reused, so each
            // redraw after a tap builds fresh views and listeners.
            View view=getLayoutInflater().inflate(R.layout.activity_gangbi_exchange_gvitem,parent,false);
            ImageView img_background = (ImageView) view.findViewById(R.id.img_background);
            ImageView img_noSelected = (ImageView) view.findViewById(R.id.img_noSelected);
            ImageView img_selected = (ImageView) view.findViewById(R.id.img_selected);
            FrameLayout fl_item = (FrameLayout) view.findViewById(R.id.item);
            TextView tv_money= (TextView) view.findViewById(R.id.tv_money);
            // Local cost label inside the cell, separate from the activity's balance field of the
            // same name.
            TextView tv_gangbi_num= (TextView) view.findViewById(R.id.tv_gangbi_num);
            TextView tv_youhuiquan= (TextView) view.findViewById(R.id.tv_youhuiquan);
            AutoUtils.auto(view);
            final GangbiExchange gangbiExchange = GBExchangelist.get(position);
            // Position 7, for example, gives 7 % 5 = 2, so that cell uses icon_3 and xuan3.
            img_background.setImageResource(imglist.get(position%5));
            img_noSelected.setImageResource(selectlist.get(position%5));
            tv_money.setText(gangbiExchange.getPrice());
            // An item costing 50 coins, for example, shows "（需50个钢币）".
            tv_gangbi_num.setText("（需"+gangbiExchange.getSteel_coin()+"个钢币）");
            tv_youhuiquan.setText(gangbiExchange.getName());

            // At most one position can equal selectPosition, so only that cell swaps to the
            // selected overlay and every other cell shows its unselected image.
            if(position==selectPosition)
            {
                img_noSelected.setVisibility(View.GONE);
                img_selected.setVisibility(View.VISIBLE);
            }else {
                img_noSelected.setVisibility(View.VISIBLE);
                img_selected.setVisibility(View.GONE);
            }

            fl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition = position;
                     // Appending "" turns the numeric ID into the string sent as the id parameter.
                     id=gangbiExchange.getID()+"";
                    // Redraws every cell so the previously selected one goes back to its
                    // unselected image.
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    /**
     * overridePendingTransition is called right after finish so closing uses the left-in,
     * right-out slide instead of the default animation.
     */
    public void closeCurrActivity(){
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in,R.anim.anim_activity_right_out);
    }

    private void activityAnime(){
        overridePendingTransition(R.anim.anim_activity_right_in,R.anim.anim_activity_left_out);
    }
}
