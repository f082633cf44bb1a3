/*
 * Shows one item from a points shop and lets the user exchange points for it. onCreate reads the
 * item id and the user's point balance from the Intent, builds the views, then requests the item
 * detail by id. The response fills the shared goodDetail field and sets the name, the price, a
 * banner of images and an HTML description in a WebView. The exchange button uses goodDetail and
 * the balance to either warn about insufficient points or open FillOrderActivity. Back navigation
 * finishes with a slide animation.
 */
package com.lorletro.steel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.integralGoodDetail;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.UILUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodsDetailActivity extends BaseActivity {
    /**
     * -1 when the "id" extra is absent; initData() makes no request in that case.
     */
    private int id ;
    private WebView web;
    /**
     * Holds the relative image paths for the banner; each detail response replaces it with the
     * pieces of banner_pic.
     */
    private List<String> bannerPic = new ArrayList<>();
    private Banner banner;
    private TextView score;
    private TextView exchange;
    /**
     * Null until a 200 response is parsed, so taps on the exchange button do nothing before then.
     */
    private integralGoodDetail goodDetail;
    private TextView goodname;
    /**
     * The user's point balance as text from the "score" extra; it is compared numerically with the
     * item's integral.
     */
    private String integral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_goods_detail);
        id = getIntent().getIntExtra("id",-1);
        integral = getIntent().getStringExtra("score");
        // initUI() must run before initData(), because the response callback writes into views
        // that initUI() looks up.
        initUI();
        initData();
    }


    /**
     * 返回
     * @param v
     */
    public void back(View v) {
        closeCurrActivity();
    }

    public void onBackPressed(){
        closeCurrActivity();
    }

    public void closeCurrActivity() {
        finish();
        this.overridePendingTransition(R.anim.anim_activity_left_in,
                R.anim.anim_activity_right_out);
    }

    /**
     * 初始化Ui
     */
    private void initUI(){
        web = (WebView) findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        // JavaScript is enabled on the WebView that renders the item's article HTML.
        webSettings.setJavaScriptEnabled(true);
        banner = (Banner) findViewById(R.id.banner);
        score = (TextView) findViewById(R.id.score);
        exchange = (TextView) findViewById(R.id.exchange);
        goodname = (TextView) findViewById(R.id.goodname);
        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodDetail!=null){
                    // Both values are parsed with Double.valueOf, so a null or non-numeric integral
                    // or score throws here. The comparison is strict, so a price equal to the
                    // balance is allowed (100 vs 100 passes).
                    if(Double.valueOf(goodDetail.getIntegral())>Double.valueOf(integral)){
                        ToastUtils.showShortToast("积分不足");
                    }else {
                        Intent intent = new Intent(ShopGoodsDetailActivity.this,FillOrderActivity.class);
                        intent.putExtra("ORDER_TYPE","ORDER_FROM_SCORESHOP");
                        // The id is sent as a String built by concatenation, so the receiving
                        // activity must read "good_id" as a String extra.
                        intent.putExtra("good_id", "" + goodDetail.getIds());
                        startActivity(intent);
                        // Called right after startActivity so the right-in/left-out pair replaces
                        // the default transition.
                        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    }
                }

            }
        });
    }

    private void initBanner(){
        // Without images or without the banner view there is nothing to show, so the banner is
        // left unconfigured.
        if(bannerPic.size() == 0||banner==null) return;
        banner.setImageLoader(new MyImageLoader());
        banner.setImages(bannerPic);
        banner.isAutoPlay(true);
        // Slides advance every 2000 ms while auto play is on.
        banner.setDelayTime(2000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.start();
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
    }

    public class MyImageLoader extends ImageLoader{

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            String bannerdata = (String)path;
            UILUtils.displayImage("http://shop.example/"+bannerdata,imageView);
        }
    }
    /**
     * Fetches the item detail. The progress dialog is cancelled on every answer: an error, a 200
     * response, a non-200 status (its message is shown) or a JSON failure.
     */
    private void initData(){
        if(id!=-1){
            ProgressDialogUtils.Show();
            OkHttpUtils
                    .post()
                    .url("https://api.shop.example/integralGoodDetail")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("id",""+id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ProgressDialogUtils.Cancel();
                            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The raw body is logged before parsing.
                            LogUtils.e(response);
                            try {
                                JSONObject o = new JSONObject(response);
                                if(o.getInt("status") == 200){
                                    JSONObject msg = o.getJSONObject("msg");
                                    // The "msg" object is converted back to text and mapped by
                                    // Gson onto integralGoodDetail, which then drives both the
                                    // views and the exchange check.
                                    goodDetail = GsonUtils.parseJSON(msg.toString(), integralGoodDetail.class);
                                    score.setText(goodDetail.getIntegral());
                                    goodname.setText(goodDetail.getName());

                                    if(goodDetail.getBanner_pic()!= null){
                                        // String.split drops trailing empty strings, so
                                        // "x.jpg;y.jpg;" yields two entries, "x.jpg" and "y.jpg".
                                        String[] split = goodDetail.getBanner_pic().split(";");
                                        bannerPic.clear();
                                        bannerPic = Arrays.asList(split);
                                        initBanner();
                                    }
                                    // The style caps every image in the article at the WebView's
                                    // width, so wide images scale down instead of forcing
                                    // horizontal scrolling.
                                    String head = "<head><style>img{max-width:100% !important;}</style></head>";
                                    // With a null base URL the WebView uses about:blank as the
                                    // base, so only absolute URLs in the article resolve.
                                    web.loadDataWithBaseURL(null,head+goodDetail.getArticle(), "text/html", "utf-8", null);

                                    ProgressDialogUtils.Cancel();
                                }else {
                                    ProgressDialogUtils.Cancel();
                                    // For a status other than 200 the "msg" field is read as a
                                    // String and shown to the user.
                                    ToastUtils.showShortToast(o.getString("msg"));
                                }
                            } catch (JSONException e) {
                                ProgressDialogUtils.Cancel();
                                e.printStackTrace();
                            }
                        }
                    });
        }

    }
}
