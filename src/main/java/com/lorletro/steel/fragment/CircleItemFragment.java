/*
 * Shows one article type as a scrolling list with like buttons and paging. loadData stores the
 * type and, once the view exists, fetches the first page, builds the list adapter and wraps it in
 * HeaderAndFooterRecyclerViewAdapter so that a loading footer can be shown. If loadData is called
 * before the view exists, onCreateView repeats the call with the stored type. Because the fetch is
 * guarded on commonAdapter being null, the first page is requested once per fragment. Scrolling to
 * the end goes through mOnScrollListener to loadMore, which requests the next page number, appends
 * the results to articleList and uses the server's page counts to decide when to show the end
 * footer.
 */
package com.lorletro.steel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.lorletro.steel.activity.ArticleActivity;
import com.lorletro.steel.entity.Article;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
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

public class CircleItemFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private List<Article> articleList = new ArrayList<>();
    private CommonAdapter<Article> commonAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;
    /**
     * Last page number reported by the server. It starts at 20 so that the first scroll request
     * passes the check, and each loadMore reply replaces it with last_page.
     */
    private int TOTAL_COUNTER = 20;
    /**
     * Page number of the latest loadMore reply (current_page); further loads stop once it reaches
     * TOTAL_COUNTER.
     */
    private int mCurrentCounter = 0;
    /**
     * Number of the last page requested. The first fetch sends no page parameter and counts as
     * page 1, so the first loadMore asks for page 2.
     */
    private int page = 1;
    /**
     * Topic sent as type_id in every list request; 0 means no topic has been assigned yet.
     */
    private int type_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_circle_item, container, false);
        initUI();
        // a page asked for its topic before it was shown loads it now (type_id stays 0 until asked)
        if (type_id != 0) {
            loadData(type_id);
        }
        return view;
    }

    /**
     * Can be called before or after onCreateView, and any number of times. The type is always
     * stored, but a request is sent only when the view exists and no adapter has been built yet.
     * Later calls therefore only change the type that loadMore sends.
     */
    public void loadData(final int type_id) {
        this.type_id = type_id;
        if (commonAdapter == null && view != null) {
            OkHttpUtils.get()
                    .url("https://api.store.example/articleRecycleList")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                    .addParams("type_id", "" + type_id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showShortToast("网络请求错误");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // A late reply after the fragment has left its activity is dropped,
                            // since getContext and the views are used below.
                            if (!isAdded()) {
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("status") == 200) {
                                    JSONObject msg = object.getJSONObject("msg");
                                    JSONArray data = msg.getJSONArray("data");

                                    articleList.clear();
                                    // The parsed list replaces the field. The adapter and the
                                    // item-click handler below read this same list object, and
                                    // loadMore appends to it.
                                    articleList = GsonUtils.jsonToList(data.toString(), Article.class);

                                    commonAdapter = new CommonAdapter<Article>(getContext(), R.layout.fragment_circle_rv_item, articleList) {
                                        @Override
                                        protected void convert(ViewHolder holder, final Article article, int position) {
                                            Glide.with(CircleItemFragment.this.getContext())
                                                    .load("http://www.store.example/" + article.getRecycle_img())
                                                    .into((ImageView) holder.getView(R.id.img_picture));
                                            holder.setText(R.id.tv_title, article.getRecycle_title());
                                            holder.setText(R.id.tv_content, article.getRecycle_content());
                                            holder.setText(R.id.tv_look, "" + article.getRecycle_view_count_total());
                                            holder.setText(R.id.tv_comment, "" + article.getComments_num());
                                            holder.setText(R.id.tv_zan, "" + article.getRecycle_admin_good_count_total());

                                            if (article.getGoods_status() == 1) {
                                                holder.getView(R.id.img_zan).setBackgroundResource(R.mipmap.zan_is);
                                            } else {
                                                holder.getView(R.id.img_zan).setBackgroundResource(R.mipmap.zan);
                                            }

                                            holder.getView(R.id.rl_zan).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // goods_status 1 means already liked, so a click
                                                    // removes the like; any other value adds one. The
                                                    // state is read at click time, so after each
                                                    // confirmed reply the next click does the opposite.
                                                    if (article.getGoods_status() == 1) {
                                                        OkHttpUtils.post()
                                                                .url("https://api.store.example/removeThumbUp")
                                                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                                                .addParams("access_token", PreferenceUtils.readToaken(CircleItemFragment.this.getContext()))
                                                                .addParams("id", "" + article.getId())
                                                                .build()
                                                                .execute(new StringCallback() {
                                                                    @Override
                                                                    public void onError(Call call, Exception e, int id) {
                                                                        ToastUtils.showShortToast("网络请求错误");
                                                                    }

                                                                    @Override
                                                                    public void onResponse(String response, int id) {
                                                                        try {
                                                                            JSONObject object = new JSONObject(response);
                                                                            if (object.getInt("status") == 200) {
                                                                                ToastUtils.showShortToast("取消点赞");
                                                                                // The row is updated only after the server confirms.
                                                                                // The icon, status and count change in place on this
                                                                                // holder; for example, a count of 5 shows 4.
                                                                                holder.getView(R.id.img_zan).setBackgroundResource(R.mipmap.zan);
                                                                                article.setGoods_status(0);
                                                                                article.setRecycle_admin_good_count_total(article.getRecycle_admin_good_count_total() - 1);
                                                                                holder.setText(R.id.tv_zan, "" + article.getRecycle_admin_good_count_total());
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                    } else {
                                                        OkHttpUtils.post()
                                                                .url("https://api.store.example/thumbUp")
                                                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                                                .addParams("access_token", PreferenceUtils.readToaken(CircleItemFragment.this.getContext()))
                                                                .addParams("id", "" + article.getId())
                                                                .build()
                                                                .execute(new StringCallback() {
                                                                    @Override
                                                                    public void onError(Call call, Exception e, int id) {
                                                                        ToastUtils.showShortToast("网络请求错误");
                                                                    }

                                                                    @Override
                                                                    public void onResponse(String response, int id) {
                                                                        try {
                                                                            JSONObject object = new JSONObject(response);
                                                                            if (object.getInt("status") == 200) {
                                                                                ToastUtils.showShortToast("点赞成功");
                                                                                // On success the article becomes liked and its count
                                                                                // goes up by one, for example from 5 to 6, shown on
                                                                                // the same row without a rebind.
                                                                                holder.getView(R.id.img_zan).setBackgroundResource(R.mipmap.zan_is);
                                                                                article.setGoods_status(1);
                                                                                article.setRecycle_admin_good_count_total(article.getRecycle_admin_good_count_total() + 1);
                                                                                holder.setText(R.id.tv_zan, "" + article.getRecycle_admin_good_count_total());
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
                                    };
                                    commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                            Intent intent = new Intent(getContext(), ArticleActivity.class);
                                            // The detail is a web page addressed with the access
                                            // token and the article's id; ArticleActivity receives
                                            // it in the "url" extra.
                                            String url = "https://api.store.example/webview/particulars.html"
                                                    + "?access_token=" + PreferenceUtils.readToaken(getContext())
                                                    + "&id=" + articleList.get(position).getId();
                                            intent.putExtra("url", url);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                            return false;
                                        }
                                    });
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                    recyclerView.setAdapter(commonAdapter);

                                    // The wrapper replaces commonAdapter as the RecyclerView's
                                    // adapter so that RecyclerViewStateUtils can show and switch
                                    // the loading footer. loadMore still notifies commonAdapter
                                    // after appending.
                                    headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(commonAdapter);
                                    recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                    // The scroll listener is attached only here, so paging cannot
                                    // start before the first page has been shown.
                                    recyclerView.addOnScrollListener(mOnScrollListener);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    private void initUI() {
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // A footer already in Loading means a request is in flight; returning here keeps a
            // second request for the same next page from being sent.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Loader", "the state is Loading, just wait..");
                return;
            }

            // The first check passes because 0 < 20. Later checks compare the latest reply's
            // pages; for example, current 2 of 3 loads page 3, while current 3 of 3 shows the end
            // footer instead.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, LoadingFooter.State.Loading, null);
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    private void loadMore() {
        // page is raised before the request and lowered again on an error or a non-200 reply, so
        // the next scroll asks for the same page.
        page++;
        OkHttpUtils.get()
                .url("https://api.store.example/articleRecycleList")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                .addParams("type_id", "" + type_id)
                .addParams("page", "" + page)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortToast("网络请求错误");
                        // Undo the increment and return the footer to Normal so that a later
                        // scroll can retry this page.
                        page--;
                        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                JSONObject msg = object.getJSONObject("msg");
                                JSONArray data = msg.getJSONArray("data");

                                // Both counters are updated before the empty check, so an empty
                                // page still records the server's page totals.
                                TOTAL_COUNTER = msg.getInt("last_page");
                                mCurrentCounter = msg.getInt("current_page");

                                // An empty page adds no rows and shows the end footer; page stays
                                // raised.
                                if (data.length() == 0) {
                                    RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, LoadingFooter.State.TheEnd, null);
                                    return;
                                }

                                articleList.addAll(GsonUtils.jsonToList(data.toString(), Article.class));
                                // The list was changed in place, so the adapter must be told
                                // before the new rows appear.
                                commonAdapter.notifyDataSetChanged();
                                RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                            } else {
                                ToastUtils.showShortToast("请求异常");
                                // A non-200 status is treated like an error: undo the increment
                                // and reset the footer so the same page can be asked for again.
                                page--;
                                RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
