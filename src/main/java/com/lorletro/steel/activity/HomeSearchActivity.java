/*
 * Shows a product list for one of three kinds of query, chosen by the SEARCH_TYPE extra: a keyword
 * typed by the user, a fixed query with the xinpin parameter, or a query by TYPE_ID. Every request
 * goes through Search, SearchApi or SearchList with an OkHttp request id: 1 for a fresh first page
 * and 2 for the next page. MyStringCallback routes on that id to a parser running on a new thread,
 * which updates datumList and notifies the adapter on the UI thread. The sort tabs and the popup
 * store sort_type and sort through ChangeParams, and load-more reuses those fields together with
 * the page numbers from the latest response. SimpleAdapter reads datumList directly and picks the
 * row layout from the grid manager's span count.
 */
package com.lorletro.steel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.blankj.utilcode.utils.KeyboardUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.lorletro.steel.model.homesearchmodel.Datum;
import com.lorletro.steel.model.homesearchmodel.HomeSearch;
import com.lorletro.steel.model.homesearchmodel.Msg;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.UILUtils;
import com.lorletro.steel.utils.isRepeatClickUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import recyclerview.EndlessRecyclerOnScrollListener;
import recyclerview.HeaderAndFooterRecyclerViewAdapter;
import recyclerview.HeaderSpanSizeLookup;
import recyclerview.RecyclerViewStateUtils;
import recyclerview.weight.LoadingFooter;

/**
 * The activity is its own OnClickListener, so a single onClick handles back, back_top, the three
 * sort tabs and the list/grid toggle.
 */
