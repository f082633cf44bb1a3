/*
 * Lists orders handed in through setList. Each row shows the order status, total, goods count and
 * a nested block of goods. Tapping a row opens the order detail activity with that order's
 * order_sn. MyAdapter reads the list field directly, so setList only swaps the reference and
 * notifies. It depends on onCreateView having created the adapter first.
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
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class Undeliveryfragment extends Fragment {
    /**
     * Starts empty so the adapter reports zero rows until setList is called.
     */
    List<Order> list = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_undeliveryfragment, container, false);
        ListView lv = (ListView) v.findViewById(R.id.lv);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = list.get(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("order_sn",order.getOrder_sn());
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Must be called after onCreateView, since adapter is only assigned there.
     */
    public void setList(List<Order> list) {
        this.list = list;
        adapter.notifyDataSetChanged();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * getItem and getItemId return placeholders; the click handler reads list by position
         * instead.
         */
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
            // A new row is inflated, scaled by AutoUtils and has its views looked up once. The
            // holder is then stored in the row's tag for reuse.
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
                // A recycled row still holds the goods views of the order it showed before, so the
                // container is emptied before refilling.
                holder.li_goods.removeAllViews();
            }

            Order order = list.get(position);
            holder.status.setText(order.getOrder_status());
            // The total's format depends on the first good's source_id, so each order's goods list
            // must be non-empty. Source 2 shows the total as given with an empty decimal part; any
            // other source gets the currency split below.
            if (order.getList().get(0).getSource_id() == 2) {
                holder.order_priceInt.setText(order.getTotal_amount());
                holder.order_priceDecimal.setText("");
            } else {
                // The amount is split on the decimal point: "12.50" gives "￥12." and "50". An
                // amount without a dot has no second part and shows "00".
                String[] split = order.getTotal_amount().split("\\.");
                holder.order_priceInt.setText("￥" + split[0] + ".");
                holder.order_priceDecimal.setText(split.length > 1 ? split[1] : "00");
            }
            holder.good_count.setText("共" + order.getGood_count() + "件商品 合计:");
            // Visibilities are reset on every bind so a recycled row never keeps state from
            // another order. The refund area and image row are hidden, and the non-refund area is
            // shown.
            holder.rl_refund.setVisibility(View.GONE);
            holder.rl_unrefund.setVisibility(View.VISIBLE);
            holder.rl_img.setVisibility(View.GONE);
            List<Order.GoodList> goodlist = order.getList();
            // One goods view is inflated and appended per good, so the container's child count
            // equals the goods list size.
            for (int i = 0; i < goodlist.size(); i++) {
                Order.GoodList good = goodlist.get(i);
                View v = LayoutInflater.from(getContext()).inflate(R.layout.activity_order_lvitem_gooditem, null);
                TextView name = (TextView) v.findViewById(R.id.order_name);
                ImageView img = (ImageView) v.findViewById(R.id.order_img);
                TextView price = (TextView) v.findViewById(R.id.price);
                TextView spec = (TextView) v.findViewById(R.id.spec);
                TextView count = (TextView) v.findViewById(R.id.count);
                TextView view = (TextView) v.findViewById(R.id.refund);
                name.setText(good.getGoods_name());
                // Goods with source_id 2 get a points suffix on the price; all others get a
                // currency prefix.
                if (good.getSource_id() == 2) {
                    price.setText(good.getGoods_price() + "积分");
                } else {
                    price.setText("￥ " + good.getGoods_price());
                }
                spec.setText("规格:" + good.getGoods_attr());
                count.setText("x" + good.getGoods_number());
                // An empty thumbnail falls back to the bundled product image; otherwise the
                // thumbnail path is appended to a fixed host prefix. The thumbnail must be
                // non-null for isEmpty to be called.
                if (good.getThumbnail().isEmpty()) {
                    img.setImageResource(R.mipmap.product);
                } else {
                    UILUtils.displayImage("http://shop.example/" + good.getThumbnail(), img);
                }
                holder.li_goods.addView(v);
            }
            return convertView;
        }

        /**
         * Caches the row's view lookups so a recycled row skips findViewById.
         */
        class MyViewHolder {
            TextView status;
            ImageView img_left;
            LinearLayout li_goods;
            TextView good_count;
            ImageView img_right;
            TextView order_priceInt;
            TextView order_priceDecimal;
            RelativeLayout rl_img;
            RelativeLayout rl_refund;
            RelativeLayout rl_unrefund;
        }
    }
}
