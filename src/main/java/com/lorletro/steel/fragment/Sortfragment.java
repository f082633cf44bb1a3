/*
 * Shows the top-level category screen: a vertical tab strip drives a ViewPager whose pages are
 * SortFragmentItem grids of each category's children. onCreateView inflates once and starts
 * initData, which posts a request from a worker thread. MyStringCallback parses the reply on
 * another thread, and ParserALLJson replaces mdata_list, then posts to the view to remove one
 * named category and create or refresh the pager adapter. The search bar opens the search
 * activity. The scan button asks for camera permission through AndPermission, opens the scanner
 * for request code 32, and sends the last path segment of the scan to the points exchange
 * activity.
 */
package com.lorletro.steel.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.lorletro.steel.activity.HomeSearchActivity;
import com.lorletro.steel.activity.PointexchangdeActivity;
import com.lorletro.steel.entity.Classify;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zxing.activity.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.verticaltablayout.TabAdapter;
import q.rorbin.verticaltablayout.VerticalTabLayout;
import q.rorbin.verticaltablayout.widget.QTabView;

/**
 * 全部分类的fragment  比較單獨，因為他的模板是viewpager
 */
public class Sortfragment extends Fragment implements View.OnClickListener {
    private VerticalTabLayout tablayout;
    private ViewPager vp;
    /**
     * The adapter reads this list by position for page count, pages and tab titles. ParserALLJson
     * replaces the reference on each successful response.
     */
    private List<Classify> mdata_list = new ArrayList<>();
    private MyPagerAdapter myPagerAdapter;
    /**
     * Context saved at first inflate; the worker threads use it for the token, resources and
     * toasts.
     */
    private Context tag;
    private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused on later calls, so the UI setup and the category
        // request run only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sortfragment, container, false);
            tag = getContext();
            initUI();
            initData();
        }
        return view;
    }

    private void initUI() {
        tablayout = (VerticalTabLayout) view.findViewById(R.id.tablayout);
        vp = (ViewPager) view.findViewById(R.id.vp);
        View search_layout = view.findViewById(R.id.search_layout);
        View sort_saoyisao = view.findViewById(R.id.sort_saoyisao);
        search_layout.setOnClickListener(this);
        sort_saoyisao.setOnClickListener(this);
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this new worker thread a Looper before the request and toast calls run on
                // it.
                Looper.prepare();
                if (NetworkUtils.isConnected()) {
                    // id(1) tags the request so that onResponse routes the reply to the category
                    // parser. The token is read from preferences through the saved context.
                    OkHttpUtils.post().url("https://api.shop.example/newGoodsType").addParams("access_key", "YOUR_ACCESS_KEY").addParams("access_token", PreferenceUtils.readToaken(tag)).id(1).build().execute(new MyStringCallback());
                } else {
                    ToastUtils.showLongToastSafe(tag.getResources().getString(R.string.http_failed));
                }


            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sort_saoyisao:
                // Request code 100 must match the check in listener.onSucceed. The permission
                // result comes back through onRequestPermissionsResult.
                AndPermission.with(this).requestCode(100).permission(Manifest.permission.CAMERA).send();
                break;
            case R.id.search_layout:
                Intent intent = new Intent(getContext(), HomeSearchActivity.class);
                intent.putExtra("SEARCH_TYPE", "SEARCH");
                startActivity(intent);

                break;
        }
    }


    /**
     * Callbacks may arrive off the main thread, so the progress dialog is shown and cancelled
     * through a post to the fragment's view; it is shown only while the fragment is attached.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onBefore(Request request, int id) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        ProgressDialogUtils.Show(getResources().getString(R.string.http_start));
                    }
                }
            });

        }


        @Override
        public void onAfter(int id) {
            // The cancel is posted to the view whether or not the dialog was shown, since onBefore
            // skips showing it when the fragment is detached.
            view.post(new Runnable() {
                @Override
                public void run() {

                    ProgressDialogUtils.Cancel();
                }
            });
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // On failure only a toast is shown; mdata_list and the pager keep whatever they held
            // before.
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());

        }


        @Override
        public void onResponse(final String response, int id) {
            Logger.json(response);
            // Only requests tagged 1 are handled; replies with any other id are logged and
            // ignored.
            switch (id) {
                case 1:
                    // JSON and Gson parsing run on a further new thread, and UI changes are posted
                    // back from ParserALLJson.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json;
                            try {
                                json = new JSONObject(response);


                                ParserALLJson(json);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.e(e, "JSONException");
                            }
                        }

                    }).start();


                    break;


            }
        }

        @Override
        public void inProgress(float progress, long total, int id) {

        }


    }

    /**
     * Must run on the UI thread. The first call creates the adapter on the child fragment manager
     * and links the tabs to the pager. Later calls only notify the existing adapter, which then
     * rereads mdata_list.
     */
    private void UIThreadUpdateUI() {
        if (myPagerAdapter == null) {
            myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
            vp.setAdapter(myPagerAdapter);
            tablayout.setupWithViewPager(vp);
        } else {
            myPagerAdapter.notifyDataSetChanged();
        }
    }

    private void ParserALLJson(final JSONObject json) {
        try {
            // A status other than 200 shows the server-error toast. A missing key throws
            // JSONException, which is only printed, leaving the pager unchanged.
            if (json.getInt("status") == 200) {
                JSONArray top = json.getJSONArray("top");
                mdata_list.clear();
                // The old list is cleared before the reference is swapped for the Gson result. If
                // conversion yields null, the method returns before any UI update.
                mdata_list = GsonUtils.jsonToList(top.toString(), Classify.class);
                if (mdata_list == null) {

                    return;
                }

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The post may run after the fragment is detached; in that case the list
                        // is left unfiltered and the pager is not touched.
                        if (!isAdded()) {
                            return;
                        }
                        // Uses the same remove-and-step-back loop as SortFragmentItem to drop the
                        // category with a fixed name. It runs on the UI thread just before the
                        // adapter reads the list.
                        for (int i = 0; i < mdata_list.size(); i++) {
                            Classify classify = mdata_list.get(i);
                            if (classify.getName().equals("辅料")) {
                                mdata_list.remove(i--);
                            }

                        }
                        UIThreadUpdateUI();
                    }
                });
            } else {
                ToastUtils.showLongToastSafe(tag.getResources().getString(R.string.http_500));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves both the ViewPager and the VerticalTabLayout, so pages and tab titles come from the
     * same position in mdata_list. Pages that scroll far away are destroyed and rebuilt through
     * getItem.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter implements TabAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives that category's child list by reference, and the page's filtering
            // then edits that list in place.
            SortFragmentItem sortFragmentItem = mdata_list.size() != 0 ? new SortFragmentItem(mdata_list.get(position).getFind_child()) : null;
            return sortFragmentItem;
        }


        @Override
        public int getCount() {
            return mdata_list.size();
        }

        @Override
        public int getBadge(int position) {
            // No tab gets a badge, icon or custom background; only the title is set.
            return 0;
        }

        @Override
        public QTabView.TabIcon getIcon(int position) {
            return null;
        }

        @Override
        public QTabView.TabTitle getTitle(int position) {
            // The tab text is the category name, with checked and unchecked colours taken from the
            // common library resources.
            return new QTabView.TabTitle.Builder(tag)
                    .setContent(mdata_list.get(position).getName())
                    .setTextColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked), getResources().getColor(com.commomlibrary.R.color.normal_fontcolor))
                    .build();
        }

        @Override
        public int getBackground(int position) {
            return 0;
        }
    }


    // --------------------扫一扫------------------------
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // Only the camera request made with code 100 opens the scanner.
            if (requestCode == 100) {
                openZing();
            }
        }

        /**
         * 打开扫一扫界面
         */
        private void openZing() {
            Intent intent = new Intent();
            intent.setClass(getContext(), MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 32 is what onActivityResult routes to scanResult.
            startActivityForResult(intent, 32);
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                AndPermission.defaultSettingDialog(getActivity(), 100).show();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the raw permission result to AndPermission, which then calls onSucceed or onFailed
        // on listener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }

    private void scanResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String result = "";
                try {
                    // The scanned text is split on "/" and its last segment used. "a/b/123" gives
                    // "123"; text without a slash is used whole. Any exception, such as missing
                    // extras, leaves the screen unchanged.
                    result = data.getExtras().getString("result");
                    String[] split = result.split("/");
                    ToastUtils.showLongToastSafe(split[split.length - 1]);
                    Intent intent = new Intent(getContext(), PointexchangdeActivity.class);
                    intent.putExtra("QRCODE", split[split.length - 1]);
                    startActivity(intent);
                } catch (Exception e) {
                }

            }

        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first so that nested fragments still receive their own results.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 32:
                scanResult(resultCode, data);
                break;


            default:
                break;
        }
    }
}
