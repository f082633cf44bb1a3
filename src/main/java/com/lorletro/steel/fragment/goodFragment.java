/*
 * Shows a product detail page from a product info object and a spec list handed to the
 * two-argument constructor. onCreateView inflates the layout and, when product info is present,
 * initUI fills the banner, title and price, and three tab fragments for introduction, parameters
 * and packaging are attached under the tab bar. Without product info it only shows a toast. The
 * select view opens a bottom purchase dialog with the same product and spec list. The product data
 * lives in plain fields, not in the arguments, so an instance made by the empty constructor or
 * newInstance has none.
 */
package com.lorletro.steel.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.utils.ToastUtils;
import com.flyco.tablayout.SegmentTabLayout;
import com.lorletro.steel.model.detailmodel.Field;
import com.lorletro.steel.model.detailmodel.Goodinfo;
import com.lorletro.steel.model.detailmodel.Sx;
import com.lorletro.steel.model.registermodel.Msg;
import com.lorletro.steel.utils.UILUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class goodFragment extends Fragment implements View.OnClickListener {
    /**
     * Key used both by newInstance to store its string and by onCreate to read it back into
     * mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";



    /**
     * 头部轮播图
     */
    private Banner banner;
    /**
     * Set in onCreateView before initUI runs, because initBanner reads this field rather than the
     * product object.
     */
    private String bannerPic;
    private boolean isdown = true;
    private MaterialDialog dialog;
    private View view;
    private List<Msg> msgList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    private EditText name, verificationcode, password, phone;
    private View profession_layout;
    private Button btn_register, btn_verification;
    private CommonAdapter<Msg> worktypeCommonAdapter;
    /**
     * Set only by the two-argument constructor and passed on unchanged to the bottom purchase
     * dialog.
     */
    private List<Sx> sxlist;
    private Goodinfo goodinfo;
    private TextView profession;
    private ImageView down_up;
    /**
     * Paired by index with mTitles, so it must hold exactly one fragment per title, in the same
     * order.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private String[] mTitles = {
            "产品介绍",
            "规格参数",
            "包装售后"
    };
    private String mParam1;

    private OnFragmentInteractionListener mListener;

    public goodFragment() {
        // Required empty public constructor
    }


    /**
     * These values are not put in a Bundle, so a fragment the system recreates through the empty
     * constructor comes back without them and shows the missing-data toast.
     */
    public goodFragment(Goodinfo goodinfo, List<Sx> sxlist) {
        this.goodinfo = goodinfo;
        this.sxlist = sxlist;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment goodFragment.
     */
    public static goodFragment newInstance(String param1) {
        // Builds through the empty constructor, so goodinfo stays null and onCreateView takes the
        // toast path.
        goodFragment fragment = new goodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_goodfragment, container, false);
        if (goodinfo != null) {
            // Must be assigned before initUI, since initBanner checks the field and not this
            // local.
            String bannerPic = this.goodinfo.getBannerPic();
            this.bannerPic = bannerPic;
            initUI();
            String article = this.goodinfo.getArticle();
            String packaging = this.goodinfo.getPackaging();
            List<Field> field = this.goodinfo.getField();
            // A view created again (the fragment kept) gets three new fragments in place of the
            // three of the old view, so the tabs and the fragments stay in step.
            mFragments.clear();
            mFragments.add(ProductIntroFragment.newInstance(article));
            mFragments.add(new ParamsFragment(field));
            mFragments.add(AftersaleFragment.newInstance(packaging));

            SegmentTabLayout tl = (SegmentTabLayout) view.findViewById(R.id.tl);
            // The tab bar swaps the paired fragment into the fl_change2 container when a title is
            // picked, so titles and fragments must match in count and order.
            tl.setTabData(mTitles, getActivity(), R.id.fl_change2, mFragments);

        } else {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.data_is_miss));
        }
        return view;
    }

    private void initUI() {
        view.findViewById(R.id.select).setOnClickListener(this);
        initBanner(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(this.goodinfo.getName());
        TextView price = (TextView) view.findViewById(R.id.price);
        String amount = goodinfo.getAmount();
        String dis_amount = goodinfo.getDis_amount();
        // A null or empty discount shows the plain amount. For example, amount "100" with discount
        // "80" shows "80" and, beside it, the retail-price label followed by "100", struck
        // through.
        if (TextUtils.isEmpty(dis_amount)) {
            price.setText(amount);
        } else {
            TextView original_price = (TextView) view.findViewById(R.id.original_price);
            View DiscountImg = view.findViewById(R.id.DiscountImg);
            original_price.setVisibility(View.VISIBLE);
            DiscountImg.setVisibility(View.VISIBLE);
            price.setText(dis_amount);
            original_price.setText(getResources().getString(R.string.retail_price)+amount);
            original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            String bannerdata = (String) path;
            // Each path is a relative name joined onto a fixed base address, and the cast holds
            // because setImages receives the split strings.
            UILUtils.displayImage("http://store.example/"+bannerdata, imageView);
        }
    }

    /**
     * 初始化头部轮播图
     */
    private void initBanner(View header) {
        // If bannerPic is null the banner is not looked up, and the next check then skips all
        // setup while the field is still null.
        if (bannerPic != null && header != null) {
            banner = (Banner) header.findViewById(R.id.banner);
        }
        if (banner != null) {
            // Each semicolon-separated entry becomes one slide, so "a.jpg;b.jpg" gives two images
            // that rotate every 2000 ms.
            String[] split = bannerPic.split(";");
            List<String> lists = Arrays.asList(split);
            banner.setImageLoader(new MyImageLoader());
            banner.setImages(lists);
            banner.isAutoPlay(true);
            banner.setDelayTime(2000);
            banner.setIndicatorGravity(BannerConfig.CENTER);
            banner.start();
            banner.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {
                }
            });
        }
    }

    /**
     * 选择规格弹出框
     */
    public void showBottomDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // The purchase dialog gets the same product and spec list that this fragment was
        // constructed with.
        new BottomBuyDialogFragment(goodinfo,sxlist).show(fm, "SELCET");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select:
                showBottomDialog();
                break;
        }
    }

    private void ShowDialog() {
        if (msgList.size() != 0) {
            dialog.show();
        }
        if (isdown) {
            down_up.setImageResource(R.mipmap.register_up);
        } else {
            down_up.setImageResource(R.mipmap.register_down);
        }
        isdown =! isdown;

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface, and otherwise
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the host activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