public class HomeSearchActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.search_icon)
    ImageView searchIcon;
    @Bind(R.id.home_search_layout)
    RelativeLayout homeSearchLayout;
    @Bind(R.id.titlelayout)
    RelativeLayout titlelayout;
    @Bind(R.id.zonghe)
    TextView zonghe;
    @Bind(R.id.xiaoliang)
    TextView xiaoliang;
    @Bind(R.id.price)
    TextView price;
    @Bind(R.id.rl_qiehuan)
    RelativeLayout rl_qiehuan;
    @Bind(R.id.img_qiehuan)
    ImageView img_qiehuan;
    @Bind(R.id.activity_home_search)
    RelativeLayout activityHomeSearch;
    @Bind(R.id.home_search_edit)
    EditText homeSearchEdit;
    @Bind(R.id.conditionlayout)
    LinearLayout conditionlayout;
    @Bind(R.id.rv)
    RecyclerView rv;
    @Bind(R.id.back_top)
    ImageView backTop;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.list_title)
    RelativeLayout listTitle;
    @Bind(R.id.big_top)
    RelativeLayout big_top;
    /**
     * Built once in initUI. The zonghe tab shows it below big_top, and the sales and price tabs
     * dismiss it.
     */
    private PopupWindow popupWindow;
    private ArrayList<String> mzonghelist_sel = new ArrayList<>();
    /**
     * Flips on each price tap, which decides the direction that tap requests.
     */
    private boolean price_is_down;

    /**
     * Metadata of the last parsed 200 response. LoadMoreData does nothing while it is null, that
     * is, before any page has loaded.
     */
    private Msg msg;
    /**
     * Sort sent with every load-more request. The zonghe tab, the Enter key and each popup choice
     * reset it to created_at/desc, and the sales and price tabs set their own pair.
     */
    private String sort_type = "created_at";
    private String sort = "desc";

    /**
     * Null until initAdapter runs. Its span count, 1 or 2, is the only input SimpleAdapter uses to
     * pick list or grid rows.
     */
    private GridLayoutManager manager;
    private SimpleAdapter simpleAdapter;

    /**
     * Builds the list once, on the UI thread: Notify_Adapter calls it when the wrapping adapter is
     * still null after the first page, and the list/grid toggle when tapped before any page.
     */
    private void initAdapter() {
        rv.getItemAnimator().setChangeDuration(150);
        manager = new GridLayoutManager(HomeSearchActivity.this, 1);
        //R1.初始化Adapter,带header,footer
        simpleAdapter = new SimpleAdapter(manager);

        //R2.设置Adapter
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(simpleAdapter);

        rv.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        //R3.为header设置宽度
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) rv.getAdapter(),
                manager.getSpanCount()));
        //R4.为Recyclerview设置布局
        rv.setLayoutManager(manager);
        //R5.为RecycleView设置滚动监听
        rv.addOnScrollListener(mOnScrollListener);
    }

    /**
     * Passes the product's ids as the Integer extra good_id. tag is already set, because onCreate
     * assigns it before any row can exist.
     */
    private void jump2DetailActivity(Integer ids) {
        Intent it = new Intent(tag, DetailActivity.class);
        it.putExtra("good_id", ids);
        startActivity(it);
    }

    /**
     * Shared by the parsers and SimpleAdapter. Every clear and addAll on it runs inside
     * runOnUiThread, so it changes on the same thread the adapter reads it from.
     */
    private List<Datum> datumList = new ArrayList<>();
    /**
     * Wraps simpleAdapter to add the loading footer. While it is null, initAdapter has not run and
     * there is no scroll listener.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private CommonAdapter<Datum> adapter;
    private String searchType;

    /**
     * Only checked for emptiness, to choose which empty-result toast is shown.
     */
    private String yy;
    private void initRecycleView() {
    }

    /**
     * ButterKnife.bind must fill the fields before initUI touches them. tag must be set before any
     * click or callback uses it as a Context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        ButterKnife.bind(this);
        tag = this;
        initUI();
    }

    /**
     * The activity itself, used as the Context for intents, toasts and footer state.
     */
    private Activity tag;

    /**
     * -1 when the TYPE_ID extra is absent. In that case the type-list branches are skipped on page
     * 1.
     */
    private int typeId;

    /**
     * A missing "SEARCH_TYPE" extra leaves searchType null and every equals call on it throws;
     * callers must always pass it.
     */
    private void initUI() {
        Intent intent = getIntent();
        searchType = intent.getStringExtra("SEARCH_TYPE");
        typeId = intent.getIntExtra("TYPE_ID", -1);
         yy= intent.getStringExtra("yy");
        homeSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.showSoftInput(homeSearchEdit);
            }
        });
        // In keyword mode nothing loads until Enter is pressed. Every other mode makes the edit
        // unfocusable, shows the title bar and requests page 1 at once with the default
        // created_at/desc sort.
        if (searchType.equals("SEARCH")) {
            listTitle.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        } else {
            homeSearchEdit.setFocusable(false);
            listTitle.setVisibility(View.VISIBLE);
            title.setText(intent.getStringExtra("SEARCH_TITLE"));
            back.setVisibility(View.INVISIBLE);


            // SEARCHAPI wins over TYPE_ID. Any other type without a TYPE_ID sends no request, and
            // the list stays empty.
            if (searchType.equals("SEARCHAPI")) {
                SearchApi(this.sort_type, this.sort, 1, 1);
            } else if (typeId != -1) {
                SearchList(this.sort_type, this.sort, 1, 1, typeId);
            }
        }
        backTop.setOnClickListener(this);

        tag = HomeSearchActivity.this;
        zonghe.setOnClickListener(this);
        xiaoliang.setOnClickListener(this);
        price.setOnClickListener(this);
        back.setOnClickListener(this);
        rl_qiehuan.setOnClickListener(this);

        // Built here so onClick can always show or dismiss the popup without a null check.
        initZonghePopupwindow();

        initRecycleView();
    }

    private void initZonghePopupwindow() {
        // Width -1 is MATCH_PARENT, so the popup spans the full width, while its height wraps the
        // two choices.
        popupWindow = new PopupWindow(HomeSearchActivity.this);
        //设置宽度
        popupWindow.setWidth(-1);
        //设置高度
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
//设置view
        View view = LayoutInflater.from(HomeSearchActivity.this).inflate(R.layout
                .popup_home_search_zonghe, null);
        final TextView zonghePop = (TextView) view.findViewById(R.id.zonghe);
        final TextView xinpingPop = (TextView) view.findViewById(R.id.xinping);
        final View zonghe_sure = view.findViewById(R.id.zonghe_sure);
        final View xinping_sure = view.findViewById(R.id.xinping_sure);
        View sel_xinping = view.findViewById(R.id.sel_xinping);
        View sel_zonghe = view.findViewById(R.id.sel_zonghe);
        View bg = view.findViewById(R.id.bg);

        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(false);
//设置可以获得焦点
        popupWindow.setFocusable(true);
        // Closing the popup by any route puts back zonghe's xiala_lv arrow, replacing the
        // shangla_lv arrow set when it opened.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable xiala_lv = getResources().getDrawable(R.mipmap.xiala_lv);
                xiala_lv.setBounds(0, 0, xiala_lv.getMinimumWidth(), xiala_lv
                        .getMinimumHeight());
                zonghe.setCompoundDrawables(null, null, xiala_lv, null);
            }
        });

        // Tapping bg only closes the popup. The sort fields and the list stay as they were.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Highlights the created_at choice and requests page 1 with id 1 in the active mode. It
        // then stores the sort so later pages continue with it.
        sel_zonghe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zonghePop.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .homepage_tabbar_checked));
                zonghe_sure.setVisibility(View.VISIBLE);
                xinpingPop.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .normal_fontcolor));
                xinping_sure.setVisibility(View.GONE);
                popupWindow.dismiss();

                // In SEARCH mode an empty keyword makes Search show a toast and send nothing, but
                // ChangeParams below still stores the new sort.
                if (searchType.equals("SEARCH")) {
                    Search("created_at", "desc", 1, 1);
                } else if (searchType.equals("SEARCHAPI")) {
                    SearchApi("created_at", "desc", 1, 1);
                } else if (typeId != -1) {
                    SearchList("created_at", "desc", 1, 1, typeId);
                }

                ChangeParams("created_at", "desc");
            }
        });

        // Same flow as the other choice, with sort_type new_product, descending.
        sel_xinping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xinpingPop.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .homepage_tabbar_checked));
                xinping_sure.setVisibility(View.VISIBLE);
                zonghePop.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .normal_fontcolor));
                zonghe_sure.setVisibility(View.GONE);
                popupWindow.dismiss();

                if (searchType.equals("SEARCH")) {
                    Search("new_product", "desc", 1, 1);
                } else if (searchType.equals("SEARCHAPI")) {
                    SearchApi("new_product", "desc", 1, 1);
                } else if (typeId != -1) {
                    SearchList("new_product", "desc", 1, 1, typeId);
                }

                ChangeParams("new_product", "desc");
            }
        });
    }

    /**
     * Only records the sort used by later pages and sends nothing itself. Most callers pair it
     * with a page-1 request; the zonghe tab stores created_at/desc while only opening the popup.
     */
    private void ChangeParams(String sorttypeP, String sortP) {
        this.sort_type = sorttypeP;
        this.sort = sortP;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            // back_top closes the screen, the same as back.
            case R.id.back_top:
                finish();
                break;

            // Opening the popup sends no request. The list is fetched again only when a popup
            // choice is tapped.
            case R.id.zonghe:
                Drawable shangla_lv = getResources().getDrawable(R.mipmap.shangla_lv);
                shangla_lv.setBounds(0, 0, shangla_lv.getMinimumWidth(), shangla_lv
                        .getMinimumHeight());
                zonghe.setCompoundDrawables(null, null, shangla_lv, null);
                zonghe.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .homepage_tabbar_checked));
                popupWindow.showAsDropDown(big_top);
                xiaoliang.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .normal_fontcolor));
                price.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .normal_fontcolor));
                ChangeParams("created_at", "desc");
                break;

            // Sales tab: puts zonghe back to the plain xiala arrow, closes the popup and requests
            // page 1 sorted by salls, descending.
            case R.id.xiaoliang:
                Drawable zhonghe2 = getResources().getDrawable(R.mipmap.xiala);
                zhonghe2.setBounds(0, 0, zhonghe2.getMinimumWidth(), zhonghe2.getMinimumHeight());
                zonghe.setCompoundDrawables(null, null, zhonghe2, null);
                xiaoliang.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .homepage_tabbar_checked));
                popupWindow.dismiss();
                price.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .normal_fontcolor));
                zonghe.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .normal_fontcolor));

                if (searchType.equals("SEARCH")) {
                    Search("salls", "desc", 1, 1);
                } else if (searchType.equals("SEARCHAPI")) {
                    SearchApi("salls", "desc", 1, 1);
                } else if (typeId != -1) {
                    SearchList("salls", "desc", 1, 1, typeId);
                }

                ChangeParams("salls", "desc");
                break;

            case R.id.price:
                Drawable zhonghe = getResources().getDrawable(R.mipmap.xiala);
                zhonghe.setBounds(0, 0, zhonghe.getMinimumWidth(), zhonghe.getMinimumHeight());
                zonghe.setCompoundDrawables(null, null, zhonghe, null);

                // Trace: price_is_down starts false, so the first tap takes the else branch, shows
                // jiage_up, requests amount asc and sets the flag true; the second tap shows
                // jiage_down and requests amount desc.
                if (price_is_down) {
                    Drawable jiage_down = getResources().getDrawable(R.mipmap.jiage_down);
                    jiage_down.setBounds(0, 0, jiage_down.getMinimumWidth(), jiage_down
                            .getMinimumHeight());
                    price.setCompoundDrawables(null, null, jiage_down, null);
                    price_is_down = false;

                    if (searchType.equals("SEARCH")) {
                        Search("amount", "desc", 1, 1);
                    } else if (searchType.equals("SEARCHAPI")) {
                        SearchApi("amount", "desc", 1, 1);
                    } else if (typeId != -1) {
                        SearchList("amount", "desc", 1, 1, typeId);
                    }

                    ChangeParams("amount", "desc");
                } else {
                    Drawable jiage_up = getResources().getDrawable(R.mipmap.jiage_up);
                    jiage_up.setBounds(0, 0, jiage_up.getMinimumWidth(), jiage_up
                            .getMinimumHeight());
                    price.setCompoundDrawables(null, null, jiage_up, null);
                    price_is_down = true;

                    if (searchType.equals("SEARCH")) {
                        Search("amount", "asc", 1, 1);
                    } else if (searchType.equals("SEARCHAPI")) {
                        SearchApi("amount", "asc", 1, 1);
                    } else if (typeId != -1) {
                        SearchList("amount", "asc", 1, 1, typeId);
                    }

                    ChangeParams("amount", "asc");
                }

                price.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .homepage_tabbar_checked));
                xiaoliang.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .normal_fontcolor));
                zonghe.setTextColor(getResources().getColor(com.commomlibrary.R.color
                        .normal_fontcolor));
                popupWindow.dismiss();
                break;

            case R.id.rl_qiehuan:
                // Changing span count changes the item view type, so the range notify below makes
                // already bound rows inflate the other layout. Before the first page there is no
                // list yet, so it is built here and the first page comes in the chosen layout.
                if (manager == null) {
                    initAdapter();
                }
                if (manager.getSpanCount() == 1) {
                    manager.setSpanCount(2);
                    img_qiehuan.setImageResource(R.mipmap.qiehuan);
                } else {
                    manager.setSpanCount(1);
                    img_qiehuan.setImageResource(R.mipmap.qiehuan2);
                }

                simpleAdapter.notifyItemRangeChanged(0, simpleAdapter.getItemCount());

                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter fires for both key down and key up; isRepeatClickUtils is what keeps this to one
        // search. It always resets to created_at/desc and page 1, whatever sort is shown, and
        // saves that sort so later pages keep it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (!isRepeatClickUtils.isRepeatClickUtils()) {
                Search("created_at", "desc", 1, 1);
                ChangeParams("created_at", "desc");
            }

        }
        // Passing the event on lets the edit text and other keys behave as usual after the search
        // is started.
        return super.dispatchKeyEvent(event);
    }

    /**
     * The keyword is read at call time, so in SEARCH mode load-more pages use whatever the edit
     * holds now, not the text of the first search. A keyword of only spaces trims to empty, shows
     * a toast and sends nothing, so no progress dialog appears.
     */
    private void Search(String sort_type, String sort, int page, int id) {
        String keyword = homeSearchEdit.getText()
                                    .toString()
                                    .trim();

        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.keyword_search_isnull));
        } else {

            // id is not a form field. It is OkHttpUtils's request id, handed back to
            // MyStringCallback to pick the parser: 1 replaces the list, 2 appends. page is sent as
            // text, for example 3 becomes "3".
            OkHttpUtils
                    .post()
                    .url("https://api.store.example/goodList")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("sort_type", sort_type)
                    .addParams("sort", sort)
                    .addParams("search", keyword)
                    .id(id)
                    .addParams("page", "" + page)
                    .build()
                    .execute(new MyStringCallback
                    ());
        }
    }

    /**
     * Same request as Search, but without a keyword; the fixed xinpin value filters the list
     * instead.
     */
    private void SearchApi(String sort_type, String sort, int page, int id) {
        OkHttpUtils
                .post()
                .url("https://api.store.example/goodList")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("sort_type", sort_type)
                .addParams("sort", sort)
                .addParams("xinpin", "2")
                .id(id)
                .addParams("page", "" + page)
                .build()
                .execute(new MyStringCallback
                ());
    }

    /**
     * Filters by category: type_id is sent as text, for example 12 becomes "12".
     */
    private void SearchList(String sort_type, String sort, int page, int id, int type_id) {
        OkHttpUtils
                .post()
                .url("https://api.store.example/goodList")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("sort_type", sort_type)
                .addParams("sort", sort)
                .addParams("type_id", "" + type_id)
                .id(id)
                .addParams("page", "" + page)
                .build()
                .execute(new MyStringCallback
                ());
    }

    /**
     * A new instance goes with each request. onBefore and onAfter show and hide the progress
     * dialog around it through runOnUiThread, so they update the UI whichever thread calls them.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onBefore(Request request, int id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtils.Show(getResources().getString(R.string.http_start));
                }
            });
        }

        @Override
        public void onAfter(int id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtils.Cancel();
                }
            });
        }

        /**
         * Only reports the failure. datumList, msg and the page numbers keep their earlier values.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        /**
         * Ids other than 1 and 2 are ignored. Every request in this class is made with 1 or 2.
         */
        @Override
        public void onResponse(final String response, int id) {
            Logger.json(response);
            switch (id) {
                case 1:
                    Http_Search(response);
                    break;

                case 2:
                    Http_Loadmore(response);
                    break;
            }
        }

        /**
         * Parses on a new thread so JSON and Gson work stays off the thread that delivered the
         * response. A malformed body is only logged, and the list is unchanged.
         */
        private void Http_Loadmore(final String response) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        ParserALLJson4LoadMore(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e, "JSONException");
                    }
                }
            })
                  .start();
        }

        /**
         * Same as Http_Loadmore, but hands off to the page-1 parser, which replaces the list.
         */
        private void Http_Search(final String response) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        ParserALLJson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e, "JSONException");
                    }
                }
            })
                  .start();
        }

        /**
         * Only logs upload progress and affects nothing else.
         */
        @Override
        public void inProgress(float progress, long total, int id) {
            Logger.d("inProgress:" + progress);
        }
    }

    /**
     * The first successful page creates and attaches the adapter instead of notifying, so there is
     * no adapter or scroll listener until data has arrived or the list/grid toggle is tapped.
     */
    private void Notify_Adapter() {
        if (mHeaderAndFooterRecyclerViewAdapter != null) {
            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            // The new adapter reads datumList as just filled, so the first page appears without a
            // separate notify.
            initAdapter();
            return;
        }
    }

    /**
     * Page-1 handling: clears datumList, then fills it, on the UI thread where the adapter reads
     * it. An empty page empties the shown list too. The toast text depends on whether the "yy"
     * extra was given.
     */
    private void ParserALLJson(JSONObject json) throws JSONException {
        // A body without status throws JSONException, which Http_Search catches and logs.
        Integer status = json.getInt("status");
        if (status.intValue() == 200) {
            HomeSearch homeSearch = GsonUtils.parseJSON(json.toString(), HomeSearch.class);

            msg = homeSearch.getMsg();

            // These limit load-more. The scroll listener requests the next page only while
            // currentPage < lastPage; for example, current 2 and last 5 loads page 3.
            this.lastPage = msg.getLastPage();
            this.currentPage = msg.getCurrentPage();

            final List<Datum> data = msg.getData();

            if (data.size() != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datumList.clear();
                        datumList.addAll(data);
                        Notify_Adapter();
                    }
                });
            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datumList.clear();
                        Notify_Adapter();
                    }
                });
                if(TextUtils.isEmpty(yy)){
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.result_isnull));
                }else {
                    ToastUtils.showLongToastSafe("该分类商品已经售馨啦~");
                }

            }
        } else {
            // This local msg hides the field, so paging data is left alone. The server's text is
            // appended to the http_500 string, and the list keeps its contents.
            String msg = json.getString("msg");
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500) + msg);
        }
    }

    /**
     * Next-page handling. It appends to datumList instead of clearing it, and it also reads
     * perPage into REQUEST_COUNT.
     */
    private void ParserALLJson4LoadMore(JSONObject json) throws JSONException {
        Integer status = json.getInt("status");
        if (status.intValue() == 200) {
            HomeSearch homeSearch = GsonUtils.parseJSON(json.toString(), HomeSearch.class);

            msg = homeSearch.getMsg();

            this.lastPage = msg.getLastPage();
            this.currentPage = msg.getCurrentPage();
            final Integer perPage = msg.getPerPage();

            // A perPage of 0 keeps the previous REQUEST_COUNT (10 at start), so this path never
            // sets it to zero.
            if (perPage != 0) {
                REQUEST_COUNT = perPage;
            }

            final List<Datum> data = msg.getData();

            // An empty next page leaves the list alone and only shows the toast chosen by yy.
            if (data.size() != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datumList.addAll(data);
                        Notify_Adapter();
                    }
                });
            }else {
                if(TextUtils.isEmpty(yy)){
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.result_isnull));
                }else {
                    ToastUtils.showLongToastSafe("该分类商品已经售馨啦~");
                }

            }
        } else {
            String msg = json.getString("msg");
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500) + msg);
        }
    }

    /**
     * Requests msg's current page + 1 with id 2 under the stored sort; for example, current page 3
     * asks for page 4. It checks SEARCH first, then typeId, and in every other case falls back to
     * SearchApi.
     */
    private void LoadMoreData() {
        if (msg != null) {
            int page = msg.getCurrentPage()
                          .intValue() + 1;//每次加一页
            if (searchType.equals("SEARCH")) {
                Search(this.sort_type, this.sort, page, 2);
            } else if (typeId != -1) {
                SearchList(this.sort_type, this.sort, page, 2, typeId);
            } else {
                SearchApi(this.sort_type, this.sort, page, 2);
            }
        }
    }

    /**
     * Null until the first 200 response. The scroll listener compares these two values.
     */
    private Integer lastPage;
    private Integer currentPage;

    /**
     * Reads datumList and the shared GridLayoutManager. The view type is derived from the span
     * count on each call, so changing the span and notifying the range is how rows switch between
     * list and grid layouts.
     */
    public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {
        private static final int VIEW_TYPE_LIST = 0x00000001;
        private static final int VIEW_TYPE_GRID = 0x00000002;
        public static final int COLUMN_ONE = 1;
        public static final int COLUMN_TWO = 2;
        private GridLayoutManager layoutManager;

        public SimpleAdapter(@NonNull GridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = null;
            // Type 1 inflates item_homesearch for one column; any other type gets
            // item_homesearch2.
            if (viewType == VIEW_TYPE_LIST) {
                view = LayoutInflater.from(parent.getContext())
                                     .inflate(R.layout.item_homesearch, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                                     .inflate(R.layout.item_homesearch2, parent, false);
            }

            SimpleViewHolder holder = new SimpleViewHolder(view, viewType);

            return holder;
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, final int position) {
            holder.tv_title.setText(datumList.get(position)
                                             .getName());
            holder.tv_price.setText(datumList.get(position)
                                             .getAmount());
            holder.tv_des.setText(datumList.get(position)
                                           .getDescribe());

            // TextUtils.isEmpty is true for null or "", so a product without a thumbnail shows
            // default_pic instead of starting an image load.
            if (!TextUtils.isEmpty(datumList.get(position)
                                            .getThumbnail())) {
                UILUtils.displayImage("http://media.store.example/" + datumList.get(position)
                                                                                  .getThumbnail
                        (), holder.img_pic);
            } else {
                holder.img_pic.setImageResource(R.mipmap.default_pic);
            }

            //在Item中的控件的点击事件
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the bound position. Detail opens only while a network
                    // is connected; otherwise a long toast is shown.
                    if (NetworkUtils.isConnected()) {
                        Integer ids = datumList.get(position)
                                               .getIds();
                        jump2DetailActivity(ids);
                    } else {
                        Toast.makeText(tag, getResources().getString(R.string.http_failed),
                                Toast
                                        .LENGTH_LONG)
                             .show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return datumList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Span 1 gives VIEW_TYPE_LIST and span 2 gives VIEW_TYPE_GRID. Any other span count
            // throws, so setSpanCount must stay 1 or 2.
            int column = layoutManager.getSpanCount();
            int viewType;
            switch (column) {
                case COLUMN_ONE: {
                    viewType = VIEW_TYPE_LIST;
                    break;
                }
                case COLUMN_TWO: {
                    viewType = VIEW_TYPE_GRID;
                    break;
                }
                default:
                    throw new RuntimeException("wtf?");
            }
            return viewType;
        }

        /**
         * Both item layouts must provide title, icon, price, des and a RelativeLayout container,
         * because the same ids are looked up whatever the viewType. viewType itself is not stored.
         */
        class SimpleViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            ImageView img_pic;
            TextView tv_price;
            TextView tv_des;
            RelativeLayout rl_item;

            public SimpleViewHolder(View view, int viewType) {
                super(view);

                tv_title = (TextView) view.findViewById(R.id.title);
                img_pic = (ImageView) view.findViewById(R.id.icon);
                tv_price = (TextView) view.findViewById(R.id.price);
                tv_des = (TextView) view.findViewById(R.id.des);
                rl_item = (RelativeLayout) view.findViewById(R.id.container);
            }
        }
    }

    //1.如果是RecycleView，必须内部设置Scroll监听
    private EndlessRecyclerOnScrollListener mOnScrollListener = new
            EndlessRecyclerOnScrollListener() {
                // Attached in initAdapter, so no load-more fires before the list exists. While
                // connected and currentPage < lastPage, the footer shows Loading and the next page
                // is requested; otherwise it shows TheEnd. Offline, the footer shows NetWorkError
                // with mFooterClick as the retry action.
                @Override
                public void onLoadNextPage(View view) {
                    super.onLoadNextPage(view);
                    if (NetworkUtils.isConnected()) {
                        if (currentPage < lastPage) {
                            // loading more
                            RecyclerViewStateUtils.setFooterViewState(tag, rv, REQUEST_COUNT,
                                    LoadingFooter.State.Loading, null);
                            LoadMoreData();
                        } else {
                            //the end
                            RecyclerViewStateUtils.setFooterViewState(tag, rv, REQUEST_COUNT,
                                    LoadingFooter.State.TheEnd, null);
                        }
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(tag, rv,
                                REQUEST_COUNT, LoadingFooter.State.NetWorkError, mFooterClick);
                    }
                }
            };
    /**
     * Page size handed to the footer helper. It starts at 10 and is replaced by each nonzero
     * perPage from a next-page response.
     */
    public int REQUEST_COUNT = 10;

    /**
     * Retry after a network error: sets the footer to Loading and asks for the next page again,
     * without checking connectivity or lastPage first.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(tag, rv, REQUEST_COUNT, LoadingFooter
                    .State
                    .Loading, null);
            LoadMoreData();
        }
    };
}
