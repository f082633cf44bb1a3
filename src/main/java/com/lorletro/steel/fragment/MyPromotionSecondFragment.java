/*
 * Shows the user's commission log as a paged list. The first request fetches without a page
 * parameter and builds the adapter. After that, scrolling to the end calls loadMore, which asks
 * for the next page and appends the rows. The page counter, the end flag and the footer state work
 * together: the footer's Loading state blocks overlapping requests, and end stops all requests
 * once a page comes back empty.
 */
package com.lorletro.steel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.lorletro.steel.entity.MySecondPromotion;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recyclerview.EndlessRecyclerOnScrollListener;
import recyclerview.HeaderAndFooterRecyclerViewAdapter;
import recyclerview.RecyclerViewStateUtils;
import recyclerview.weight.LoadingFooter;

/**
 * 佣金明细
 */
public class MyPromotionSecondFragment extends Fragment {

    /**
     * The inflated view is kept and returned again on later onCreateView calls, so the first
     * request runs only once per fragment instance.
     */
    private View view;
    private RecyclerView recyclerView;
    private List<MySecondPromotion> commissionLogs = new ArrayList<>();
    private CommonAdapter<MySecondPromotion> commonAdapter;
    /**
     * The last page that loaded successfully. loadMore raises it before sending a request and
     * lowers it again on any failure.
     */
    private int page = 1;
    /**
     * Set once an empty page arrives. From then on onLoadNextPage sends no further requests.
     */
    private boolean end = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_promotion_second, container, false);
            recyclerView = view.findViewById(R.id.recyclerView);
            initToOkhttp();
        }
        return view;
    }

    private void initToOkhttp() {
        OkHttpUtils.post()
                .url("https://api.store.example/commissionLog")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The callback can arrive after the fragment is detached, when
                        // getResources would fail, so the toast is shown only while it is added.
                        if (isAdded()) {
                            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        try {
                            JSONObject o = new JSONObject(response);
                            // Any status other than 200 is ignored here, so the list stays empty
                            // and no adapter or scroll listener is attached.
                            if (o.getInt("status") == 200) {
                                JSONArray data = o.getJSONObject("msg").getJSONArray("data");
                                // Replaces the field's list with the parsed one. The adapter built
                                // next wraps this same list object, and loadMore later appends to
                                // it.
                                commissionLogs = GsonUtils.jsonToList(data.toString(), MySecondPromotion.class);
                                initAdapter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initAdapter() {
        commonAdapter = new CommonAdapter<MySecondPromotion>(getContext(), R.layout.fragment_my_promotion_rv_item, commissionLogs) {
            @Override
            protected void convert(ViewHolder viewHolder, MySecondPromotion item, int position) {
                viewHolder.setText(R.id.tv_name, item.getReal_name());
                // The image path from each row is appended to a fixed site prefix. If loading
                // fails, the default picture is shown.
                Glide.with(MyPromotionSecondFragment.this.getContext()).load("http://www.store.example/" + item.getHead_portrait()).error(R.mipmap.default_pic).into((ImageView) viewHolder.getView(R.id.img_touxiang));
                viewHolder.setText(R.id.tv_content, item.getType_name());
                viewHolder.setText(R.id.tv_time, item.getCreated_at());
                viewHolder.setText(R.id.tv_score, item.getOperation_amount() + "元");
            }
        };
        // The header/footer wrapper is needed so RecyclerViewStateUtils can show the loading or
        // end footer under the rows.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(commonAdapter));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The scroll listener is attached only after the first page arrives, so loadMore never
        // runs before commonAdapter exists.
        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
            // A request is already running, so the call returns to avoid loading the same page
            // twice.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Loader", "the state is Loading, just wait..");
                return;
            }
            if (!end) {
                RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, LoadingFooter.State.Loading, null);
                loadMore();
            }
        }
    };

    private void loadMore() {
        // Example: page is 1, so this sends page 2. If that fails, page goes back to 1 and the
        // next scroll to the end asks for page 2 again.
        page++;
        if (NetworkUtils.isConnected()) {
            OkHttpUtils.post()
                    .url("https://api.store.example/commissionLog")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                    .addParams("page", "" + page)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showShortToast("onError:" + e.getMessage());
                            // This and each later failure branch roll back the page and reset the
                            // footer to Normal, so a later scroll can retry.
                            page--;
                            RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.e(response);
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("status") == 200) {
                                    JSONArray datas = object.getJSONObject("msg").getJSONArray("data");
                                    // An empty data array marks the end. The page is kept as is,
                                    // and the footer switches to its end state for good.
                                    if (datas.length() == 0) {
                                        end = true;
                                        RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, LoadingFooter.State.TheEnd, null);
                                    } else {
                                        commissionLogs.addAll(GsonUtils.jsonToList(datas.toString(), MySecondPromotion.class));
                                        // Rows are appended to the list the adapter already holds,
                                        // so notifying the adapter is enough to show them.
                                        commonAdapter.notifyDataSetChanged();
                                        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                                    }
                                } else {
                                    ToastUtils.showShortToast(object.getString("msg"));
                                    page--;
                                    RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                page--;
                                RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                            }
                        }
                    });
        } else {
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
            page--;
            RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
        }
    }
}
