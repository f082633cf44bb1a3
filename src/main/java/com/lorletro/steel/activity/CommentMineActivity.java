/*
 * Lists the signed-in user's comments page by page in a RecyclerView. initUI finds the view and
 * calls initToOkhttp, which fetches the first page and replaces lists. It then builds the row
 * adapter, wraps it in a header/footer adapter and only then attaches the endless-scroll listener.
 * Scrolling to the end calls onLoadNextPage, which compares mCurrentCounter with TOTAL_COUNTER
 * (the server's current_page and last_page) and either shows the loading footer and calls loadMore
 * or shows the end footer. loadMore advances page before its request, rolls it back when the
 * request cannot be made or fails, and appends each successful page to lists.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.lorletro.steel.entity.CommentInfo;
import com.lorletro.steel.entity.UserInfo;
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

/**
 * 评论
 */
public class CommentMineActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private List<CommentInfo> lists = new ArrayList<>();
    private CommonAdapter<CommentInfo> commonAdapter;
    /**
     * Arrives in the "userinfo" extra. Every row reads its avatar and nickname, so it must be
     * present before the first page arrives.
     */
    private UserInfo userInfo;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;
    /**
     * Last page number reported by the server. Each successful reply overwrites it before the
     * scroll listener can read it.
     */
    private int TOTAL_COUNTER = 2;
    /**
     * Current page as reported by the server; paging continues while it is below TOTAL_COUNTER.
     */
    private int mCurrentCounter = 0;

    /**
     * Starts at 1 for the first request, which sends no page parameter, so the first loadMore asks
     * for page 2.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_mine);
        userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
        initData();

        initUI();


    }

    private void initData() {
    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_comment);
        initToOkhttp();
    }


    public void back(View view) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    public void closeCurrActivity(){
        // Finishes with a left-in/right-out slide. The back key and back(View) both use it.
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in,R.anim.anim_activity_right_out);
    }

    /**
     * A footer already in the Loading state means a page request is in flight, so repeated
     * end-of-list callbacks return early instead of starting another.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Loader", "the state is Loading, just wait..");
                return;
            }

            // With current_page 1 and last_page 3, the next two scrolls to the end load pages 2
            // and 3. Once current_page reaches 3, the footer switches to TheEnd instead.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(CommentMineActivity.this, recyclerView, LoadingFooter.State.Loading, null);
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(CommentMineActivity.this, recyclerView, LoadingFooter.State.TheEnd, null);

            }
        }
    };


    private void loadMore() {
        // page is advanced before the request and decremented on each failure path below, so a
        // retry asks for the same page again.
        page++;
        if (NetworkUtils.isConnected()) {
            OkHttpUtils
                    .post()
                    .url("https://shoppingapi.mall.example/myComment")
                    .addParams("access_token", PreferenceUtils.readToaken(CommentMineActivity.this))
                    .addParams("page", page + "")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showShortToast("onError:" + e.getMessage());
                            // Rolls the page back and resets the footer to Normal, so the next
                            // scroll to the end retries.
                            page--;
                            RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.e(response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("status") == 200) {
                                    JSONObject msg = jsonObject.getJSONObject("msg");
                                    JSONArray data = msg.getJSONArray("data");
                                    // An empty data array ends paging without touching the
                                    // counters.
                                    if (data.length() == 0) {
                                        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.TheEnd);
                                    } else {
                                        List<CommentInfo> currlist = GsonUtils.jsonToList(data.toString(), CommentInfo.class);
                                        // The counters come from the reply rather than from page,
                                        // so the end test follows the server's own paging numbers.
                                        TOTAL_COUNTER = msg.getInt("last_page");
                                        mCurrentCounter = msg.getInt("current_page");
                                        // Appends to the same list object the adapter was built
                                        // with, so notifyDataSetChanged shows the new rows.
                                        lists.addAll(currlist);
                                        commonAdapter.notifyDataSetChanged();
                                        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                                    }
                                } else {
                                    // A non-200 status is handled like a failure: the page is
                                    // rolled back and the footer reset.
                                    page--;
                                    RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Offline, no request is made, and the rollback keeps page at the last loaded number.
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
            page--;
            RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
        }

    }

    private void initToOkhttp() {

        // The first page is fetched without a page parameter. When offline, only a toast is shown
        // and no adapter is created.
        if (NetworkUtils.isConnected()) {
            OkHttpUtils
                    .post()
                    .url("https://shoppingapi.mall.example/myComment")
                    .addParams("access_token", PreferenceUtils.readToaken(CommentMineActivity.this))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed first request leaves the RecyclerView without an adapter or
                            // scroll listener, so paging never starts.
                            ToastUtils.showShortToast("onError:" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.e(response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("status") == 200) {
                                    JSONObject msg = jsonObject.getJSONObject("msg");
                                    lists.clear();

                                    JSONArray data = msg.getJSONArray("data");

                                    // lists is replaced before the adapter is created. The adapter
                                    // and later appends in loadMore therefore share this new list.
                                    lists = GsonUtils.jsonToList(data.toString(), CommentInfo.class);
                                    TOTAL_COUNTER = msg.getInt("last_page");
                                    mCurrentCounter = msg.getInt("current_page");

                                    commonAdapter = new CommonAdapter<CommentInfo>(CommentMineActivity.this, R.layout.activity_comment_mine_rv_item, lists) {
                                        @Override
                                        protected void convert(ViewHolder holder, CommentInfo commentInfo, int position) {
                                            // Avatar and nickname come from the passed-in user
                                            // rather than from the comment, so every row shows the
                                            // same user. A failed avatar load falls back to the
                                            // default image.
                                            Glide.with(CommentMineActivity.this).load(userInfo.getMsg().getHead_portrait()).error(R.mipmap.touxiang).into((ImageView) holder.getView(R.id.img_touxiang));
                                            holder.setText(R.id.tv_second_name, userInfo.getMsg().getNickname());
                                            holder.setText(R.id.tv_first_name, commentInfo.getTo_user_name());
                                            holder.setText(R.id.tv_time, commentInfo.getCreated_at());
                                            holder.setText(R.id.tv_comment1, commentInfo.getContent());
                                            holder.setText(R.id.tv_comment2, commentInfo.getLast_content());
                                        }
                                    };
                                    commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                            Intent intent = new Intent(CommentMineActivity.this, ArticleActivity.class);

                                            // The article address carries the stored token and the
                                            // comment id, and ArticleActivity receives it as the
                                            // "url" extra.
                                            String url = "https://shoppingapi.mall.example/webview/particulars.html?access_token=" + PreferenceUtils.readToaken(CommentMineActivity.this) + "&id=" + lists.get(position).getId();
                                            intent.putExtra("url", url);
                                            startActivity(intent);

                                        }

                                        @Override
                                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                            // Returning false leaves long presses unhandled.
                                            return false;
                                        }
                                    });


                                    // The RecyclerView is given the wrapping adapter.
                                    // commonAdapter still receives the notifyDataSetChanged calls
                                    // in loadMore.
                                    headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(commonAdapter);
                                    recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(CommentMineActivity.this));
                                    // Added only after a successful first page, so onLoadNextPage
                                    // always sees counters taken from a reply.
                                    recyclerView.addOnScrollListener(mOnScrollListener);


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));

        }
    }


}
