/*
 * Drives a home screen: a two-column RecyclerView whose single header view holds a rotating
 * banner, a headline ticker, a grid of shortcut entries and a list of product modules in three
 * layouts, followed by recommended products that load page by page. All data comes from one
 * endpoint under three request ids: 1 for the first load, 2 for pull-to-refresh and 3 for the next
 * page. MyStringCallback routes each reply by that id. ParserALLJson parses full replies off the
 * UI thread, posts the new lists to the UI thread and calls UIThreadUpdateUI; the first call
 * builds the adapters and header, and later calls rebuild the header sections. intro keeps the
 * paging state of the last reply, which the scroll listener and LoadMoreData read to choose the
 * next page, and a cached copy of the last good reply fills the screen before the network answers.
 */
package com.lorletro.steel.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.lorletro.steel.activity.DetailActivity;
import com.lorletro.steel.activity.HomeSearchActivity;
import com.lorletro.steel.activity.MessageActivity;
import com.lorletro.steel.activity.OrdersActivity;
import com.lorletro.steel.activity.PointexchangdeActivity;
import com.lorletro.steel.activity.ScoreActivity;
import com.lorletro.steel.activity.ScoreShopActivity;
import com.lorletro.steel.activity.WebViewActivity;
import com.lorletro.steel.model.homefragmentmodel.Apimodular;
import com.lorletro.steel.model.homefragmentmodel.Article;
import com.lorletro.steel.model.homefragmentmodel.Datum;
import com.lorletro.steel.model.homefragmentmodel.HomeModel;
import com.lorletro.steel.model.homefragmentmodel.Intro;
import com.lorletro.steel.model.homefragmentmodel.Modular;
import com.lorletro.steel.model.homefragmentmodel.TopBanner;
import com.lorletro.steel.utils.ACache;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.UILUtils;
import com.lorletro.steel.widget.GridView4ScrollView;
import com.lorletro.steel.widget.HeadLineView;
import com.lorletro.steel.widget.ListView4ScrollView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zxing.activity.MipcaActivityCapture;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import recyclerview.EndlessRecyclerOnScrollListener;
import recyclerview.HeaderAndFooterRecyclerViewAdapter;
import recyclerview.HeaderSpanSizeLookup;
import recyclerview.RecyclerViewStateUtils;
import recyclerview.RecyclerViewUtils;
import recyclerview.weight.LoadingFooter;

/**
 * 首页
 */
