/*
 * Shows circle articles as a tabbed pager. After inflating, it requests the list of article types,
 * puts a local "最新" entry in front, and builds one CircleItemFragment page per type. Listeners
 * keep the ViewPager and the SlidingTabLayout in step. Each page is told which type to load when
 * it is selected, and the first page is told right after the adapter is set. The listeners and the
 * adapter share circleTypeList and mFragments, which must keep the same length and order, so index
 * i of one matches index i of the other.
 */
package com.lorletro.steel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.utils.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lorletro.steel.entity.CircleType;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleFragment extends Fragment {

    private View view;
    private SlidingTabLayout tl_2;
    private ViewPager viewpager;

    private MyPagerAdapter myPagerAdapter;

    /**
     * Pages, index-aligned with circleTypeList; the list is emptied and refilled on each
     * successful type response.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private List<CircleType> circleTypeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI runs first so that viewpager and tl_2 are set before any response callback uses
        // them.
        view = inflater.inflate(R.layout.fragment_circle, container, false);
        initUI();
        initData();
        return view;
    }

    private void initData() {
        OkHttpUtils.post()
                .url("https://api.store.example/articleRecycleTypeList")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortToast("网络请求错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The reply can arrive after the fragment has left its activity; stop
                        // then, because the rest touches the context, child fragments and views.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                JSONArray msg = object.getJSONArray("msg");

                                circleTypeList.clear();
                                circleTypeList = GsonUtils.jsonToList(msg.toString(), CircleType.class);
                                // The local entry takes index 0, so tab 0 is "最新" and every server
                                // type moves up one place; for example, three server types give
                                // four tabs.
                                circleTypeList.add(0, new CircleType(0, "最新", -1));

                                mFragments.clear();
                                // Removes child fragments left from an earlier load.
                                // FragmentPagerAdapter reattaches a fragment it finds under its
                                // tag instead of calling getItem, so without this step the old
                                // pages would show in place of the new ones. Committing now makes
                                // the removal finish before the new adapter is set.
                                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                                    transaction.remove(fragment);
                                }
                                transaction.commitNowAllowingStateLoss();
                                for (int i = 0; i < circleTypeList.size(); i++) {
                                    mFragments.add(new CircleItemFragment());
                                }
                                myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                                viewpager.setAdapter(myPagerAdapter);
                                tl_2.setViewPager(viewpager);

                                ((CircleItemFragment) mFragments.get(0)).loadData(circleTypeList.get(0).getType_id());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initUI() {
        tl_2 = view.findViewById(R.id.tl_2);
        viewpager = view.findViewById(R.id.viewpager);
        // Keeps up to five pages on each side alive, so a page's view and its loaded list survive
        // moves between nearby tabs.
        viewpager.setOffscreenPageLimit(5);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tl_2.setCurrentTab(position);
                ((CircleItemFragment) mFragments.get(position)).loadData(circleTypeList.get(position).getType_id());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tl_2.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // false jumps without the swipe animation; the page-selected listener above then
                // asks that page to load.
                viewpager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Reads its count, titles and pages straight from the shared lists, so both must be filled
     * before setAdapter is called.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return circleTypeList.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
