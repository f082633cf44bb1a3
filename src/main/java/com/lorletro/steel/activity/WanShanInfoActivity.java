/*
 * Profile-completion screen for nickname, birthday and region. It prefills the fields from an
 * optional UserInfo extra and, if online, downloads a province/city list into shared fields that
 * the address picker later reads. Each value is uploaded separately: the birthday when a date is
 * picked, the region when an address is picked, and the nickname on save. After a successful
 * upload the shared UserInfo is updated and posted on EventBus. Leaving is refused until a
 * nickname save succeeds, which sets canclose and finishes the activity.
 */
package com.lorletro.steel.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chihane.jdaddressselector.AddressProvider;
import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.UserInfo;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WanShanInfoActivity extends BaseActivity implements View.OnClickListener{
    private EditText etName;
    private TextView birth;
    private TextView area;
    private RelativeLayout rl_area,rl_birth;

    /**
     * Rebuilt and shown each time the birthday row is tapped.
     */
    private TimePickerView pvTime;

    /**
     * provinces, cities and counties are null until the city list response is parsed by
     * initDatas(); the address picker reads provinces and cities.
     */
    private ArrayList<Province> provinces;
    private ArrayList<City> cities;
    private ArrayList<County> counties;
    /**
     * Cities of the province last requested by the address picker; replaced on each request.
     */
    private ArrayList<City> target;
    private AlertDialog addressDialog;
    private UserInfo userinfo;
    /**
     * Becomes true only after a successful nickname save; until then back() and onBackPressed()
     * show a message instead of closing.
     */
    private boolean canclose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wan_shan_info);
        // The "userinfo" extra may be null. The fields are prefilled, and the local copy updated
        // after a save, only when it is present.
        userinfo = (UserInfo) getIntent().getSerializableExtra("userinfo");

        etName = (EditText) findViewById(R.id.et_name);
        birth = (TextView) findViewById(R.id.birth);
        area = (TextView) findViewById(R.id.area);

        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_birth = (RelativeLayout) findViewById(R.id.rl_birth);
        rl_area.setOnClickListener(this);
        rl_birth.setOnClickListener(this);

        if(userinfo!=null){
            etName.setText(userinfo.getMsg().getNickname());
            birth.setText(userinfo.getMsg().getBirthday());
            // Province and city are joined with no separator, the same form the address picker
            // callback writes.
            area.setText(userinfo.getMsg().getProvince()+userinfo.getMsg().getCity());
        }
        // The list is requested only here, so it is fetched only if the device is online when the
        // screen is created.
        if(NetworkUtils.isConnected()){
            initCityList();
        }
    }

    private void initCityList(){
        OkHttpUtils
                .get()
                .url("https://api.shop.example/getCity")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // initDatas() expects a top-level "citylist" array in this object.
                            initDatas(object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void back(View v){

        if(canclose){
            finish();
        }else {
            ToastUtils.showLongToast("请您完善资料后再返回");
        }
    }

    @Override
    public void onBackPressed() {

        if(canclose){
            finish();
        }else {
            ToastUtils.showLongToast("请您完善资料后再返回");
        }
    }

    /**
     * All three fields must be non-empty, but only the nickname is sent here, because the birthday
     * and region are uploaded when they are picked.
     */
    public void save(View v){
        final String nameStr = etName.getText().toString().trim();
        final String birthStr = birth.getText().toString().trim();
        final String areaStr = area.getText().toString().trim();
        if(TextUtils.isEmpty(nameStr)){
            ToastUtils.showLongToast("姓名不能为空");
        }else if(TextUtils.isEmpty(birthStr)){
            ToastUtils.showLongToast("出生日期不能为空");
        }else if (TextUtils.isEmpty(areaStr)){
            ToastUtils.showLongToast("地区不能为空");
        }else {
            // The whole trimmed name must be 2 to 32 characters drawn from the CJK ideograph
            // range, ASCII letters, digits, '-' and '_'; "ab" passes, while "a" and "a b" fail.
            String regex = "[\\u4e00-\\u9fa5a-zA-Z0-9\\-\\_]{2,32}";
            if (!RegexUtils.isMatch(regex,etName.getText().toString().trim())) {
                ToastUtils.showShortToast("输入的姓名与要求不匹配");
            }else {
                OkHttpUtils
                        .post()
                        .url("https://api.shop.example/editName")
                        .addParams("access_key", "YOUR_ACCESS_KEY")
                        .addParams("access_token", PreferenceUtils.readToaken(this))
                        .addParams("nickname", etName.getText().toString().trim())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    int status = object.getInt("status");
                                    // On success, the nickname is copied into the shared UserInfo
                                    // and posted on EventBus. canclose is set, and the activity
                                    // finishes without going through the back check.
                                    if(status==200){
                                        if (userinfo != null) {
                                            userinfo.getMsg().setNickname(etName.getText().toString().trim());
                                            EventBus.getDefault().post(userinfo);
                                        }
                                        canclose = true;
                                        ToastUtils.showShortToast("保存成功");
                                        finish();
                                    }else {
                                        ToastUtils.showShortToast(object.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }


    private void initDatePicker(){
        Calendar selectedDate = Calendar.getInstance();
        // Without a UserInfo extra the picker starts at today's date.
        String birthday = userinfo == null ? "" : userinfo.getMsg().getBirthday();
        if(!birthday.isEmpty()){
            // A "yyyy-MM-dd" birthday such as "1990-05-17" splits into three parts and becomes
            // set(1990, 4, 17), because Calendar months start at 0. Any other part count leaves
            // the date at today.
            String[] split = birthday.split("-");
            if(split.length==3){
                selectedDate.set(Integer.valueOf(split[0]),Integer.valueOf(split[1])-1,Integer.valueOf(split[2]));
            }
        }

        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Uses the same yyyy-MM-dd form that the parsing above expects, so an updated
                // UserInfo reopens the picker at the saved date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                final String format = simpleDateFormat.format(date);
                // The connection is checked only when a date is chosen; offline, a failure toast
                // is shown and nothing is sent.
                if(NetworkUtils.isConnected()){
                    OkHttpUtils
                            .post()
                            .url("https://api.shop.example/birthdayUp")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("access_token",PreferenceUtils.readToaken(WanShanInfoActivity.this))
                            .addParams("birthday",format)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.e(response);
                                    try {
                                        JSONObject o = new JSONObject(response);
                                        if(o.getInt("status")== 200 ){
                                            // The birthday text changes only after the server
                                            // accepts the date, so a rejected date leaves the old
                                            // text in place.
                                            birth.setText(format);
                                            if (userinfo != null) {
                                                userinfo.getMsg().setBirthday(format);
                                                EventBus.getDefault().post(userinfo);
                                            }
                                        }else {
                                            String msg = o.getString("msg");
                                            // Non-200 replies show the http_500 string followed by
                                            // the server's "msg".
                                            ToastUtils.showLongToast(getResources().getString(R.string.http_500)+","+msg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }else {
                    ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                }
            }
        })

                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(20)
                .setDate(selectedDate)
                .build();
        pvTime.show();
    }

    private void showCustomAddressDataDialog() {
        AddressSelector selector = new AddressSelector(this);
        selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County county, Street street) {
                if(addressDialog !=null){
                    addressDialog.dismiss();
                }
                // Collects province then city names, for example "A" + "B" gives "AB", matching
                // the prefill format in onCreate.
                StringBuffer sb = new StringBuffer("");
                String provinceName = "";
                String cityName ="";
                if(province!=null) {
                    sb.append(province.name);
                    provinceName = province.name;
                }
                if (city!=null) {
                    sb.append(city.name);
                    cityName = city.name;
                }

                if(NetworkUtils.isConnected()){
                    // provinceName and cityName are reassigned above, so the callback needs these
                    // final copies to capture them.
                    final String finalProvinceName = provinceName;
                    final String finalCityName = cityName;
                    OkHttpUtils
                            .post()
                            .url("https://api.shop.example/regionUp")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("access_token", PreferenceUtils.readToaken(WanShanInfoActivity.this))
                            .addParams("province",provinceName)
                            .addParams("city",cityName)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.e(response);
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        int status = object.getInt("status");
                                        if(status==200){
                                            // On success the area text is set again, and the
                                            // shared UserInfo gets the new province and city
                                            // before it is posted.
                                            area.setText(sb.toString());
                                            if (userinfo != null) {
                                                userinfo.getMsg().setProvince(finalProvinceName);
                                                userinfo.getMsg().setCity(finalCityName);
                                                EventBus.getDefault().post(userinfo);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

                // The area text is set at once, whatever the network state or the server's reply,
                // so the screen shows the pick even when nothing was uploaded.
                area.setText(sb.toString());
            }
        });
        selector.setAddressProvider(new AddressProvider() {
            @Override
            public void provideProvinces(AddressReceiver<Province> addressReceiver) {
                addressReceiver.send(provinces);
            }
            @Override
            public void provideCitiesWith(int provinceId, AddressReceiver<City> addressReceiver) {
                // Scans every city and keeps those whose province_id equals the picked province;
                // initDatas() set that id to the province's index in citylist.
                target = new ArrayList<City>();
                target.clear();
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).province_id == provinceId) {
                        target.add(cities.get(i));
                    }
                }
                addressReceiver.send(target);
            }
            @Override
            public void provideCountiesWith(int cityId, AddressReceiver<County> addressReceiver) {
                // The county and street levels always receive empty lists, so the picker offers no
                // choice below city.
                addressReceiver.send(new ArrayList<>());
            }
            @Override
            public void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver) {
                addressReceiver.send(new ArrayList<>());
            }
        });
        // addressDialog is kept so the selection callback can dismiss this dialog.
        addressDialog = new AlertDialog.Builder(this).setView(selector.getView()).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_birth:
                initDatePicker();
                break;
            case R.id.rl_area:
                showCustomAddressDataDialog();
                break;
        }

    }

    /**
     * Turns the "citylist" JSON into Province, City and County lists. A province's id is its
     * index, and it is kept even if it has no "c" array; a city is kept even without an "a" array.
     */
    private void initDatas(JSONObject mJsonObj) {
        try {
            provinces = new ArrayList<Province>();
            cities = new ArrayList<City>();
            counties = new ArrayList<County>();
            // Running count of all cities so far, including the current one, used to make city ids
            // unique across provinces.
            int countCity = 0;
            cities.clear();
            provinces.clear();
            counties.clear();

            // If "citylist" is missing, the JSONException is caught below and the three lists stay
            // empty.
            JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String province = jsonP.getString("p");

                Province provinceItem = new Province();
                provinceItem.id = i;
                provinceItem.name = province;

                provinces.add(provinceItem);

                JSONArray jsonCs = null;
                try {
                    jsonCs = jsonP.getJSONArray("c");
                } catch (Exception e1) {
                    // A province without a "c" array is still listed, but it has no cities.
                    continue;
                }
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String city = jsonCity.getString("n");
                    countCity++;
                    City cityItem = new City();
                    // For the first province the city ids are 0..n-1. Later, countCity is added:
                    // after 3 cities in province 0, province 1 gives ids 0+4=4, 1+5=6, 2+6=8.
                    // These ids are unique but not consecutive.
                    if (i==0) {
                        cityItem.id = j;
                    }
                    else {
                        cityItem.id = j+countCity;

                    }
                    cityItem.name = city;
                    cityItem.province_id = i;
                    cities.add(cityItem);

                    JSONArray jsonAreas = null;
                    try {
                        jsonAreas = jsonCity.getJSONArray("a");
                    } catch (Exception e) {
                        continue;
                    }
                    for (int k = 0; k < jsonAreas.length(); k++) {
                        String area = jsonAreas.getJSONObject(k).getString("s");
                        County county = new County();
                        // County ids restart at 0 for each city; city_id uses the same formula as
                        // that city's id.
                        county.id = k;
                        if (i==0) {
                            county.city_id = j;
                        }
                        else {
                            county.city_id = j+countCity;

                        }
                        county.name = area;
                        counties.add(county);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
