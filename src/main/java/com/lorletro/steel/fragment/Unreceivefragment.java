/*
 * Lists orders awaiting receipt and lets the user open an order's details or confirm receipt. The
 * host supplies orders through setList after onCreateView has created the adapter. MyAdapter draws
 * each order with its goods rows and chooses a points or currency price format by source id. The
 * confirm image posts to confirmOrder and, on a 200 status, posts OrderEvent and
 * MyfragmentRefreshEve on EventBus so other screens reload.
 */
package com.lorletro.steel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletro.steel.activity.OrderDetailActivity;
import com.lorletro.steel.entity.Order;
import com.lorletro.steel.model.MyfragmentRefreshEve;
import com.lorletro.steel.model.OrderEvent;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待收货
 */
public class Unreceivefragment extends Fragment {
    /**
     * Exists only after onCreateView, so setList must not run earlier.
     */
    private MyAdapter adapter;
    List<Order> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unreceivefragment, container, false);
        ListView lv = (ListView) v.findViewById(R.id.lv);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the list directly, because the adapter's getItem returns null.
                Order order = list.get(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("order_sn", order.getOrder_sn());
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Keeps the caller's list reference, not a copy, and redraws the rows.
     */
    public void setList(List<Order> list) {
        this.list = list;
        adapter.notifyDataSetChanged();
    }

    class MyAdapter extends BaseAdapter {

        /**
         * Child views are cached in the row's tag so recycled rows skip the lookups.
         */
        class MyViewHolder {
            TextView status;

            LinearLayout li_goods;
            ImageView img_left, img_right;
            RelativeLayout rl_img, rl_refund, rl_unrefund;
            TextView good_count, order_priceInt, order_priceDecimal;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_order_lvitem, null);
                AutoUtils.autoSize(convertView);
                holder.status = (TextView) convertView.findViewById(R.id.tv_status);

                holder.li_goods = (LinearLayout) convertView.findViewById(R.id.rl_goods);
                holder.good_count = (TextView) convertView.findViewById(R.id.order_count);
                holder.order_priceInt = (TextView) convertView.findViewById(R.id.order_priceInt);
                holder.order_priceDecimal = (TextView) convertView.findViewById(R.id.order_priceDecimal);
                holder.img_left = (ImageView) convertView.findViewById(R.id.img_left);
                holder.img_right = (ImageView) convertView.findViewById(R.id.img_right);
                holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
                holder.rl_refund = (RelativeLayout) convertView.findViewById(R.id.rl_refund);
                holder.rl_unrefund = (RelativeLayout) convertView.findViewById(R.id.rl_unfefund);
                convertView.setTag(holder);

            } else {
                holder = (MyViewHolder) convertView.getTag();
                // Each bind appends goods rows, so a reused row is cleared first or it would still
                // carry the previous order's goods.
                holder.li_goods.removeAllViews();
            }

            final Order order = list.get(position);
            holder.status.setText(order.getOrder_status());
            // The first good's source id decides how the whole order's total is formatted. The
            // order needs at least one good, because get(0) throws on an empty goods list.
            if (order.getList().get(0).getSource_id() == 2) {//积分兑换
                // Points totals are shown as given, with no currency sign and no split.
                holder.order_priceInt.setText(order.getTotal_amount());
                holder.order_priceDecimal.setText("");
            } else {
                // Currency totals are split at the dot: "59.9" becomes "￥59." and "9", and "59"
                // becomes "￥59." and "00".
                String[] split = order.getTotal_amount().split("\\.");
                holder.order_priceInt.setText("￥" + split[0] + ".");
                holder.order_priceDecimal.setText(split.length > 1 ? split[1] : "00");
            }
            holder.good_count.setText("共" + order.getGood_count() + "件商品 " + "合计:");
            // Every row gets the same layout: the left image is hidden and the right image is set
            // to confirm receipt.
            holder.rl_refund.setVisibility(View.GONE);
            holder.rl_unrefund.setVisibility(View.VISIBLE);
            holder.rl_img.setVisibility(View.VISIBLE);
            holder.img_left.setVisibility(View.GONE);
            holder.img_right.setVisibility(View.VISIBLE);
            holder.img_right.setImageResource(R.mipmap.querenshouhuo);


            // Reattached on each bind so it captures this row's order. No request id is set and
            // onError does nothing. A status other than 200, or a reply that is not valid JSON,
            // posts no event.
            holder.img_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OkHttpUtils.post().url("https://shoppingapi.example/confirmOrder")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                            .addParams("order_sn", order.getOrder_sn())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        if (object.getInt("status") == 200) {
                                            EventBus.getDefault().post(new OrderEvent(true));
                                            EventBus.getDefault().post(new MyfragmentRefreshEve(true));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            });
            List<Order.GoodList> goodlist = order.getList();
            for (int i = 0; i < goodlist.size(); i++) {
                Order.GoodList good = goodlist.get(i);
                View v = LayoutInflater.from(getContext()).inflate(R.layout.activity_order_lvitem_gooditem, null);
                TextView name = (TextView) v.findViewById(R.id.order_name);
                ImageView img = (ImageView) v.findViewById(R.id.order_img);
                TextView price = (TextView) v.findViewById(R.id.price);
                TextView spec = (TextView) v.findViewById(R.id.spec);
                TextView count = (TextView) v.findViewById(R.id.count);
                TextView refund = (TextView) v.findViewById(R.id.refund);
                name.setText(good.getGoods_name());
                // Unlike the total, each good's price format follows its own source id, so a
                // points item shows "N积分" and any other item shows "￥ N".
                if (good.getSource_id() == 2) {//积分兑换
                    price.setText(good.getGoods_price() + "积分");
                } else {
                    price.setText("￥ " + good.getGoods_price());

                }
                spec.setText("规格:" + good.getGoods_attr());
                count.setText("x" + good.getGoods_number());
                // An empty thumbnail falls back to the bundled product image. Otherwise the path
                // is appended to the image host.
                if (good.getThumbnail().isEmpty()) {
                    img.setImageResource(R.mipmap.product);
                } else {
                    UILUtils.displayImage("http://shopping.example/" + good.getThumbnail(), img);
                }
                holder.li_goods.addView(v);
            }
            return convertView;
        }
    }
}
