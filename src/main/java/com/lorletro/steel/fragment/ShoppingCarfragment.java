/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list backed by a server cart API,
 * and keeps a running total and checkout count for the selected items. initData fetches the cart
 * into goodsList, Myadapter renders it, and calculationAll recomputes the footer from goodsList
 * whenever a CarShopRefreshEvent arrives. Each CarGoods carries two independent flags:
 * choose4total for the normal checkout selection and choose4edit for the edit-mode deletion
 * selection; isEdit decides which flag rows show and which the select-all button changes. Quantity
 * changes and deletions go to the server first and touch local state only after a status of 200.
 */
package com.lorletro.steel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.lorletro.steel.activity.DetailActivity;
import com.lorletro.steel.activity.FillOrderActivity;
import com.lorletro.steel.entity.CarGoods;
import com.lorletro.steel.model.CarShopRefreshEvent;
import com.lorletro.steel.model.CarShopRefreshEvent2;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.UILUtils;
import com.lorletro.steel.widget.AmountView;
import com.yyhl1.yxhlwhw.R;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the cart list, the footer views and the selection state shared by the adapter
 * and the click listeners.
 */
public class ShoppingCarfragment extends Fragment {

    private Context context;
    private PtrClassicFrameLayout ptrLayout;
    private ListView listview;
    private View view;
    /**
     * Backing list for the adapter; initData replaces the reference rather than refilling it, and
     * Myadapter reads this field on every call, so it picks up the new list.
     */
    private ArrayList<CarGoods> goodsList = new ArrayList<>();
    /**
     * The field calculation is bound to R.id.tv_calculation and tv_calculation to
     * R.id.calculation; calculation is the checkout button whose text calculationAll rewrites.
     */
    private TextView total, edit, calculation,tv_calculation;
    private Myadapter adapter;
    private ImageView all, del;
    /**
     * Remembers whether every item is selected for checkout; flipped by the select-all button and
     * recomputed when edit mode closes or a row is checked.
     */
    private boolean isAll;
    /**
     * Same as isAll but for the deletion selection used in edit mode.
     */
    private boolean isEditAll;
    /**
     * True while the cart is in edit mode, where rows show choose4edit, the delete button is
     * visible and item clicks don't open details.
     */
    private boolean isEdit;
    /**
     * Upper bound for a line quantity: the increase button stops below it and the quantity dialog
     * clamps typed values to it.
     */
    private int goods_storage = 200;
    private AmountView amountview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so the bus only delivers events while the
        // fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any component can post CarShopRefreshEvent(true) to have the footer total recomputed on the
     * main thread; a false flag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CarShopRefreshEvent event) {
        if (event.isRefresh()) {
            calculationAll();
        }
    }

    /**
     * CarShopRefreshEvent2(true) reloads the whole cart from the server instead of just
     * recalculating.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CarShopRefreshEvent2 event) {
        if (event.isRefresh()) {
            initData();
        }
    }

    /**
     * Recomputes the footer from items with choose4total set: the quantity sum goes into the
     * checkout label and sum of price times quantity into total. For example items priced "12.50"
     * x2 and "3.00" x1 give a count of 3 and a total of "28.00". When nothing is selected the
     * select-all icon is also reset to unselected.
     */
    private void calculationAll() {
        double sum = 0.00;
        int calculation = 0;
        for (int i = 0; i < goodsList.size(); i++) {
            if (goodsList.get(i).isChoose4total()) {
                calculation += goodsList.get(i).getGoods_number();
                // getGoods_price is a string, so Double.valueOf throws on a value that isn't a
                // number.
                sum += Double.valueOf(goodsList.get(i).getGoods_price()) * goodsList.get(i).getGoods_number();
            }
        }
        if (calculation != 0) {
            // The double sum is rounded half-up to two places here so floating-point leftovers
            // don't show in the total.
            BigDecimal bd = new BigDecimal(sum);
            total.setText(bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        } else {
            total.setText("0.00");
            all.setImageResource(R.mipmap.unselected);
        }
        this.calculation.setText("结算(" + calculation + ")");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shopping_carfragment, container, false);
        context = getContext();
        initUI(view);
        initAdapter();
        initData();
        listview.setAdapter(adapter);
        calculationAll();
        return view;
    }

    /**
     * Applies the slide-in transition; it is called right after startActivity so it affects the
     * activity just started.
     */
    public void startAnime() {
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }

    private void initAdapter() {
        adapter = new Myadapter();
        listview.setAdapter(adapter);
    }

    /**
     * Posts the stored token to the cart endpoint and, on status 200, parses msg.list into a new
     * goodsList with Gson. Whatever the outcome of parsing, the finally block recomputes the
     * footer and ends the pull-to-refresh animation. A non-200 status leaves the current list in
     * place.
     */
    private void initData() {
        String val = PreferenceUtils.readToaken(getContext());
        OkHttpUtils.post().url("https://api.store.example/myCar")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", val)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortToast(context.getResources().getString(R.string.http_failed));
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 200) {
                        // Cleared before the reference is replaced, so if msg or list is missing
                        // and a JSONException is thrown, the list ends up empty rather than stale.
                        goodsList.clear();
                        JSONArray list = object.getJSONObject("msg").getJSONArray("list");
                        Type type = new TypeToken<ArrayList<CarGoods>>() {
                        }.getType();
                        goodsList = GsonUtils.parseJSONArray(list.toString(), type);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    calculationAll();
                    ptrLayout.refreshComplete();
                }
            }
        });
    }

    private void initUI(View view) {
        ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        listview = (ListView) view.findViewById(R.id.listview);
        total = (TextView) view.findViewById(R.id.total);
        calculation = (TextView) view.findViewById(R.id.tv_calculation);
        all = (ImageView) view.findViewById(R.id.img_all);
        edit = (TextView) view.findViewById(R.id.edit);
        del = (ImageView) view.findViewById(R.id.img_del);
        tv_calculation = (TextView) view.findViewById(R.id.calculation);

        ptrLayout.setLastUpdateTimeRelateObject(getActivity());
        // Pull-down is allowed only when the list content is scrolled to the top, as checked by
        // PtrDefaultHandler; starting a refresh reloads the cart through initData.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }
        });
        // Outside edit mode a row tap opens DetailActivity with the goods id as the "good_id"
        // extra; in edit mode taps are ignored so they don't fight with selection.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isEdit) {
                    Integer goodId = goodsList.get(position).getGoods_id();
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra("good_id", goodId);
                    startActivity(intent);
                    startAnime();
                }
            }
        });
        // Checkout joins the getIds values of every choose4total item with commas and drops the
        // trailing comma, e.g. ids 5 and 9 give "5,9". This goes to FillOrderActivity as
        // "orderIds", with "ORDER_FROM_CARD" as "ORDER_TYPE". With nothing selected the builder
        // stays empty and nothing happens.
        calculation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < goodsList.size(); i++) {
                    if (goodsList.get(i).isChoose4total()) {
                        sb.append(goodsList.get(i).getIds() + ",");
                    }
                }
                if (!sb.toString().isEmpty()) {
                    String substring = sb.toString().substring(0, sb.toString().length() - 1);
                    Intent intent = new Intent(getActivity(), FillOrderActivity.class);
                    intent.putExtra("orderIds", substring);
                    intent.putExtra("ORDER_TYPE", "ORDER_FROM_CARD");
                    startActivity(intent);
                    startAnime();
                }

            }
        });
        // Select-all acts on the selection of the current mode. In edit mode it toggles isEditAll
        // and sets choose4edit on every item. Otherwise it toggles isAll, sets choose4total on
        // every item, and posts a refresh event so the footer total follows.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    isEditAll = !isEditAll;
                    if (isEditAll) {
                        all.setImageResource(R.mipmap.selected);
                        for (int i = 0; i < goodsList.size(); i++) {
                            goodsList.get(i).setChoose4edit(true);
                        }
                    } else {
                        all.setImageResource(R.mipmap.unselected);
                        for (int i = 0; i < goodsList.size(); i++) {
                            goodsList.get(i).setChoose4edit(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    isAll = !isAll;
                    if (isAll) {
                        all.setImageResource(R.mipmap.selected);
                        for (int i = 0; i < goodsList.size(); i++) {
                            goodsList.get(i).setChoose4total(true);
                        }
                    } else {
                        all.setImageResource(R.mipmap.unselected);
                        for (int i = 0; i < goodsList.size(); i++) {
                            goodsList.get(i).setChoose4total(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new CarShopRefreshEvent(true));
                }
            }
        });
        // Switching modes swaps the footer: edit mode hides checkout, total and the label and
        // shows delete, and normal mode reverses that. The select-all icon is then recomputed from
        // the flag of the mode just entered, because the two modes keep separate selections.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = !isEdit;
                if (isEdit) {
                    edit.setText("完成");
                    calculation.setVisibility(View.GONE);
                    del.setVisibility(View.VISIBLE);
                    total.setVisibility(View.GONE);
                    tv_calculation.setVisibility(View.GONE);
                    // Starts as true and any item with choose4edit unset clears it; an empty list
                    // would leave it true, which the size check below corrects.
                    isEditAll = true;
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (!goodsList.get(i).isChoose4edit()) {
                            isEditAll = false;
                        }
                    }
                    if (isEditAll) {
                        all.setImageResource(R.mipmap.selected);
                    } else {
                        all.setImageResource(R.mipmap.unselected);
                    }
                    if (goodsList.size() == 0) {
                        isEditAll = false;
                        all.setImageResource(R.mipmap.unselected);
                    }
                } else {
                    edit.setText("编辑");
                    calculation.setVisibility(View.VISIBLE);
                    del.setVisibility(View.GONE);
                    total.setVisibility(View.VISIBLE);
                    tv_calculation.setVisibility(View.VISIBLE);
                    // Same scan as in edit mode but over choose4total, with the same correction
                    // for an empty list.
                    isAll = true;
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (!goodsList.get(i).isChoose4total()) {
                            isAll = false;
                        }
                    }
                    if (isAll) {
                        all.setImageResource(R.mipmap.selected);
                    } else {
                        all.setImageResource(R.mipmap.unselected);
                    }
                    if (goodsList.size() == 0) {
                        isAll = false;
                        all.setImageResource(R.mipmap.unselected);
                    }
                }
                // Rows are redrawn so their check icons show the flag of the new mode.
                adapter.notifyDataSetChanged();
            }
        });
        // Deletes every choose4edit item: the ids go to the server as one comma-separated list,
        // and the items are removed locally only after a status of 200.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除时ids从大到小
                final int size = goodsList.size();
                StringBuffer sb = new StringBuffer("");
                // size is captured once and reused by the removal loop in the response.
                for (int i = size - 1; i >= 0; i--) {
                    if (goodsList.get(i).isChoose4edit()) {
                        sb.append(goodsList.get(i).getIds() + ",");
                    }
                }
                if (!sb.toString().isEmpty()) {
                    String substring = sb.toString().substring(0, sb.toString().length() - 1);
                    OkHttpUtils.post().url("https://api.store.example/delCar")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                            .addParams("ids", substring)
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showShortToast(context.getResources().getString(R.string.http_failed));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.e(response);
                            try {
                                if (new JSONObject(response).getInt("status") == 200) {
                                    // Removing by index from the end keeps the indexes that are
                                    // not yet visited from shifting, so each flagged item is
                                    // removed exactly once.
                                    for (int i = size - 1; i >= 0; i--) {
                                        if (goodsList.get(i).isChoose4edit()) {
                                            goodsList.remove(i);
                                        }
                                    }
                                    // Removed items may have counted toward the total, so the
                                    // footer is recomputed.
                                    EventBus.getDefault().post(new CarShopRefreshEvent(true));
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds goodsList rows by position straight from the fragment's list; getItem and getItemId
     * are not used by this code.
     */
    class Myadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodsList.size();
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
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder itemHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_shoppingcar_lvitem, null);
                itemHolder = new ViewHolder();
                itemHolder.name = (TextView) convertView.findViewById(R.id.name);
                itemHolder.type = (TextView) convertView.findViewById(R.id.type);
                itemHolder.price_int = (TextView) convertView.findViewById(R.id.price_int);
                itemHolder.price_decimal = (TextView) convertView.findViewById(R.id.price_decimal);
                itemHolder.btnDecrease = (Button) convertView.findViewById(R.id.btnDecrease);
                itemHolder.btnIncrease = (Button) convertView.findViewById(R.id.btnIncrease);
                itemHolder.etAmount = (TextView) convertView.findViewById(R.id.etAmount);
                itemHolder.isCheck = (ImageView) convertView.findViewById(R.id.img_select);
                itemHolder.product_img= (ImageView) convertView.findViewById(R.id.product_img);
                convertView.setTag(itemHolder);

                itemHolder.isCheck.setTag(goodsList.get(position));
                itemHolder.etAmount.setTag(goodsList.get(position));
                itemHolder.btnDecrease.setTag(goodsList.get(position));
                itemHolder.btnIncrease.setTag(goodsList.get(position));
                AutoUtils.autoSize(convertView);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
                itemHolder.isCheck.setTag(goodsList.get(position));
                itemHolder.etAmount.setTag(goodsList.get(position));
                itemHolder.btnDecrease.setTag(goodsList.get(position));
                itemHolder.btnIncrease.setTag(goodsList.get(position));
            }
            itemHolder.name.setText(goodsList.get(position).getGoods_name());
            itemHolder.type.setText(goodsList.get(position).getAttr_name());
            // The price string is split at the dot into integer and decimal views: "12.5" shows
            // "12." and "5", while "12" has no dot and shows "12." and "00".
            String[] split = goodsList.get(position).getGoods_price().split("\\.");
            itemHolder.price_int.setText(split[0] + ".");
            itemHolder.price_decimal.setText((split.length > 1 ? split[1] : "00") + "");
            // Rows without a thumbnail show the bundled product image; otherwise the thumbnail is
            // loaded through UILUtils from the image host.
            if (TextUtils.isEmpty(goodsList.get(position).getThumbnail())) {
                itemHolder.product_img.setImageResource(R.mipmap.product);
            } else {
                String path = "http://img.store.example/" + goodsList.get(position).getThumbnail();
                UILUtils.displayImage(path, itemHolder.product_img);
            }
            // The check icon reflects choose4edit in edit mode and choose4total otherwise,
            // matching the selection select-all works on.
            if (isEdit) {
                if (goodsList.get(position).isChoose4edit()) {
                    itemHolder.isCheck.setImageResource(R.mipmap.selected);
                } else {
                    itemHolder.isCheck.setImageResource(R.mipmap.unselected);
                }
            } else {
                if (goodsList.get(position).isChoose4total()) {
                    itemHolder.isCheck.setImageResource(R.mipmap.selected);
                } else {
                    itemHolder.isCheck.setImageResource(R.mipmap.unselected);
                }
            }

            //选中状态
            itemHolder.isCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the active mode's flag on the tagged item. Unchecking always clears
                    // the matching all flag, while checking rescans every item, so select-all
                    // lights up only once all items are checked. Only normal mode posts a refresh,
                    // because the total depends on choose4total alone.
                    final CarGoods good = (CarGoods) itemHolder.isCheck.getTag();
                    if (isEdit) {
                        boolean chosen = !good.isChoose4edit();
                        good.setChoose4edit(chosen);
                        if (!chosen) {
                            isEditAll = false;
                            all.setImageResource(R.mipmap.unselected);
                        } else {
                            isEditAll = true;
                            for (int i = 0; i < goodsList.size(); i++) {
                                if (!goodsList.get(i).isChoose4edit()) {
                                    isEditAll = false;
                                }
                            }
                            if (isEditAll) {
                                all.setImageResource(R.mipmap.selected);
                            } else {
                                all.setImageResource(R.mipmap.unselected);
                            }
                        }
                    } else {
                        boolean chosen = !good.isChoose4total();
                        good.setChoose4total(chosen);
                        if (!chosen) {
                            isAll = false;
                            all.setImageResource(R.mipmap.unselected);
                        } else {
                            isAll = true;
                            for (int i = 0; i < goodsList.size(); i++) {
                                if (!goodsList.get(i).isChoose4total()) {
                                    isAll = false;
                                }
                            }
                            if (isAll) {
                                all.setImageResource(R.mipmap.selected);
                            } else {
                                all.setImageResource(R.mipmap.unselected);
                            }
                        }
                        EventBus.getDefault().post(new CarShopRefreshEvent(true));
                    }
                    notifyDataSetChanged();
                }
            });

            if (goodsList.get(position).getGoods_number() != 1) {
                itemHolder.etAmount.setText("" + goodsList.get(position).getGoods_number());
            } else {
                itemHolder.etAmount.setText("1");
            }

            //商品数量加减
            itemHolder.btnIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increase is allowed only below goods_storage. The new count is sent to the
                    // server, and the shown amount and model change only on status 200; any other
                    // status shows the server's msg as a toast.
                    final CarGoods goods = (CarGoods) itemHolder.btnIncrease.getTag();
                    int number = goods.getGoods_number();
                    if (number < goods_storage) {
                        number++;
                        final int finalNumber = number;
                        OkHttpUtils.post().url("https://api.store.example/changeCarNum")
                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                                .addParams("num", number + "")
                                .addParams("id", goods.getIds() + "")
                                .build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showShortToast(context.getResources().getString(R.string.http_failed));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.e(response);
                                try {
                                    JSONObject o = new JSONObject(response);
                                    if (o.getInt("status") == 200) {
                                        itemHolder.etAmount.setText(finalNumber + "");
                                        goods.setGoods_number(finalNumber);
                                        // The footer is recalculated only when this item counts
                                        // toward the total.
                                        if (goods.isChoose4total()) {
                                            EventBus.getDefault().post(new CarShopRefreshEvent(true));
                                        }
                                    } else {
                                        ToastUtils.showShortToast(o.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
            });

            itemHolder.btnDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrease stops at 1, so a quantity never drops below one from this button;
                    // like increase, local state changes only after a status of 200.
                    final CarGoods goods = (CarGoods) itemHolder.btnDecrease.getTag();
                    int number = goods.getGoods_number();
                    if (number > 1) {
                        number--;
                        final int finalNumber = number;
                        OkHttpUtils.post().url("https://api.store.example/changeCarNum")
                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                                .addParams("num", number + "")
                                .addParams("id", goods.getIds() + "")
                                .build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showShortToast(context.getResources().getString(R.string.http_failed));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    if (new JSONObject(response).getInt("status") == 200) {
                                        itemHolder.etAmount.setText(finalNumber + "");
                                        goods.setGoods_number(finalNumber);
                                        if (goods.isChoose4total()) {
                                            EventBus.getDefault().post(new CarShopRefreshEvent(true));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
            });
            // Tapping the amount opens a numeric dialog limited to 1 to 3 characters and prefilled
            // with the current amount, so the parsed value is 0 to 999.
            itemHolder.etAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = itemHolder.etAmount.getText().toString().trim();
                    new MaterialDialog.Builder(context)
                            .content("修改购买数量")
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .widgetColor(getResources().getColor(com.commomlibrary.R.color.green))
                            .inputRange(1, 3)
                            .positiveText("确定")
                            .positiveColor(getResources().getColor(com.commomlibrary.R.color.green))
                            .input(text, text, false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    // Out-of-range values are clamped before sending: 0 becomes 1
                                    // and e.g. 500 becomes goods_storage.
                                    int amount = Integer.valueOf(input.toString().trim());
                                    final CarGoods goods = (CarGoods) itemHolder.etAmount.getTag();
                                    if (amount == 0){
                                        amount = 1;
                                    }else if (amount > goods_storage){
                                        amount = goods_storage;
                                    }
                                    final int finalNumber = amount;
                                    OkHttpUtils.post().url("https://api.store.example/changeCarNum")
                                            .addParams("access_key", "YOUR_ACCESS_KEY")
                                            .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                                            .addParams("num", amount + "")
                                            .addParams("id", goods.getIds() + "")
                                            .build().execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            ToastUtils.showShortToast(context.getResources().getString(R.string.http_failed));
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            try {
                                                if (new JSONObject(response).getInt("status") == 200) {
                                                    itemHolder.etAmount.setText(finalNumber + "");
                                                    goods.setGoods_number(finalNumber);
                                                    // Unlike the +/- buttons, this path posts a refresh
                                                    // whether or not the item is selected for checkout.
                                                    EventBus.getDefault().post(new CarShopRefreshEvent(true));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }).show();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            ImageView isCheck;
            TextView name;
            TextView price_int;
            TextView price_decimal;
            Button btnDecrease,
                    btnIncrease;
            TextView type;
            ImageView product_img;
            TextView etAmount;
        }
    }
}
