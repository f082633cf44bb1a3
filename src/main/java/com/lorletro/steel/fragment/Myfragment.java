/*
 * Shows the signed-in user's profile page: nickname, user-type badge, avatar, points, balance, the
 * getSteel_coin count, a reply red dot and per-status order count badges. Taps on its rows open
 * other screens. initData first renders a cached JSON copy stored under "USERINFO", then posts a
 * profile request whose callback re-renders through parseInfo and overwrites the cache. EventBus
 * events either patch single fields or call initData again. userInfo is the state shared by
 * rendering, the click handlers that pass it in intents, and the event handlers. The
 * customer-service row requests CALL_PHONE; the result returns through onRequestPermissionsResult
 * to listener, which asks for confirmation before dialing.
 */
package com.lorletro.steel.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.lorletro.steel.activity.BalanceActivity;
import com.lorletro.steel.activity.CollectActivity;
import com.lorletro.steel.activity.CommentMineActivity;
import com.lorletro.steel.activity.DeliveryAddressActivity;
import com.lorletro.steel.activity.EditUserInfoActivity;
import com.lorletro.steel.activity.MyGangbiActivity;
import com.lorletro.steel.activity.MyPromotionActivity;
import com.lorletro.steel.activity.OrdersActivity;
import com.lorletro.steel.activity.QRCodeActivity;
import com.lorletro.steel.activity.ScoreActivity;
import com.lorletro.steel.activity.ScoreShopActivity;
import com.lorletro.steel.activity.ScoreSortActivity;
import com.lorletro.steel.activity.SettingActivity;
import com.lorletro.steel.activity.WanShanInfoActivity;
import com.lorletro.steel.entity.UserInfo;
import com.lorletro.steel.model.BalanceEve;
import com.lorletro.steel.model.GBExChangeEve;
import com.lorletro.steel.model.IntegralEve;
import com.lorletro.steel.model.MyfragmentRefreshEve;
import com.lorletro.steel.utils.ACache;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.UILUtils;
import com.lorletro.steel.widget.MyScrollView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class Myfragment extends Fragment implements View.OnClickListener{

    /**
     * Context taken from getContext() in onCreateView; intents, the cache lookup and toasts all
     * use it, so it is null until the first view is built.
     */
    Context tag;
    private View view;
    private ImageView img;
    private TextView name,score,tv_gangbi_num;
    private TextView balance;
    private MyScrollView scrollView;
    private UserInfo userInfo;
    private RelativeLayout rl_address,rl_score,rl_balance,rl_setting,rl_kefutel,rl_order,rl_shoucan,rl_erwei,rl_return;
    private LinearLayout unpay,undelivery,unreceive,refund;
    private RelativeLayout rl_mine,rl_review,rl_shop,rl_gangbi,rl_promotion,rl_sort;
    private ImageView touxiang;
    private TextView img_qrCode;
    private LayoutInflater inflater;
    private Dialog dialogs;
    private TextView companyphone_tv;
    private RelativeLayout rl_dot1,rl_dot2,rl_dot3,rl_dot4;
    private TextView tv_dot1,tv_dot2,tv_dot3,tv_dot4;
    private CircleImageView red_dot;
    private int user_id;
    /**
     * Copied from the parsed profile in parseInfo and passed to QRCodeActivity; it stays null
     * until a response with status 200 has been parsed.
     */
    private String phone;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate pairs with the unregister in onDestroy. The handlers below write
        // straight into views, so they assume onCreateView has already run.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in a field, so a later onCreateView returns the same view and
        // setup runs only once. initUI must run before initData, because parseInfo writes into the
        // views that initUI looks up.
        if (view == null) {
            this.inflater = inflater;
            view = inflater.inflate(R.layout.fragment_myfragment, container, false);
            tag = getContext();
            initUI(view);
            initData();
            initOnClick();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * No threadMode is given, so EventBus runs these handlers on the thread that posted the event,
     * whatever the method name says.
     */
    @Subscribe
    public void onEventMainThread(UserInfo info){
        userInfo = info;
        name.setText(info.getMsg().getNickname());
        // Types 1 and 2 each get their own badge; any other value, 0 included, falls back to the
        // default badge.
        if (info.getMsg().getUser_type() == 1){
            img.setImageResource(R.mipmap.jingxiaoshang);
        }else if (info.getMsg().getUser_type() == 2){
            img.setImageResource(R.mipmap.shifu);
        }else {
            img.setImageResource(R.mipmap.putong);
        }
        if (userInfo.getMsg().getHead_portrait().isEmpty()) {
            touxiang.setImageResource(R.mipmap.touxiang);
        }else {
            UILUtils.displayImage(userInfo.getMsg().getHead_portrait(), touxiang);
        }
        UserInfo.MsgBean msg = userInfo.getMsg();
        // A count of 0 hides the dot. For example, getDaifahuo 3 makes rl_dot2 visible and shows
        // "3".
        if (msg.getDaifahuo()==0){
            rl_dot2.setVisibility(View.GONE);
        }else {
            rl_dot2.setVisibility(View.VISIBLE);
            tv_dot2.setText(""+msg.getDaifahuo());
        }
        if (msg.getDaishouhuo() == 0){
            rl_dot3.setVisibility(View.GONE);
        }else {
            rl_dot3.setVisibility(View.VISIBLE);
            tv_dot3.setText(""+msg.getDaishouhuo());
        }
        if (msg.getDaifukuan() == 0){
            rl_dot1.setVisibility(View.GONE);
        }else {
            rl_dot1.setVisibility(View.VISIBLE);
            tv_dot1.setText(""+msg.getDaifukuan());
        }
        if (msg.getTuihuo() == 0){
            rl_dot4.setVisibility(View.GONE);
        }else {
            rl_dot4.setVisibility(View.VISIBLE);
            tv_dot4.setText(""+msg.getTuihuo());
        }
    }
    @Subscribe
    public void onEventMainThread(IntegralEve event){
        // Updates the model as well as the label, so a later tap on rl_score sends the new points
        // to ScoreActivity. This assumes userInfo is already set.
        score.setText(event.getInteral());
        userInfo.getMsg().setIntegral(event.getInteral());
    }
    @Subscribe
    public void onEventMainThread(BalanceEve event){
        // The model is updated too, so the balance, promotion and score screens receive the new
        // value. This assumes userInfo is already set.
        userInfo.getMsg().setBalance(event.getBalance());
        balance.setText(event.getBalance());
    }
    @Subscribe
    public void onEventMainThread(MyfragmentRefreshEve event){
        // A false flag is ignored. A true flag redraws the page from the cache and then fetches
        // again.
        if (event.isRefresh()){
            initData();
        }
    }
    @Subscribe
    public void onEventMainThread(GBExChangeEve event){
        if (event.isExChange()){
            initData();
        }
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // Reading the cache first shows the last known profile before the network answers, or when
        // it never does.
        JSONObject infoJson = ACache.get(tag).getAsJSONObject("USERINFO");
        // Null when nothing has been cached yet, as on the first load.
        if (infoJson!=null){
            try {
                parseInfo(infoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When offline, no request is sent and any cached data already drawn stays on screen.
        if (NetworkUtils.isConnected()) {
            // The id 1 set below is the value MyStringCallBack switches on to recognise this
            // response.
            OkHttpUtils
                    .post()
                    .url("https://api.example/personal")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                    .id(1)
                    .build()
                    .execute(new MyStringCallBack());
        }else {
            ToastUtils.showShortToast(tag.getResources().getString(R.string.http_failed));
        }

    }

    /**
     * 事件初始化
     */
    private void initOnClick() {
        // Every row shares this fragment as its listener, and onClick tells them apart by view id.
        // rl_mine gets no listener; it is only faded by the scroll handler.
        rl_address.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_order.setOnClickListener(this);
        unpay.setOnClickListener(this);
        undelivery.setOnClickListener(this);
        unreceive.setOnClickListener(this);
        refund.setOnClickListener(this);
        rl_balance.setOnClickListener(this);
        rl_score.setOnClickListener(this);
        rl_shoucan.setOnClickListener(this);
        touxiang.setOnClickListener(this);
        rl_review.setOnClickListener(this);
        rl_shop.setOnClickListener(this);
        rl_kefutel.setOnClickListener(this);
        rl_gangbi.setOnClickListener(this);
        rl_promotion.setOnClickListener(this);
        img_qrCode.setOnClickListener(this);
        rl_erwei.setOnClickListener(this);
        rl_sort.setOnClickListener(this);
        rl_return.setOnClickListener(this);
    }

    /**
     * UI初始化
     * @param view
     */
    private void initUI(View view) {
        companyphone_tv = (TextView) view.findViewById(R.id.companyphone_tv);
        // When the preference is empty, the layout's own text stays. callphone dials whatever this
        // TextView shows.
        String companyPhone = PreferenceUtils.getCompanyPhone(tag);
        if (!TextUtils.isEmpty(companyPhone)){
            companyphone_tv.setText(companyPhone);
        }
        rl_kefutel = (RelativeLayout) view.findViewById(R.id.rl_kefutel);
        rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        rl_order = (RelativeLayout) view.findViewById(R.id.rl_order);
        rl_score = (RelativeLayout) view.findViewById(R.id.rl_score);
        rl_balance = (RelativeLayout) view.findViewById(R.id.rl_balance);
        rl_shoucan = (RelativeLayout) view.findViewById(R.id.rl_shoucan);
        rl_erwei = (RelativeLayout) view.findViewById(R.id.rl_erweima);
        rl_mine = (RelativeLayout) view.findViewById(R.id.rl_mine);
        rl_sort = (RelativeLayout) view.findViewById(R.id.rl_sort);
        rl_return = (RelativeLayout) view.findViewById(R.id.rl_return);
        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        rl_dot1 = (RelativeLayout) view.findViewById(R.id.rl_dot1);
        rl_dot2 = (RelativeLayout) view.findViewById(R.id.rl_dot2);
        rl_dot3 = (RelativeLayout) view.findViewById(R.id.rl_dot3);
        rl_dot4 = (RelativeLayout) view.findViewById(R.id.rl_dot4);
        tv_dot1 = (TextView) view.findViewById(R.id.tv_dot1);
        tv_dot2 = (TextView) view.findViewById(R.id.tv_dot2);
        tv_dot3 = (TextView) view.findViewById(R.id.tv_dot3);
        tv_dot4 = (TextView) view.findViewById(R.id.tv_dot4);
        red_dot =(CircleImageView) view.findViewById(R.id.img_red_dot);

        unpay = (LinearLayout) view.findViewById(R.id.unpay);
        undelivery = (LinearLayout) view.findViewById(R.id.undelivery);
        unreceive = (LinearLayout) view.findViewById(R.id.unreceive);
        refund = (LinearLayout) view.findViewById(R.id.refund);
        name = (TextView) view.findViewById(R.id.name);
        img = (ImageView) view.findViewById(R.id.img);
        touxiang = (ImageView) view.findViewById(R.id.touxiang);
        score = (TextView) view.findViewById(R.id.score);
        balance = (TextView) view.findViewById(R.id.balance);
        rl_review = (RelativeLayout) view.findViewById(R.id.rl_review);
        rl_shop = (RelativeLayout) view.findViewById(R.id.rl_shop);
        rl_gangbi = (RelativeLayout) view.findViewById(R.id.rl_gangbi);
        rl_promotion = (RelativeLayout) view.findViewById(R.id.rl_promotion);
        img_qrCode = (TextView) view.findViewById(R.id.img_QRCode);
        tv_gangbi_num = (TextView) view.findViewById(R.id.tv_gangbi_num);

        // Fades the header bar rl_mine in as the page scrolls down.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The ratio is turned into an alpha. For example, scrollY 66 gives 0.75, which
                // formats to "0.75" and sets alpha 0.75; scrollY 44 gives 0.5, below 0.6, so alpha
                // is 0; scrollY 88 or more gives alpha 1. Locale.US makes the decimal mark a dot,
                // so Float.valueOf can parse the formatted string.
                double v = scrollY / 88.0;
                DecimalFormat f = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                String r = f.format(v);
                if (v>=0.6 && v < 1){
                    rl_mine.setAlpha(Float.valueOf(r));
                }else if (v<0.6){
                    rl_mine.setAlpha(0);
                }else {
                    rl_mine.setAlpha(1);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case opens one screen and then plays the slide transition. Cases that read userInfo
        // fields stop with a toast while it is still null.
        switch (v.getId()) {
            case R.id.rl_address:
                Intent intent8 = new Intent(tag,DeliveryAddressActivity.class);
                // DeliveryAddressActivity receives an empty "from" extra when opened from this
                // page.
                intent8.putExtra("from","");
                startActivity(intent8);
                activityAnime();
                break;
            case R.id.rl_score:
                // userInfo stays null until the cache or the network response has been parsed
                // successfully.
                if (userInfo == null) { //资料未加载
                    ToastUtils.showShortToast(tag.getResources().getString(R.string.data_is_miss));
                    break;
                }
                Intent intent6 = new Intent(tag,ScoreActivity.class);
                intent6.putExtra("integral",userInfo.getMsg().getIntegral());
                intent6.putExtra("balance",userInfo.getMsg().getBalance());
                startActivity(intent6);
                activityAnime();
                break;
            // There is no null check here, so before data loads the "userinfo" extra carries null.
            case R.id.img_QRCode:
                Intent intent = new Intent(tag,EditUserInfoActivity.class);
                intent.putExtra("userinfo",userInfo);
                startActivity(intent);
                activityAnime();
                break;
            case R.id.rl_gangbi://钢币
                startActivity(new Intent(tag,MyGangbiActivity.class));
                activityAnime();
                break;
            case R.id.rl_balance://我的余额

                if (userInfo == null) { //资料未加载
                    ToastUtils.showShortToast(tag.getResources().getString(R.string.data_is_miss));
                    break;
                }
                Intent intent7 = new Intent(tag,BalanceActivity.class);
                intent7.putExtra("balance",userInfo.getMsg().getBalance());
                startActivity(intent7);
                activityAnime();
                break;
            // The position extra picks the orders tab: 0 for the whole list, then 1 to 4 for
            // unpay, undelivery, unreceive and refund, in that order.
            case R.id.rl_order:
                Intent intent0 = new Intent(tag,OrdersActivity.class);
                intent0.putExtra("position",0);
                startActivity(intent0);
                activityAnime();
                break;
            case R.id.unpay:
                Intent intent1 = new Intent(tag,OrdersActivity.class);
                intent1.putExtra("position",1);
                startActivity(intent1);
                activityAnime();
                break;
            case R.id.undelivery:
                Intent intent2 = new Intent(tag,OrdersActivity.class);
                intent2.putExtra("position",2);
                startActivity(intent2);
                activityAnime();
                break;
            case R.id.unreceive:
                Intent intent3 = new Intent(tag,OrdersActivity.class);
                intent3.putExtra("position",3);
                startActivity(intent3);
                activityAnime();
                break;
            case R.id.refund:
                Intent intent4 = new Intent(tag,OrdersActivity.class);
                intent4.putExtra("position",4);
                startActivity(intent4);
                activityAnime();
                break;
            case R.id.rl_shoucan: //收藏
                startActivity(new Intent(tag,CollectActivity.class));
                activityAnime();
                break;
            case R.id.rl_review:
                Intent intent15 = new Intent(tag,CommentMineActivity.class);
                intent15.putExtra("userinfo",userInfo);
                startActivity(intent15);
                activityAnime();
                break;
            case R.id.rl_erweima:
                Intent intent11 = new Intent(tag,QRCodeActivity.class);
                // phone is still null if no profile has been parsed yet.
                intent11.putExtra("phone",phone);
                startActivity(intent11);
                activityAnime();
                break;
            case R.id.rl_promotion: //邀请有礼
                if (userInfo == null) { //资料未加载
                    ToastUtils.showShortToast(tag.getResources().getString(R.string.data_is_miss));
                    break;
                }
                Intent intent10 = new Intent(tag,MyPromotionActivity.class);
                intent10.putExtra("balance",userInfo.getMsg().getBalance());
                startActivity(intent10);
                activityAnime();
                break;
            case R.id.rl_setting:
                startActivity(new Intent(tag,SettingActivity.class));
                activityAnime();
                break;
            case R.id.rl_kefutel://客服电话
                // Request code 105 must match the check in listener.onSucceed. The grant result
                // arrives later through onRequestPermissionsResult.
                AndPermission.with(this)
                        .requestCode(105)
                        .permission("android.permission.CALL_PHONE")
                        .send();
                break;
            case R.id.rl_shop://积分商城
                startActivity(new Intent(tag, ScoreShopActivity.class));
                activityAnime();
                break;
            case R.id.rl_sort: //   排行榜
                startActivity(new Intent(tag, ScoreSortActivity.class));
                activityAnime();
                break;
            // Goes to the same screen with the same extra as the rl_promotion case.
            case R.id.rl_return://邀请有礼
                if (userInfo == null) { //资料未加载
                    ToastUtils.showShortToast(tag.getResources().getString(R.string.data_is_miss));
                    break;
                }
                Intent intent13 = new Intent(tag,MyPromotionActivity.class);
                intent13.putExtra("balance",userInfo.getMsg().getBalance());
                startActivity(intent13);
                activityAnime();
                break;
            default:
                break;
        }
    }
    private void activityAnime() {
        // Called right after startActivity so the slide animation applies to that launch. It needs
        // the fragment to be attached, since getActivity() is used.
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }
    /**
     * Receives the permission results that onRequestPermissionsResult forwards. Only request 105
     * leads to a call.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 105){
                callphone();
            }
        }
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only when the user has chosen never to be asked again is the dialog shown that leads
            // to app settings, under request code 100. Otherwise a denial does nothing.
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                AndPermission.defaultSettingDialog(getActivity(), 100).show();
            }
        }
    };

    private void callphone() {
        // Declared final so the positive-button handler can capture it.
        final String phone = companyphone_tv.getText().toString().trim();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("您好,是否确定拨打客服电话？");
        builder.setMessage(phone);
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                // ACTION_CALL dials immediately without the dialer screen; it depends on the
                // CALL_PHONE grant that led here.
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:"+phone));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog that create() returns is discarded; show() builds and shows its own.
        builder.create();
        builder.show();
    }

    /**
     * A non-static inner class, so the response can reach parseInfo, userInfo and tag in the
     * fragment.
     */
    class MyStringCallBack extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A network failure only shows the exception message; the cached data already on
            // screen stays.
            ToastUtils.showShortToast(e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            Logger.d(response);
            // Only the profile request uses id 1; responses with any other id are logged and
            // otherwise ignored.
            switch (id) {
                //个人资料
                case 1:
                    LogUtils.e("userinfo",response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // Parsing comes before caching, so a response that throws (for example,
                        // one without "status") is never written to the cache.
                        parseInfo(object);
                        //缓存
                        ACache.get(tag)
                                .put("USERINFO",object);
                        // This reads the raw JSON instead of userInfo, because parseInfo has
                        // already blanked the placeholder birthday in the model. A status 200
                        // profile that still has the placeholder birthday opens
                        // WanShanInfoActivity with the parsed userInfo.
                        if (object.getInt("status") == 200 && object.getJSONObject("msg").getString("birthday").equals("2017-01-17")) { //默认生日：资料未完善
                            startActivity(new Intent(tag, WanShanInfoActivity.class).putExtra("userinfo", userInfo));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result to AndPermission, which calls listener.onSucceed or onFailed
        // with the same request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }

    /**
     * Renders one profile response. With status 200 it rebuilds userInfo from the whole JSON
     * through Gson and fills every field on the page; any other status shows an error toast and
     * leaves userInfo as it was. A missing "status" throws JSONException to the caller.
     */
    private void parseInfo(JSONObject object) throws JSONException {
        Integer status = object.getInt("status");
        if (status == 200) {
            // The whole object, status included, is mapped to UserInfo, and the result replaces
            // any earlier model.
            userInfo = GsonUtils.parseJSON(object.toString(), UserInfo.class);

            UserInfo.MsgBean msg = userInfo.getMsg();
            // The user id and phone are kept in fields; the QR code row reads phone.
            user_id = msg.getId();
            phone = msg.getPhone();
            name.setText(msg.getNickname());
            if (msg.getUser_type() == 1){
                img.setImageResource(R.mipmap.jingxiaoshang);
            }else if (msg.getUser_type() == 2){
                img.setImageResource(R.mipmap.shifu);
            }else {
                img.setImageResource(R.mipmap.putong);
            }
            if (msg.getDaifahuo()==0){
                rl_dot2.setVisibility(View.GONE);
            }else {
                rl_dot2.setVisibility(View.VISIBLE);
                tv_dot2.setText(""+msg.getDaifahuo());
            }
            if (msg.getDaishouhuo() == 0){
                rl_dot3.setVisibility(View.GONE);
            }else {
                rl_dot3.setVisibility(View.VISIBLE);
                tv_dot3.setText(""+msg.getDaishouhuo());
            }
            if (msg.getDaifukuan() == 0){
                rl_dot1.setVisibility(View.GONE);
            }else {
                rl_dot1.setVisibility(View.VISIBLE);
                tv_dot1.setText(""+msg.getDaifukuan());
            }
            if (msg.getTuihuo() == 0){
                rl_dot4.setVisibility(View.GONE);
            }else {
                rl_dot4.setVisibility(View.VISIBLE);
                tv_dot4.setText(""+msg.getTuihuo());
            }
            // The reply dot shows no number, only whether getReply_count is non-zero.
            if (msg.getReply_count() == 0){
                red_dot.setVisibility(View.GONE);
            }else {
                red_dot.setVisibility(View.VISIBLE);
            }
            score.setText(msg.getIntegral());
            balance.setText(msg.getBalance());
            tv_gangbi_num.setText(msg.getSteel_coin());

            // An empty avatar address shows the bundled default head image; otherwise UILUtils
            // loads it from the address.
            if (userInfo.getMsg().getHead_portrait().isEmpty()) {
                touxiang.setImageResource(R.mipmap.touxiang);
            }else {
                UILUtils.displayImage(userInfo.getMsg().getHead_portrait(), touxiang);
            }
            // The placeholder birthday is cleared to "" in the model, so screens that receive
            // userInfo see no birthday. The raw JSON is left unchanged.
            if (msg.getBirthday().equals("2017-01-17")){ //默认时间置空
                userInfo.getMsg().setBirthday("");
            }
        }else {
            // On an error status the server's "msg" is read as text and appended to the http_500
            // string in the toast.
            String msg = object.getString("msg");
            ToastUtils.showShortToast(getResources().getString(R.string.http_500)+msg);
        }
    }


}
