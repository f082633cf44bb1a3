/*
 * Converts a user's points into cash in one of two modes, chosen by whether the launching Intent
 * carries a dealer id. In dealer mode the screen loads the redeemable points, the conversion ratio
 * and the minimum from the server, prefills the input, recomputes a cash preview on every edit,
 * and submits the typed amount after local checks. Without a dealer id it loads a server-computed
 * total, locks the input, and submits without an amount. Bank card details arrive through the
 * Intent and are refreshed by EventBus events, and the first card binding triggers the points
 * load. A province/city picker, built from a bundled JSON asset on a background thread, drives a
 * request for that city's companies, which are listed in a bottom dialog. Response callbacks write
 * RATIO, integral and min_integral, which the text watcher and exchange later read.
 */
package com.lorletro.steel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.google.gson.Gson;
import com.lorletro.steel.entity.BankCardInfo;
import com.lorletro.steel.entity.BankCardInfo2;
import com.lorletro.steel.entity.CompanyInfo;
import com.lorletro.steel.entity.Distributor;
import com.lorletro.steel.entity.Proportion;
import com.lorletro.steel.model.BalanceEve;
import com.lorletro.steel.model.JsonBean;
import com.lorletro.steel.utils.GetJsonDataUtil;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreToCashActivity extends BaseActivity {
    private TextView scoreleft, promptScore, user, area, company, bank;
    private TextView tvExchange;
    private EditText etScore;
    /**
     * city_id stays -1 until a city is confirmed in areaSelect, which sets it to 1. The company
     * row checks it before opening the company dialog. company_id holds the tapped row index and
     * is reset to -1 on each new city.
     */
    private int city_id = -1, company_id = -1;
    /**
     * The three picker levels are parallel lists filled by initJsonData. Index i of options2Items
     * holds the city names of province i in options1Items. options3Items[i][c] holds the districts
     * of that city, or a single empty string when it has none.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Each successful loadDistributor response replaces this list with a new one. The company
     * dialog reads the field at the moment it opens.
     */
    private List<CompanyInfo> companyList = new ArrayList<>();
    private List<Proportion> proportionList = new ArrayList<>();
    private List<Distributor> distributorList = new ArrayList<>();
    /**
     * Null means no card is bound yet. In that case the bank row opens the card screen without
     * extras, and the first card-change event creates the object and starts the points load.
     */
    private BankCardInfo bankcardinfo;
    /**
     * Taken from the launching Intent and overwritten by each BalanceEve event.
     */
    private String balance;
    private RelativeLayout rl_area , rl_company;
    private LinearLayout rl_bank;
    /**
     * Both names are overwritten by the picker before initJXS sends the city.
     */
    private String province = "福建省";
    private String city = "北京市";
    private String integral;//积分换现总数
    private int integral_id = -1;//选择的经销商ID
    /**
     * Points needed per unit of cash. The text watcher divides the typed points by it, and
     * initOkToHttp replaces it with the first proportion entry. Example: with RATIO 100, 2500
     * points preview as 25.00.
     */
    private int RATIO = 1 ;//积分转换钱的比例
    /**
     * Last cash preview computed by the text watcher, rounded to two decimals.
     */
    private BigDecimal bd;
    private Distributor distributor;
    private String dealer_id;//经销商id
    private String dealer_name;//经销商名称
    /**
     * Stays 100 until the dealer points response replaces it with the first proportion entry's
     * withdrawal minimum.
     */
    private int min_integral = 100;//起兑必须的积分
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound by initUI before fillData and the response callbacks write to
        // them, which is why initUI runs first.
        setContentView(R.layout.activity_score_to_cash);
        // Registered before any request starts, so card and balance events posted while this
        // screen is open reach the two subscriber methods.
        EventBus.getDefault().register(this);
        balance = getIntent().getStringExtra("balance");
        dealer_id = getIntent().getStringExtra("dealer_id");
        dealer_name = getIntent().getStringExtra("dealer_name");
        bankcardinfo = (BankCardInfo) getIntent().getSerializableExtra("bankcardinfo");
        initUI();
        // Only the dealer-mode response fills this hint line, so it is hidden in one-key mode.
        if (TextUtils.isEmpty(dealer_id)){
            scoreleft.setVisibility(View.GONE);
        }
        initData();
        initOkToHttp();
        fillData();
    }

    private void initData() {

    }

    /**
     * Fetches a ratio from the proportion endpoint. Status 200 parses msg as an integer into
     * RATIO. Status 500 shows a notice that exchange is not open yet and closes the screen. Any
     * other status is ignored.
     */
    private void initRatio() {
        OkHttpUtils.post().url("https://shop-api.example/proportion")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .build().execute(new StringCallback() {
            @Override
            public void onError(final Call call, final Exception e, final int id) {
                ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
            }

            @Override
            public void onResponse(final String response, final int id) {
                LogUtils.e(response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 200) {
                        RATIO = Integer.valueOf(object.getString("msg"));
                    }else if (object.getInt("status") == 500){
                        ToastUtils.showShortToast("积分兑现未开启，敬请期待！");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Binds the views, attaches the row click handlers and the input watcher, then starts parsing
     * the province asset off the main thread.
     */
    private void initUI() {
        etScore = (EditText) findViewById(R.id.score);
        scoreleft = (TextView) findViewById(R.id.tv2);
        tvExchange = (TextView) findViewById(R.id.tv_exchange);
        promptScore = (TextView) findViewById(R.id.promptScore);
        user = (TextView) findViewById(R.id.tv_user);
        area = (TextView) findViewById(R.id.tv_area);
        company = (TextView) findViewById(R.id.tv_company_name);
        bank = (TextView) findViewById(R.id.tv_bankname);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_bank = (LinearLayout) findViewById(R.id.ll_user_bank);
        rl_company = (RelativeLayout) findViewById(R.id.rl_company);
        rl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaSelect();
            }
        });
        rl_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The company list is only requested after a city is confirmed, so this guard
                // keeps the dialog from opening before then.
                if (city_id == -1)
                    ToastUtils.showShortToast("请选择城市");
                else {
                    changeCompany();
                }
            }
        });
        rl_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing card is handed to the card screen under the "bankcard" key. Without
                // one, the screen is opened with no extras.
                if (bankcardinfo != null) {
                    Intent intent = new Intent(ScoreToCashActivity.this, BankCardInfoActivity.class);
                    intent.putExtra("bankcard", bankcardinfo);
                    startActivity(intent);
                    activityAnime();
                } else {
                    startActivity(new Intent(ScoreToCashActivity.this, BankCardInfoActivity.class));
                    activityAnime();
                }
            }
        });

        etScore.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A leading zero clears the whole field, so the input can never start with 0, and
                // "0" alone is rejected too. Clearing runs this watcher again with empty text,
                // which resets the preview to 0.00 and shows the prompt.
                if (s.toString().startsWith("0")) {
                    etScore.setText("");
                } else {
                    if (!s.toString().isEmpty()) {
                        // Cash is points times 1/RATIO, rounded half-up to two decimals. Example:
                        // with RATIO 100, 1234 becomes 12.34 and 5 becomes 0.05. With RATIO 3, 10
                        // gives 3.333… and shows 3.33.
                        Double realRatio = (double) 1 / RATIO;
                        bd = new BigDecimal("" + Double.valueOf(s.toString()) * realRatio);
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                        tvExchange.setText(" " + bd.toString());
                    } else
                        tvExchange.setText(" 0.00");
                }
                // The prompt is visible only while the field is empty.
                if (s.toString().equals("") || s.length() == 0) {
                    promptScore.setVisibility(View.VISIBLE);
                } else {
                    promptScore.setVisibility(View.GONE);
                }
            }
        });
        // Parsing the asset runs on its own thread. The option lists it fills are read by the
        // picker when the area row is tapped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initJsonData();
            }
        }).start();
    }


    /**
     * 立即兑现
     *
     * @param v
     */
    public void exchange(View v) {
        // One-key mode skips all local amount checks and lets the server decide the amount. Status
        // 200 opens the success screen with the forward slide and closes this one. Any other
        // status shows the server's msg.
        if (TextUtils.isEmpty(dealer_id)){
            OkHttpUtils.get()
                    .url("https://shop-api.example/op_onkey_cash")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(ScoreToCashActivity.this))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(final Call call, final Exception e, final int id) {
                            ToastUtils.showShortToast("网络请求错误");
                        }

                        @Override
                        public void onResponse(final String response, final int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("status") == 200) {
                                    startActivity(new Intent(ScoreToCashActivity.this, ScoreExchangeSuccessActivity.class));
                                    overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                                    finish();
                                } else {
                                    ToastUtils.showShortToast(object.get("msg").toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            return;
        }
        // Dealer mode checks, in order, that the field is non-empty, that the points are loaded
        // and not exceeded, and that the minimum is met. Example: with integral "850.00" and a
        // minimum of 100, 900 is refused as insufficient, 50 as below the minimum, and 300 is
        // sent.
        String score = etScore.getText().toString();
        if (score.isEmpty()) {
            ToastUtils.showShortToast("请输入兑现积分");
            return;
        } else {
            // integral stays null until the integralCash response succeeds, so pressing exchange
            // before that reports insufficient points.
            if (integral == null || Double.valueOf(score) > Double.valueOf(integral)) {
                ToastUtils.showShortToast("积分不足");
                return;
            }
            if (Double.valueOf(score) < min_integral) {
                ToastUtils.showShortToast("兑现积分必须大于等于" + min_integral);
                return;
            }
        }
        // Sends the typed points with dealer_id as distributor_id. MyStringCallBack handles the
        // reply the same way the one-key branch does.
        OkHttpUtils.get()
                .url("https://shop-api.example/inferIntegral")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(ScoreToCashActivity.this))
                .addParams("distributor_id", "" + dealer_id)
                .addParams("integral", score)
                .build()
                .execute(new MyStringCallBack());


    }

    /**
     * 返回上一个页面
     *
     * @param v
     */
    public void back(View v) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same exit path as the back button, so the reverse slide animation
        // also plays.
        closeCurrActivity();
    }

    /**
     * 退出当前Activity
     */
    public void closeCurrActivity() {
        finish();
        // Applied right after finish so the closing transition slides the opposite way to
        // activityAnime.
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    /**
     * 开启新Activity限制性动画
     */
    private void activityAnime() {
        // Must be called directly after startActivity for the forward slide to apply to that
        // launch.
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }

    //****************************************************************************************//

    private void initJsonData() {//解析数据

        /**
         * 注意：assets 目录下的Json文件仅供demo演示用，实际使用可自行替换文件
         * 关键逻辑在于循环体
         *
         * */

        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据

        // Unreadable asset content yields an empty or partial list from parseData, and the loops
        // below then build correspondingly fewer entries.
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // Every province gets exactly one city list and one district list, so the three levels
        // stay the same length at every index the picker can reach.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // The empty string keeps a third-level entry for every city, so
                    // options3Items[i][c] exists even for cities with no districts.
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Each array element is converted by Gson on its own. Any exception stops the loop and returns
     * the entries parsed before it, so malformed input yields an empty or shortened list rather
     * than an error.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * On confirm, stores the chosen province and city names, shows them joined, marks a city as
     * chosen, clears the company choice, and requests the companies for that city.
     */
    private void areaSelect() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ScoreToCashActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Province text and city name are joined with no separator. Example: a province
                // "A" and city "B" display as "AB".
                String address = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(option2);
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(option2);
                area.setText(address);
                city_id = 1;
                // The company list is per city, so any earlier company choice is dropped before
                // the new list is requested.
                company_id = -1;
                company.setText("");
                initJXS();
            }
        })

                .setTitleText("城市选择").setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setSubmitText("确定")
                .setCancelText("取消")
                .setSubCalSize(17)
                .setTitleSize(17)
                .setTitleColor(Color.rgb(51,51,51))
                .setSubmitColor(Color.rgb(61,141,135))
                .setCancelColor(Color.rgb(61,141,135))
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setContentTextSize(16)
                .setTextColorCenter(Color.rgb(61,141,135))
                .setDividerColor(Color.rgb(51,51,51))
                .setLineSpacingMultiplier(2.0f)
                .setCyclic(false, false, false)
                .setSelectOptions(12, 1)
                .build();

        // Only the first two levels are handed to the picker, so the district lists in
        // options3Items are not shown here.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }


    private void fillData() {
        // Shows the holder's name, and the bank name followed by the card number in parentheses,
        // e.g. "Bank(1234)".
        if (bankcardinfo != null) {
            user.setText(bankcardinfo.getReal_name());
            bank.setText(bankcardinfo.getBank_name() + "(" + bankcardinfo.getBank_number() + ")");
        }
    }

    private void changeCompany() {
        // Shows a full-width dialog anchored to the bottom, listing companyList. Tapping a row
        // shows its name, stores the row index in company_id and the entity id in integral_id,
        // then dismisses the dialog.
        final Dialog dialog = new Dialog(ScoreToCashActivity.this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_district);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置显示位置
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        lp.gravity = Gravity.BOTTOM;
        // The width, height and gravity changes take effect only once written back to the window.
        window.setAttributes(lp);
        dialog.show();

        ListView dialog_lv = (ListView) dialog.findViewById(R.id.dialog_lv);
        // The adapter is built over the list object current when the dialog opens, so a later
        // company response does not change an open dialog.
        CommonAdapter<CompanyInfo> adapter = new CommonAdapter<CompanyInfo>(ScoreToCashActivity.this, R.layout.dialog_district_lv_item, companyList) {
            @Override
            protected void convert(ViewHolder viewHolder, CompanyInfo item, int position) {
                viewHolder.setText(R.id.tv_district_name, item.getCompany_name());
            }
        };
        dialog_lv.setAdapter(adapter);
        dialog_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                company.setText(companyList.get(position).getCompany_name());
                company_id = position;
                integral_id = companyList.get(position).getId();
                dialog.dismiss();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(BalanceEve event) {
        // Keeps balance in step with balance events posted elsewhere while this screen is alive.
        balance = event.getBalance();
    }

    @Subscribe
    public void onEventMainThread(BankCardInfo2 info) {
        // Only type 2 events change the displayed card, and all other types are ignored.
        if (info.getType() == 2) {//改变银行卡
            user.setText(info.getReal_name());
            bank.setText(info.getBank_name() + "(" + info.getBank_number() + ")");
            // With no card on record, the first binding creates the holder object and repeats the
            // points load, now that a card exists.
            if (bankcardinfo == null) {//首次绑卡：载入可兑现积分
                bankcardinfo = new BankCardInfo();
                initOkToHttp();
            }
            bankcardinfo.setReal_name(info.getReal_name());
            bankcardinfo.setBank_name(info.getBank_name());
            bankcardinfo.setId(info.getId());
            bankcardinfo.setBank_card_number(info.getBank_card_number());
        }
    }

    private void initJXS() {
        // Whenever the name contains 市 anywhere, its last character is dropped before sending. For
        // example, 厦门市 becomes 厦门. The city field itself is changed, so the next picker confirm
        // supplies a fresh name.
        if (city.contains("市")) {
            city = city.substring(0, city.length() - 1);
        }

        OkHttpUtils.get()
                .url("https://shop-api.example/loadDistributor")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("city", city)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(final Call call, final Exception e, final int id) {
                        ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                    }

                    @Override
                    public void onResponse(final String response, final int id) {
                        LogUtils.e(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Status 200 replaces companyList with the parsed list. Status 500
                            // shows the not-open notice and closes the screen. Other statuses
                            // leave the previous list in place.
                            if (object.getInt("status") == 200) {
                                JSONArray msg = object.getJSONArray("msg");
                                companyList.clear();
                                companyList = GsonUtils.jsonToList(msg.toString(), CompanyInfo.class);
                            }else if (object.getInt("status") == 500){
                                ToastUtils.showShortToast("积分兑现未开启，敬请期待！");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Dealer mode loads the dealer's redeemable points and ratios. One-key mode loads a
     * server-computed total and cash amount. Both report any non-200 status as the card not being
     * bound.
     */
    private void initOkToHttp() {
        if (!TextUtils.isEmpty(dealer_id)){
            OkHttpUtils.get()
                    .url("https://shop-api.example/integralCash")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("distributor_id",dealer_id)
                    .addParams("access_token", PreferenceUtils.readToaken(ScoreToCashActivity.this))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(final Call call, final Exception e, final int id) {
                            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                        }

                        @Override
                        public void onResponse(final String response, final int id) {
                            LogUtils.e(response);
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("status") == 200) {
                                    JSONObject msg = object.getJSONObject("msg");
                                    proportionList.clear();
                                    integral = msg.getString("integral");
                                    proportionList = GsonUtils.jsonToList(msg.getJSONArray("proportion").toString(), Proportion.class);
                                    // RATIO must be set before the setText below, because setText
                                    // fires the watcher, which computes the preview with the
                                    // current RATIO.
                                    RATIO = proportionList.get(0).getProportion();

                                    min_integral = proportionList.get(0).getWithdraw_min_integral();
                                    // Only the integer part before the decimal point is prefilled,
                                    // with the cursor at its end. Example: "1234.56" fills "1234".
                                    // "0.50" fills "0", which the watcher then clears, leaving a
                                    // 0.00 preview.
                                    String int_integral = integral.substring(0,integral.indexOf("."));
                                    etScore.setText(int_integral);
                                    etScore.setSelection(int_integral.length());
                                    // Shows the dealer name followed by the minimum points needed
                                    // to start an exchange.
                                    scoreleft.setText(dealer_name+",最低"+min_integral+"积分起兑");
                                }else{
                                    ToastUtils.showShortToast("请先绑定银行卡！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }else {
            OkHttpUtils.get()
                    .url("https://shop-api.example/onekey_cash_new")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(ScoreToCashActivity.this))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(final Call call, final Exception e, final int id) {
                            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                        }

                        @Override
                        public void onResponse(final String response, final int id) {
                            LogUtils.e(response);
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("status") == 200) {
                                    JSONObject msg = object.getJSONObject("msg");
                                    // Setting the points fires the watcher, which writes its own
                                    // preview first. The server's exchange_money is set afterwards
                                    // so its value is the one shown, and the field is then locked
                                    // against edits.
                                    etScore.setText(msg.getString("heji_exchange"));
                                    tvExchange.setText(msg.getString("exchange_money"));
                                    etScore.setEnabled(false);
                                }else{
                                    ToastUtils.showShortToast("请先绑定银行卡！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    class MyStringCallBack extends StringCallback{

        @Override
        public void onError(Call call, Exception e, int id) {

        }

        /**
         * Status 200 opens the success screen with the forward slide and finishes this activity.
         * Any other status shows the server's msg text.
         */
        @Override
        public void onResponse(String response, int id) {
            LogUtils.e(response);
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("status") == 200){
                    startActivity(new Intent(ScoreToCashActivity.this,ScoreExchangeSuccessActivity.class));
                    overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    finish();
                }else{
                    ToastUtils.showShortToast(object.get("msg").toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