public class Homefragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated once and kept; later onCreateView calls hand back this same view, so the
     * UI setup and data load run only on the first call.
     */
    private View view;
    /**
     * Context captured when the view is first built and used for intents, toasts and cache access
     * from callbacks and worker threads.
     */
    private Context tag;
    private View home_search_layout;
    private RecyclerView rv_home;
    private View titlelayout;
    private Banner banner;
    private GridView4ScrollView rv_api;
    /**
     * Adapter of the shortcut grid; initApiModule creates a new one each time the header is
     * rebuilt, bound to the current list_apimodular.
     */
    private CommonAdapter<Apimodular> ApimodularAdapter;
    /**
     * This list and the apimodular, headline and module lists below are replaced by reference on
     * every full reply, so their views must be rebound afterwards, which UIThreadUpdateUI does.
     */
    private List<TopBanner> list_topbanner = new ArrayList<>();
    private List<Apimodular> list_apimodular = new ArrayList<>();
    private List<Article> list_headline = new ArrayList<>();
    private List<Modular> list_chanpin = new ArrayList<>();
    private CommonAdapter<Modular> chanpinCommonAdapter;
    /**
     * Inflated ticker rows built from list_headline by setView and handed to the HeadLineView.
     */
    private List<View> list_headline_views = new ArrayList<>();
    /**
     * Recommended products shown in the grid below the header; mAdapter keeps this exact list
     * object, so it is only cleared and appended to, never reassigned.
     */
    private List<Datum> list_recom_products = new ArrayList<>();
    private HeadLineView headline;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Adapter for the recommended products; it is wrapped by mHeaderAndFooterRecyclerViewAdapter,
     * which is what the RecyclerView actually holds.
     */
    private com.zhy.adapter.recyclerview.CommonAdapter<Datum> mAdapter;
    /**
     * Header view inflated once in initHeaderAndFooter and reused when the sections inside it are
     * rebuilt.
     */
    private View header;
    private PtrClassicFrameLayout ptr_layout;
    /**
     * Stays null until the first full reply is applied; UIThreadUpdateUI uses that null to tell a
     * first build from a rebuild.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * Inflater from onCreateView, kept because the header is inflated later, once data has
     * arrived.
     */
    private LayoutInflater inflater;
    /**
     * Paging block of the most recent reply; it is null until a reply or the cache has been
     * parsed, and both the scroll listener and LoadMoreData do nothing for paging while it is
     * null.
     */
    private Intro intro;
    private MutilChanPinAdapter mutilChanPinAdapter;
    /**
     * Running sum of the vertical scroll deltas, used as the list's offset for the title bar fade.
     */
    private int Scroll_Y;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Only the first call builds the view; a returning fragment reuses it with its loaded data
        // and does not request again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_homefragment, container, false);
            tag = getContext();
            initUI();
            initData();
        }
        return view;
    }

    private void initUI() {
        // rv_home is looked up first because the pull handler and the title bar fade both use it.
        initRecycleView();
        initPtrLayout();
        initTitlebar();
    }

    private void initPtrLayout() {
        ptr_layout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_layout);
        ptr_layout.setLastUpdateTimeRelateObject(getActivity());
        ptr_layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks rv_home rather than the content view passed in, so a pull starts only
                // when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, rv_home, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Offline, the refresh is ended at once so the pulled header does not stay in its
                // refreshing state.
                if (NetworkUtils.isConnected()) {
                    RefreshData();
                } else {
                    ptr_layout.refreshComplete();
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
                }
            }
        });
        // Resistance 1.7 makes the header move slower than the finger; a refresh triggers once it
        // is pulled 1.2 header heights.
        ptr_layout.setResistance(1.7f);
        ptr_layout.setRatioOfHeaderHeightToRefresh(1.2f);
        // Close durations are in milliseconds: 200 for the content and 1000 for the header after a
        // refresh.
        ptr_layout.setDurationToClose(200);
        ptr_layout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts when the finger is released past the
        // trigger point, not while still pulling.
        ptr_layout.setPullToRefresh(false);
        ptr_layout.setKeepHeaderWhenRefresh(true);
    }

    private void initTitlebar() {
        titlelayout = view.findViewById(R.id.titlelayout);

        home_search_layout = view.findViewById(R.id.home_search_layout);
        // Starting alpha of 100 out of 255 for the search box background; ChangeTitleBarAlpha
        // overrides it once the list scrolls.
        home_search_layout.getBackground().setAlpha(100);
        ImageView mhome_message = (ImageView) view.findViewById(R.id.home_message);
        ImageView mhome_saoyisao = (ImageView) view.findViewById(R.id.home_saoyisao);
        // Same view as home_search_layout, looked up again so all three title bar controls report
        // to onClick.
        View mhome_search_layout = view.findViewById(R.id.home_search_layout);
        mhome_message.setOnClickListener(this);
        mhome_saoyisao.setOnClickListener(this);
        mhome_search_layout.setOnClickListener(this);
    }


    private void initRecycleView() {
        rv_home = (RecyclerView) view.findViewById(R.id.rv_home);
        // Temporary manager for the empty list; initAdapter replaces it with one that has a span
        // size lookup.
        GridLayoutManager manager = new GridLayoutManager(getContext
                (), 2);
        rv_home.setLayoutManager(manager);
        rv_home.setHasFixedSize(true);
    }

    /**
     * dy is the accumulated scroll offset, not one delta. Alpha climbs linearly from 20 to 200
     * across one title bar height: with a height of 100, an offset of 50 gives 50/100*200 = 100,
     * an offset of 5 gives 10 and is raised to 20, and any offset of 100 or more gives 200.
     */
    private void ChangeTitleBarAlpha(int dy) {
        // The color is set again on each call, which puts a fresh background in place before its
        // alpha is changed.
        titlelayout.setBackgroundColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked));
        int height = titlelayout.getHeight();
        // A negative offset, as after pulling down past the top, makes both backgrounds fully
        // clear.
        if (dy < 0) {
            titlelayout.getBackground().setAlpha(0);
            home_search_layout.getBackground().setAlpha(0);
        } else if (dy < height) {
            int progress = (int) (new Float(dy) / new Float(height) * 200);
            if (progress < 20) {
                titlelayout.getBackground().setAlpha(20);
                home_search_layout.getBackground().setAlpha(20);
            } else {
                titlelayout.getBackground().setAlpha(progress);
                home_search_layout.getBackground().setAlpha(progress);
            }
        } else {
            titlelayout.getBackground().setAlpha(200);
            home_search_layout.getBackground().setAlpha(200);
        }
    }


    private void initAdapter() {
        // The header must be inflated and filled before it is attached to the list below.
        initHeaderAndFooter();
        initRecomAdapter();
        // The wrapper takes mAdapter, so it shows whatever list_recom_products holds.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        rv_home.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        // The span size lookup reads the adapter back from rv_home, so the adapter has to be set
        // before this manager is built; it is given the wrapper and the span count of 2.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) rv_home.getAdapter(), manager.getSpanCount()));
        rv_home.setLayoutManager(manager);
        // Attaches the header to the wrapping adapter, which needs setAdapter to have run first.
        RecyclerViewUtils.setHeaderView(rv_home, header);
        // Added only here, and initAdapter runs only while the wrapper is null, so the listener is
        // registered once.
        rv_home.addOnScrollListener(mOnScrollListener);
    }


    private void initRecomAdapter() {
        mAdapter = new com.zhy.adapter.recyclerview.CommonAdapter<Datum>
                (getContext(), R.layout.item_home_recom_product, list_recom_products) {
            @Override
            protected void convert(ViewHolder holder, Datum datum, int
                    position) {
                // Scales the recycled row to the screen before it is filled.
                AutoUtils.autoSize(holder.getConvertView());
                holder.setText(R.id.price, datum.getAmount());
                holder.setText(R.id.title, "" + datum.getName());
                // bannerPic holds one or more image paths joined by semicolons; only the first is
                // shown, so "a.jpg;b.jpg" shows a.jpg joined to the image host prefix.
                if (!datum.getBannerPic().isEmpty()) {
                    String[] split = datum.getBannerPic().split(";");
                    List<String> strings = Arrays.asList(split);
                    UILUtils.displayImage("http://store.example/" + strings.get(0), (ImageView) holder
                            .getView(R.id.pic));
                } else {
                    holder.setImageResource(R.id.icon, R.mipmap.home_product);
                }
            }
        };
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder
                    holder, int position) {
                if (NetworkUtils.isConnected()) {
                    // The reported position counts the single header row, so one is subtracted:
                    // position 1 opens list_recom_products index 0.
                    jump2DetailActivity(position - 1);
                } else {
                    Toast.makeText(getContext(), getResources().getString(R
                                    .string.http_failed),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder
                    holder, int position) {
                return false;
            }
        });
    }

    /**
     * 跳转到商品详情页
     *
     * @param position
     */
    private void jump2DetailActivity(int position) {
        // Opens the product detail page with the recommended product's id under "good_id", the
        // same key the module rows use.
        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("good_id", list_recom_products.get(position)
                .getId());
        startActivity(intent);
    }

    /**
     * Used by the two- and four-slot module rows, which carry goods ids directly rather than list
     * positions.
     */
    private void jump2DetailActivity4Chanpin(int id) {
        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("good_id", id);
        startActivity(intent);
    }

    private void initHeaderAndFooter() {
        // Inflated without a parent because the header is attached later through
        // RecyclerViewUtils.
        header = inflater.inflate(R.layout.home_header, null);
        if (header != null) {
            // Each section reads its list field at this moment, so the header shows whatever data
            // was applied just before.
            initBanner(header);
            initHeadline(header);
            initApiModule(header);
            initChanpin(header);
        }
    }

    private void initBanner(View header) {
        // The banner field is looked up only when there is a header; otherwise the banner from an
        // earlier build is kept.
        if (list_topbanner != null && header != null) {
            banner = (Banner) header.findViewById(R.id.banner);
        }
        if (banner != null) {
            banner.setImageLoader(new MyImageLoader());
            // The banner receives TopBanner objects rather than URLs; MyImageLoader casts each one
            // back to read its image path.
            banner.setImages(list_topbanner);
            banner.isAutoPlay(true);
            // Pages change every 4000 milliseconds; start() applies the settings made above and is
            // run again on each rebuild.
            banner.setDelayTime(4000);
            banner.setIndicatorGravity(BannerConfig.CENTER);
            banner.start();
            banner.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {
                    if (NetworkUtils.isConnected()) {
                        // The code treats the reported position as one-based, so position 1 opens
                        // the link of the first TopBanner.
                        String link = list_topbanner.get(position - 1).getLink();
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("WEBVIEW_URL", link);
                        startActivity(intent);
                    } else {
                        ToastUtils.showLongToastSafe(getResources().getString
                                (R.string.http_failed));
                    }
                }
            });
        }
    }

    private void initChanpin(View header) {
        ListView4ScrollView rv_product = (ListView4ScrollView) header.findViewById(R.id
                .rv_product);
        // The nested list does not take focus, so focus stays with the outer RecyclerView.
        rv_product.setFocusable(false);
        // A new adapter is built on each call because it holds the list reference it was given,
        // and list_chanpin is replaced on each reply.
        mutilChanPinAdapter = new MutilChanPinAdapter(getContext(), list_chanpin);
        rv_product.setAdapter(mutilChanPinAdapter);
    }

    private void Jump2HomeSearchActivity(String title, Integer id) {
        // Opens a category search; "SEARCHLIST" marks it as a listing by goods type, unlike the
        // plain "SEARCH" from the title bar.
        Intent intent = new Intent(getContext(), HomeSearchActivity.class);
        intent.putExtra("SEARCH_TYPE", "SEARCHLIST");
        intent.putExtra("SEARCH_TITLE", title);
        intent.putExtra("TYPE_ID", id);
        startActivity(intent);
    }

    /**
     * Binds the five slots L1 to L5 of a five-slot module to list indices 0 to 4. The list is read
     * at click time, so a slot past the end of the data does nothing; with three entries, only L1
     * to L3 respond.
     */
    private void initOnClick(MutilChanPinAdapter.ViewHolderType_5 holder, final int position) {
        holder.setOnClickListener(R.id.L1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 0) {
                    // A slot opens a search by that entry's title and goods type id, not a product
                    // page.
                    Jump2HomeSearchActivity(list.get(0).getTitle(), list.get(0).getGoodsTypeId());
                }
            }
        });
        holder.setOnClickListener(R.id.L2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 1) {
                    Jump2HomeSearchActivity(list.get(1).getTitle(), list.get(1).getGoodsTypeId());
                }
            }
        });
        holder.setOnClickListener(R.id.L3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 2) {
                    Jump2HomeSearchActivity(list.get(2).getTitle(), list.get(2).getGoodsTypeId());
                }
            }
        });
        holder.setOnClickListener(R.id.L4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 3) {
                    Jump2HomeSearchActivity(list.get(3).getTitle(), list.get(3).getGoodsTypeId());
                }
            }
        });
        holder.setOnClickListener(R.id.L5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 4) {
                    Jump2HomeSearchActivity(list.get(4).getTitle(), list.get(4).getGoodsTypeId());
                }
            }
        });
    }

    /**
     * Two-slot modules: pic_pro1 and pic_pro2 open the detail page for goods at indices 0 and 1,
     * if present.
     */
    private void initOnClick4type2(MutilChanPinAdapter.ViewHolderType_2 holder, final int position) {
        holder.setOnClickListener(R.id.pic_pro1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 0) {
                    Integer goods_id = list.get(0).getGoods_id();
                    jump2DetailActivity4Chanpin(goods_id);

                }
            }
        });
        holder.setOnClickListener(R.id.pic_pro2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 1) {
                    Integer goods_id = list.get(1).getGoods_id();
                    jump2DetailActivity4Chanpin(goods_id);
                }
            }
        });

    }


    /**
     * Four-slot modules: L1 to L4 open the detail page for goods at indices 0 to 3, skipping slots
     * beyond the data.
     */
    private void initOnClick4type4(MutilChanPinAdapter.ViewHolderType_4 holder, final int position) {
        holder.setOnClickListener(R.id.L1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 0) {
                    Integer goods_id = list.get(0).getGoods_id();
                    jump2DetailActivity4Chanpin(goods_id);
                }
            }
        });
        holder.setOnClickListener(R.id.L2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 1) {
                    Integer goods_id = list.get(1).getGoods_id();
                    jump2DetailActivity4Chanpin(goods_id);
                }
                          }
        });
        holder.setOnClickListener(R.id.L3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 2) {
                    Integer goods_id = list.get(2).getGoods_id();
                    jump2DetailActivity4Chanpin(goods_id);
                }
            }
        });
        holder.setOnClickListener(R.id.L4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.lorletro.steel.model.homefragmentmodel.List> list = list_chanpin.get(position).getList();
                if (list.size() > 3) {
                    Integer goods_id = list.get(3).getGoods_id();
                    jump2DetailActivity4Chanpin(goods_id);
                }

            }
        });
    }

    /**
     * Fills up to five description fields; because every row is freshly inflated, fields with no
     * matching goods keep their layout defaults.
     */
    private void initProDescribe(MutilChanPinAdapter.ViewHolderType_5 viewHolder, List<com.lorletro.steel.model.homefragmentmodel.List> good) {
        if (good.size() > 0) {
            viewHolder.setText(R.id.pro_describe_1, good.get(0).getDesc());
        }
        if (good.size() > 1) {
            viewHolder.setText(R.id.pro_describe_2, good.get(1).getDesc());
        }
        if (good.size() > 2) {
            viewHolder.setText(R.id.pro_describe_3, good.get(2).getDesc());
        }
        if (good.size() > 3) {
            viewHolder.setText(R.id.pro_describe_4, good.get(3).getDesc());
        }
        if (good.size() > 4) {
            viewHolder.setText(R.id.pro_describe_5, good.get(4).getDesc());
        }
    }

    /**
     * Each slot image is the relative image path joined to the fixed image host prefix; slots past
     * the data are left untouched.
     */
    private void initProPic(MutilChanPinAdapter.ViewHolderType_5 viewHolder, List<com.lorletro.steel.model.homefragmentmodel.List> good) {
        if (good.size() > 0) {
            UILUtils.displayImage("http://store.example/" + good.get(0).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro1));
        }
        if (good.size() > 1) {
            UILUtils.displayImage("http://store.example/" + good.get(1).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro2));
        }
        if (good.size() > 2) {
            UILUtils.displayImage("http://store.example/" + good.get(2).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro3));
        }
        if (good.size() > 3) {
            UILUtils.displayImage("http://store.example/" + good.get(3).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro4));
        }
        if (good.size() > 4) {
            UILUtils.displayImage("http://store.example/" + good.get(4).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro5));
        }

    }

    /**
     * Same as initProPic, but for the two picture slots of a two-slot module.
     */
    private void initProPic4type2(MutilChanPinAdapter.ViewHolderType_2 viewHolder, List<com.lorletro.steel.model.homefragmentmodel.List> good) {
        if (good.size() > 0) {
            UILUtils.displayImage("http://store.example/" + good.get(0).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro1));
        }
        if (good.size() > 1) {
            UILUtils.displayImage("http://store.example/" + good.get(1).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro2));
        }
    }

    /**
     * Same as initProPic, but for the four picture slots of a four-slot module.
     */
    private void initProPic4type4(MutilChanPinAdapter.ViewHolderType_4 viewHolder, List<com.lorletro.steel.model.homefragmentmodel.List> good) {
        if (good.size() > 0) {
            UILUtils.displayImage("http://store.example/" + good.get(0).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro1));
        }
        if (good.size() > 1) {
            UILUtils.displayImage("http://store.example/" + good.get(1).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro2));
        }
        if (good.size() > 2) {
            UILUtils.displayImage("http://store.example/" + good.get(2).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro3));
        }
        if (good.size() > 3) {
            UILUtils.displayImage("http://store.example/" + good.get(3).getImg(),
                    (ImageView) viewHolder.getView(R.id.pic_pro4));
        }
    }

    /**
     * Fills up to five title fields from the goods list in slot order, matching the click slots
     * bound by initOnClick.
     */
    private void initProTitle(MutilChanPinAdapter.ViewHolderType_5 viewHolder, List<com.lorletro.steel.model.homefragmentmodel.List> good) {
        if (good.size() > 0) {
            viewHolder.setText(R.id.pro_title_1, good.get(0).getTitle());
        }
        if (good.size() > 1) {
            viewHolder.setText(R.id.pro_title_2, good.get(1).getTitle());
        }
        if (good.size() > 2) {
            viewHolder.setText(R.id.pro_title_3, good.get(2).getTitle());
        }
        if (good.size() > 3) {
            viewHolder.setText(R.id.pro_title_4, good.get(3).getTitle());
        }
        if (good.size() > 4) {
            viewHolder.setText(R.id.pro_title_5, good.get(4).getTitle());
        }

    }


    /**
     * api模块
     *
     * @param header
     */
    private void initApiModule(View header) {
        // The grid does not take focus, so focus stays with the outer list, as with the module
        // list.
        rv_api = (GridView4ScrollView) header.findViewById(R.id.rv_api);
        rv_api.setFocusable(false);
        ApimodularAdapter = new CommonAdapter<Apimodular>(getContext(), R.layout
                .item_home_apimodule, list_apimodular) {
            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, Apimodular api, int position) {
                holder.setText(R.id.title, "" + api.getName());
                // An empty or null thumb path falls back to the bundled product image.
                if (!TextUtils.isEmpty(api.getThumb())) {
                    UILUtils.displayImage("http://store.example/" + api.getThumb(), (ImageView) holder
                            .getView(R.id.pic));
                } else {
                    holder.setImageResource(R.id.pic, R.mipmap.home_product);
                }
            }
        };
        rv_api.setAdapter(ApimodularAdapter);
        rv_api.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                if (NetworkUtils.isConnected()) {
                    // Entries are told apart by their position, not their data: 0 opens an
                    // API-type search titled with the entry's name, 1 orders, 2 the score page and
                    // 3 the score shop. Any further position does nothing.
                    switch (position) {
                        case 0:
                            String name = list_apimodular.get(position).getName();
                            Intent intent1 = new Intent(tag, HomeSearchActivity.class);
                            intent1.putExtra("SEARCH_TITLE", name);
                            intent1.putExtra("SEARCH_TYPE", "SEARCHAPI");
                            startActivity(intent1);
                            break;
                        case 1:
                            Intent intent = new Intent(tag, OrdersActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            Intent intent2 = new Intent(tag, ScoreActivity.class);
                            startActivity(intent2);
                            break;
                        case 3:
                            Intent intent3 = new Intent(tag, ScoreShopActivity.class);
                            // The stored dealer selection is passed only when it is not empty, so
                            // the shop can open without one.
                            String dealerSelect = PreferenceUtils.readDealerSelect(getContext());
                            if (!TextUtils.isEmpty(dealerSelect)) {
                                intent3.putExtra("dealer_id", dealerSelect);
                            }
                            startActivity(intent3);
                            break;
                    }
                } else {
                    Toast.makeText(tag, getResources().getString(R.string.http_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Rebuilds the ticker rows from the current list_headline and hands them to the HeadLineView,
     * when it is present in the header.
     */
    private void initHeadline(View header) {
        if (header != null) {
            headline = (HeadLineView) header.findViewById(R.id.headline);
        }
        if (list_headline_views != null) {
            setView();
            if (headline != null) {
                headline.setViews(list_headline_views);
            }
        }
    }

    private void setView() {
        // Cleared first, so each rebuild holds exactly one row per article and not the rows of
        // earlier builds.
        list_headline_views.clear();
        for (int i = 0; i < list_headline.size(); i++) {
            LinearLayout moreView = (LinearLayout) LayoutInflater.from(tag).inflate(
                    R.layout.home_head_line_item, null); // 布局转view
            TextView view = (TextView) moreView.findViewById(R.id.tv1);
            TextView view1 = (TextView) moreView.findViewById(R.id.tv2);
            // Copy of the loop index for the click listener, which needs a final value.
            final int finalI = i;
            moreView.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isConnected()) {
                        // The article is looked up when clicked, so the index refers to whatever
                        // list_headline holds by then.
                        Integer id = list_headline.get(finalI).getId();
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("WEBVIEW_URL",
                                "https://storeapi.example/information.html?access_key=access_key&id=" + id);
                        startActivity(intent);
                    } else {
                        ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
                    }
                }
            });
            // The second half of each row has an empty listener and is hidden below, so only the
            // first text is shown and clickable.
            moreView.findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Only the title is shown; tv2 is looked up but not filled.
            view.setText(list_headline.get(i).getTitle().toString());
            moreView.findViewById(R.id.rl2).setVisibility(View.GONE);
            list_headline_views.add(moreView);
        }
    }


    private void initData() {
        // Reading the cache and parsing it run off the UI thread; ParserALLJson posts the results
        // back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares a Looper for this worker thread, so calls on it that require one do not
                // throw.
                Looper.prepare();
                //先从缓存中取出首页数据
                JSONObject asJSONObject = ACache.get(tag).getAsJSONObject
                        ("HOMEFRAGMENT_JSONOBJECT");
                // The cached reply is applied first so the screen fills before the network
                // answers, and a bad cached entry is only logged.
                if (asJSONObject != null) {
                    try {
                        ParserALLJson(asJSONObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The network request is made even after a cache hit, so the cached screen is
                // replaced by fresh data when it arrives.
                if (NetworkUtils.isConnected()) {
                    getAllData();
                } else {
                    // The toast is posted to the UI thread through the fragment's view because this
                    // code runs on the worker thread; once the fragment is detached it is dropped.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                ToastUtils.showLongToast(getResources().getString(R
                                        .string.http_failed));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Callers run this on the UI thread. The first call builds adapters, and later calls rebuild
     * the ticker, banner, grid and modules and notify the list.
     */
    private void UIThreadUpdateUI() {
        // The first applied reply builds the adapters and header from the lists just set. Callers
        // are already on the UI thread, so runOnUiThread in the other branch runs the rebuild at
        // once.
        if (mHeaderAndFooterRecyclerViewAdapter == null) {
            initAdapter();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initHeadline(header);
                    initBanner(header);
                    initApiModule(header);
                    initChanpin(header);
                    // Notifying the wrapper redraws the header and the recommended products
                    // together.
                    mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void getAllData() {
        // Id 1 routes the reply to Http_First and shows the progress dialog for the length of the
        // request; the call is asynchronous, so it can be made from the worker thread.
        OkHttpUtils.post()
                .url("https://storeapi.example/index")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(tag))
                .id(1)
                .build()
                .execute(new MyStringCallback());
    }

    private void RefreshData() {
        // Same request as getAllData but with id 2, which hides the title bar while it runs and
        // ends the pull header when it completes.
        OkHttpUtils.post()
                .url("https://storeapi.example/index")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                .id(2)
                .build()
                .execute(new MyStringCallback());
    }

    private void LoadMoreData() {
        // Without intro no page number is known, so nothing is requested.
        if (intro != null) {
            // Asks for the page after the last one received: a current page of 2 sends page "3".
            // intro is replaced when that page arrives, which moves the next request on.
            Integer page = intro.getCurrentPage() + 1;
            OkHttpUtils.post()
                    .url("https://storeapi.example/index")
                    .addParams("page", "" + page)
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                    .id(3)
                    .build()
                    .execute(new MyStringCallback());
        }
    }

    private void ParserALLJson(JSONObject json) throws JSONException {
        // Only status 200 is applied; any other status shows the reply's msg after the server
        // error text, and the screen stays as it was.
        Integer status = json.getInt("status");
        if (status == 200) {
            // The whole reply is parsed into one HomeModel, from which the banner, shortcut,
            // headline, module and product lists are taken.
            final HomeModel homemodel = GsonUtils.parseJSON(json.toString(), HomeModel.class);
            intro = homemodel.getIntro();
            int perPage = intro.getPerPage();
            // A perPage of 0 keeps the previous REQUEST_COUNT, which starts at 4.
            if (perPage != 0) {
                REQUEST_COUNT = perPage;
            }
            final List<Datum> data = intro.getData();
            // The lists are changed on the UI thread, where the views and clicks read them; a
            // detached fragment drops the post. list_recom_products is cleared and refilled in
            // place, not replaced. mAdapter holds this exact list object. The other lists are
            // replaced by reference and are passed to their views again when they are rebuilt.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    list_recom_products.clear();
                    list_topbanner = homemodel.getTopBanner();
                    list_apimodular = homemodel.getApimodular();
                    list_headline = homemodel.getArticle();
                    list_chanpin = homemodel.getModular();
                    list_recom_products.addAll(data);
                    UIThreadUpdateUI();
                }
            });
            // Only replies with status 200 reach the cache, and each one replaces the previous
            // entry, so the next start shows the latest good data.
            ACache.get(tag)
                    .put("HOMEFRAGMENT_JSONOBJECT", json);
        } else {
            String msg = json.getString("msg");
            ToastUtils.showLongToastSafe(tag.getResources()
                    .getString(R.string.http_500) + msg);
        }
    }

    /**
     * Converts each banner item, which is a TopBanner, into an image load from the host prefix
     * plus its image path.
     */
    public class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            TopBanner bannerdata = (TopBanner) path;
            UILUtils.displayImage("http://store.example/" + bannerdata.getImgUrl(), imageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 32 is the request code openZing uses to start the scanner; other results are ignored
            // here.
            case 32:
                scanResult(resultCode, data);
                break;
        }
    }

    private void scanResult(int resultCode, Intent data) {
        // A cancelled scan or a result without data does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // Only the text after the last slash is passed on: "a/b/XYZ" sends "XYZ", and
                    // text without a slash is sent whole. A missing result throws and is caught
                    // below.
                    String[] split = scanResult.split("/");
                    Intent intent = new Intent(getContext(), PointexchangdeActivity.class);
                    intent.putExtra("QRCODE", split[split.length - 1]);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_search_layout:
                Intent intent = new Intent(getContext(), HomeSearchActivity.class);
                intent.putExtra("SEARCH_TYPE", "SEARCH");
                startActivity(intent);
                break;
            case R.id.home_saoyisao:
                // Asks for the camera with request code 100; the answer returns through
                // onRequestPermissionsResult to listener, which opens the scanner.
                AndPermission.with(this)
                        .requestCode(100)
                        .permission(Manifest.permission.CAMERA)
                        .send();
                break;
            case R.id.home_message:
                Intent intent1 = new Intent(getContext(), MessageActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Handles the camera permission answer; only request code 100 opens the scanner.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 100) {
                openZing();
            }
        }

        // Starts the scanner for a result with request code 32, which onActivityResult sends to
        // scanResult.
        private void openZing() {
            Intent intent = new Intent();
            intent.setClass(getContext(), MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent,
                    32);
        }

        // Only permissions marked as always denied lead to the settings dialog; a plain denial is
        // ignored.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                // 用默认的提示语。
                AndPermission.defaultSettingDialog(getActivity(), 100).show();
            }
        }
    };

    /**
     * Forwards the system result to AndPermission, which calls listener's onSucceed or onFailed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        /**
         * 此步是分发申请权限回调，函数命名不可变，否则将不会接收到回调
         * 第一个参数是请求码，在申请权限时传入的请求码
         * 第二个参数是申请权限时传入的权限数组
         * 第三个参数是回调监听器（我们上面定义的监听器）
         */
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner exists only after the first reply has been applied, so it is null-checked;
        // autoplay runs only while the fragment is started.
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    /**
     * The id given when a request is built selects how each reply is handled: 1 first load, 2
     * refresh, 3 next page.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
            // A failed page load shows the network error footer with a retry click; a failed
            // refresh only closes the pull header; a failed first load only shows the toast.
            if (id == 3) {
                RecyclerViewStateUtils.setFooterViewState(getActivity(), rv_home, REQUEST_COUNT, LoadingFooter.State.NetWorkError, mFooterClick);
            }
            if (id == 2) {
                ptr_layout.refreshComplete();
            }
        }

        @Override
        public void onResponse(String response, int id) {
            // Every reply is logged as JSON before it is handled.
            Logger.json(response);
            switch (id) {
                case 1:
                    Http_First(response);
                    break;
                case 2:
                    Http_Refresh(response);
                    break;
                case 3:
                    Http_Loadmore(response);
                    break;
            }
        }

        /**
         * Page replies replace only intro and append products; the banner, ticker and modules are
         * left unchanged.
         */
        private void Http_Loadmore(final String response) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(response);
                        Integer status = json.getInt("status");
                        if (status == 200) {
                            JSONObject introjson = json.getJSONObject("intro");
                            String introStr = introjson.toString();
                            // Replacing intro here advances the current page, which the scroll
                            // listener compares with the last page.
                            intro = GsonUtils.parseJSON(introStr, Intro.class);
                            final List<Datum> data = intro.getData();
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The list, adapter changes and footer state are only touched
                                    // on the UI thread.
                                    list_recom_products.addAll(data);
                                    // The footer goes back to Normal after the append, so the
                                    // scroll listener can ask for the next page.
                                    rv_home.requestFocus();
                                    mAdapter.notifyDataSetChanged();
                                    RecyclerViewStateUtils.setFooterViewState(rv_home, LoadingFooter.State
                                            .Normal);
                                }
                            });
                        } else {
                            // A non-200 page reply also resets the footer, so a later scroll can
                            // ask for the same page again.
                            ToastUtils.showLongToastSafe(tag.getResources()
                                    .getString(R.string.http_500));
                            view.post(mFooterNormal);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e, "JSONException");
                        view.post(mFooterNormal);
                    }
                }
            }).start();
        }

        private void Http_Refresh(final String response) {
            // The pull header closes as soon as the reply arrives, before parsing, so a parse
            // failure cannot leave it open.
            ptr_layout.refreshComplete();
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
            }).start();
        }

        /**
         * First-load replies are parsed on a new thread because ParserALLJson does Gson parsing
         * and cache writes.
         */
        private void Http_First(final String response) {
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
            }).start();
        }

        @Override
        public void onBefore(Request request, int id) {
            // Id 2 hides the title bar while a refresh runs, and onAfter shows it again. The
            // changes are posted to the view because this may run off the UI thread.
            if (id == 2) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        titlelayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // Id 1 shows the progress dialog, which onAfter cancels; page loads show neither.
            if (id == 1) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.Show();
                    }
                });
            }
        }

        @Override
        public void onAfter(int id) {
            if (id == 2) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        titlelayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (id == 1) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.Cancel();
                    }
                });
            }
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            Logger.d("inProgress:" + progress);
        }
    }

    /**
     * Renders each product module as one of three layouts chosen by its modular_type, binding
     * titles, images and clicks through the fragment's helper methods.
     */
    public class MutilChanPinAdapter extends BaseAdapter {

        /**
         * These match the modular_type values sent by the server: 5, 2 and 4 slots.
         */
        final int TYPE_5 = 5;
        final int TYPE_2 = 2;
        final int TYPE_4 = 4;
        private Context context;
        private LayoutInflater layoutInflater;
        private List<Modular> list_chanpin;
        private ViewHolderType_5 mViewHolderType_5;
        private ViewHolderType_4 mViewHolderType_4;
        private ViewHolderType_2 mViewHolderType_2;


        @Override
        public int getItemViewType(int position) {
            // The raw modular_type becomes the view type, so getView's switch selects the layout
            // directly from the data.
            return list_chanpin.get(position).getModular_type();
        }

        public MutilChanPinAdapter(Context context) {
        }

        /**
         * Keeps the caller's list reference, not a copy; the fragment builds a new adapter
         * whenever it replaces list_chanpin.
         */
        public MutilChanPinAdapter(Context context, List<Modular> list_chanpin) {
            this.context = context;
            this.layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list_chanpin = list_chanpin;
        }

        @Override
        public int getCount() {
            return list_chanpin.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holders are reset on every call, so only the one matching this row's type is set.
            mViewHolderType_5 = null;
            mViewHolderType_4 = null;
            mViewHolderType_2 = null;
            // A type other than 5, 2 or 4 matches no case, and the method returns the convertView
            // it was given.
            int type = getItemViewType(position);
            Modular modular = list_chanpin.get(position);
            List<com.lorletro.steel.model.homefragmentmodel.List> good = modular.getList();
            switch (type) {
                case TYPE_5:
                    // A fresh row is inflated on every call rather than reusing convertView, so no
                    // row carries bindings from another module.
                    convertView = layoutInflater.inflate(R.layout.home_header_new_products,
                            null);
                    mViewHolderType_5 = new ViewHolderType_5(context, convertView);

                    //设置 标题
                    mViewHolderType_5.setText(R.id.title, modular.getModularName());
                    //设置点击事件
                    initOnClick(mViewHolderType_5, position);

                    initProTitle(mViewHolderType_5, good);
                    initProDescribe(mViewHolderType_5, good);
                    initProPic(mViewHolderType_5, good);
                    // The module banner is shown only when the module has an image path; otherwise
                    // it is hidden and takes no space.
                    ImageView bannerPic_5 = (ImageView) mViewHolderType_5.getView(R.id.banner);
                    String modularImg_5 = modular.getModularImg();
                    if (!TextUtils.isEmpty(modularImg_5)) {
                        bannerPic_5.setVisibility(View.VISIBLE);
                        UILUtils.displayImage("http://store.example/" + modularImg_5, bannerPic_5);
                    } else {
                        bannerPic_5.setVisibility(View.GONE);
                    }
                    convertView.setTag(mViewHolderType_5);
                    break;
                case TYPE_2:
                    convertView = layoutInflater.inflate(R.layout.home_header_new_products2,
                            null);
                    mViewHolderType_2 = new ViewHolderType_2(context, convertView);
                    mViewHolderType_2.setText(R.id.title, modular.getModularName());
                    initOnClick4type2(mViewHolderType_2, position);
                    initProPic4type2(mViewHolderType_2, good);
                    convertView.setTag(mViewHolderType_2);
                    ImageView bannerPic_2 = (ImageView) mViewHolderType_2.getView(R.id.banner);
                    String modularImg_2 = modular.getModularImg();
                    if (!TextUtils.isEmpty(modularImg_2)) {
                        bannerPic_2.setVisibility(View.VISIBLE);
                        UILUtils.displayImage("http://store.example/" + modularImg_2, bannerPic_2);
                    } else {
                        bannerPic_2.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_4:
                    convertView = layoutInflater.inflate(R.layout.home_header_new_products4, null);
                    mViewHolderType_4 = new ViewHolderType_4(context, convertView);
                    mViewHolderType_4.setText(R.id.title, modular.getModularName());
                    initOnClick4type4(mViewHolderType_4, position);
                    initProPic4type4(mViewHolderType_4, good);
                    convertView.setTag(mViewHolderType_4);
                    ImageView bannerPic_4 = (ImageView) mViewHolderType_4.getView(R.id.banner);
                    String modularImg_4 = modular.getModularImg();
                    if (!TextUtils.isEmpty(modularImg_4)) {
                        bannerPic_4.setVisibility(View.VISIBLE);
                        UILUtils.displayImage("http://store.example/" + modularImg_4, bannerPic_4);
                    } else {
                        bannerPic_4.setVisibility(View.GONE);
                    }
                    break;

            }
            return convertView;
        }

        /**
         * Caches findViewById results per view id in a SparseArray, so repeated access to the same
         * child looks it up once.
         */
        class ViewHolderType_5 {

            View mConvertView;
            SparseArray<View> mViews;

            public ViewHolderType_5(Context context, View itemView) {
                mConvertView = itemView;
                mViews = new SparseArray<View>();
            }

            /**
             * The cast is unchecked; asking for the wrong view type fails with a
             * ClassCastException where the result is assigned.
             */
            public <T extends View> T getView(int viewId) {
                View view = mViews.get(viewId);
                if (view == null) {
                    view = mConvertView.findViewById(viewId);
                    mViews.put(viewId, view);
                }
                return (T) view;
            }

            public ViewHolderType_5 setText(int viewId, String text) {
                TextView view = getView(viewId);
                view.setText(text);
                return this;
            }

            public ViewHolderType_5 setImageResource(int viewId, int resId) {
                ImageView view = getView(viewId);
                view.setImageResource(resId);
                return this;
            }

            public ViewHolderType_5 setOnClickListener(int viewId, View.OnClickListener listener) {
                View view = getView(viewId);
                view.setOnClickListener(listener);
                return this;
            }

            public ViewHolderType_5 setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
                View view = getView(viewId);
                view.setOnLongClickListener(listener);
                return this;
            }
        }

        /**
         * Same lookup cache as ViewHolderType_5, used for the four-slot layout.
         */
        class ViewHolderType_4 {

            View mConvertView;
            SparseArray<View> mViews;

            public ViewHolderType_4(Context context, View itemView) {
                mConvertView = itemView;
                mViews = new SparseArray<View>();
            }

            public <T extends View> T getView(int viewId) {
                View view = mViews.get(viewId);
                if (view == null) {
                    view = mConvertView.findViewById(viewId);
                    mViews.put(viewId, view);
                }
                return (T) view;
            }

            public ViewHolderType_4 setText(int viewId, String text) {
                TextView view = getView(viewId);
                view.setText(text);
                return this;
            }

            public ViewHolderType_4 setImageResource(int viewId, int resId) {
                ImageView view = getView(viewId);
                view.setImageResource(resId);
                return this;
            }

            public ViewHolderType_4 setOnClickListener(int viewId, View.OnClickListener listener) {
                View view = getView(viewId);
                view.setOnClickListener(listener);
                return this;
            }

            public ViewHolderType_4 setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
                View view = getView(viewId);
                view.setOnLongClickListener(listener);
                return this;
            }
        }

        /**
         * Same lookup cache as ViewHolderType_5, used for the two-slot layout.
         */
        class ViewHolderType_2 {

            View mConvertView;
            SparseArray<View> mViews;

            public ViewHolderType_2(Context context, View itemView) {
                mConvertView = itemView;
                mViews = new SparseArray<View>();
            }

            public <T extends View> T getView(int viewId) {
                View view = mViews.get(viewId);
                if (view == null) {
                    view = mConvertView.findViewById(viewId);
                    mViews.put(viewId, view);
                }
                return (T) view;
            }

            public ViewHolderType_2 setText(int viewId, String text) {
                TextView view = getView(viewId);
                view.setText(text);
                return this;
            }

            public ViewHolderType_2 setImageResource(int viewId, int resId) {
                ImageView view = getView(viewId);
                view.setImageResource(resId);
                return this;
            }

            public ViewHolderType_2 setOnClickListener(int viewId, View.OnClickListener listener) {
                View view = getView(viewId);
                view.setOnClickListener(listener);
                return this;
            }

            public ViewHolderType_2 setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
                View view = getView(viewId);
                view.setOnLongClickListener(listener);
                return this;
            }
        }
    }

    /**
     * Retry click of the network error footer: the footer is set to Loading first, so scroll
     * events do not start a second request meanwhile.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), rv_home, REQUEST_COUNT, LoadingFooter.State.Loading, null);
            LoadMoreData();
        }
    };
    /**
     * Puts the footer back from Loading after a load-more reply that could not be used, so the
     * scroll listener asks for the page again.
     */
    private Runnable mFooterNormal = new Runnable() {
        @Override
        public void run() {
            RecyclerViewStateUtils.setFooterViewState(rv_home, LoadingFooter.State.Normal);
        }
    };
    /**
     * Page size passed to the footer helper; it starts at 4 and ParserALLJson updates it from
     * perPage.
     */
    public int REQUEST_COUNT = 4;
    /**
     * Scroll listener added once the adapter exists; it loads further pages at the end of the list
     * and fades the title bar while scrolling.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(rv_home);
            // While the footer shows Loading a request is already running, so a further
            // end-of-list event is ignored.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            if (NetworkUtils.isConnected()) {
                // Without intro nothing has been loaded yet, so the footer is left unchanged.
                if (intro != null) {
                    // More pages remain while the current page is below the last: 2 of 3 loads
                    // page 3, and 3 of 3 shows the end footer.
                    if (intro.getCurrentPage() < intro.getLastPage()) {
                        // loading more
                        RecyclerViewStateUtils.setFooterViewState(getActivity(), rv_home, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                        LoadMoreData();
                    } else {
                        //the end
                        RecyclerViewStateUtils.setFooterViewState(getActivity(), rv_home, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
                    }
                }
            } else {
                //network error
                RecyclerViewStateUtils.setFooterViewState(getActivity(), rv_home, REQUEST_COUNT, LoadingFooter.State.NetWorkError, mFooterClick);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Deltas are summed because the listener only reports changes; scrolling down 30 and
            // back up 10 leaves an offset of 20.
            Scroll_Y += dy;
            ChangeTitleBarAlpha(Scroll_Y);
        }
    };

}
