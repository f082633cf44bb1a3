/*
 * Shows the user's profile from the UserInfo passed in the starting intent and lets each field be
 * changed. Text fields open other activities; sex, birthday, area and the touxiang image are sent
 * to the server from here by HTTP posts. Each successful update writes into the shared userinfo
 * object and posts it on EventBus, and because this activity registers itself in onCreate,
 * onEventMainThread receives that post too and refreshes its own views. The area picker uses
 * province and city lists fetched once at startup and parsed by initDatas. The image path runs
 * camera or gallery, then a system crop to a file, then a multipart upload whose reply
 * MyStringCallback handles.
 */
package com.lorletro.steel.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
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
import com.blankj.utilcode.utils.ToastUtils;
import com.hss01248.dialog.StyledDialog;
import com.hss01248.dialog.interfaces.MyItemDialogListener;
import com.orhanobut.logger.Logger;
import com.lorletro.steel.entity.UserInfo;
import com.lorletro.steel.utils.FilePictrueUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent with the combined storage and camera permission request in
     * verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All three permissions are requested together whenever the write permission alone is found
     * not granted.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            Manifest.permission.CAMERA,
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * File name shared by the camera capture target and the saved cropped image, both in the same
     * external-storage folder, so each new photo or crop replaces the previous one.
     */
    private static final String touxiangName = "image_head.jpg";
    private CircleImageView touxiang;
    private RelativeLayout rl_type, rl_birth, rl_sex, rl_name, rl_putong_type, rl_shifu_type,
            rl_putong_company, rl_nicheng, rl_area, rl_shifu_company, rl_phone, rl_update_phone;
    private TextView type, birth, bind_phone, nicheng,
            sex, name, putong_company, shifu_company, phone, area;
    /**
     * Shared profile object: passed to every editing activity, changed after each successful
     * update and reposted on EventBus; only fillData checks it for null.
     */
    private UserInfo userinfo;
    /**
     * Filled by initDatas from the fetched city list; each province id is its index in that list.
     */
    private ArrayList<Province> provinces;
    /**
     * Every city of every province in one flat list, filtered per province by provideCitiesWith.
     */
    private ArrayList<City> cities;
    private ArrayList<County> counties;
    /**
     * Rebuilt on each provideCitiesWith call to hold the cities of a single province.
     */
    private ArrayList<City> target;
    /**
     * Kept so the selection listener can close the dialog that hosts the selector.
     */
    private AlertDialog addressDialog;
    private TimePickerView pvTime;
    /**
     * The activity itself, used as the context for reading the access token in the upload request.
     */
    private Context tag;
    /**
     * Set when the camera option is chosen, together with uri, which points at the same file.
     */
    private File file;
    private Bitmap bitmap;
    /**
     * Handed to cutImage when the camera result (request 11) returns: a FileProvider content uri
     * on Android 7.0 and later, a plain file uri before.
     */
    private Uri uri;
    /**
     * Where the crop activity is told to write its output; request 33 reads the cropped image back
     * from here.
     */
    private Uri uritempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        this.tag = this;
        // Registration must come before any update is posted so that this screen's own posts reach
        // onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
        userinfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
        // initUI must run first because fillData and initOnClick use the view fields it sets.
        initUI();
        fillData();
        initOnClick();
        // The city list is fetched only if a connection exists at creation; otherwise the province
        // and city lists stay null for the life of the screen.
        if (NetworkUtils.isConnected()) {
            initCityList();
        }
    }

    /**
     * Fetches the province and city list once; a failed request is ignored, and a reply that is
     * not a JSON object is only logged, leaving the lists unset.
     */
    private void initCityList() {
        OkHttpUtils.get().url("https://api.example/getCity").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {}

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                try {
                    JSONObject object = new JSONObject(response);
                    initDatas(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives every UserInfo posted on EventBus, including this screen's own posts, replaces
     * userinfo with it and refreshes the nickname, phone, name and company views; for user type 2
     * the company goes to shifu_company and the work type name is shown, for any other type the
     * company goes to putong_company.
     */
    @Subscribe
    public  void onEventMainThread(UserInfo info){
        this.userinfo = info;
        nicheng.setText(info.getMsg().getNickname());
        phone.setText(info.getMsg().getPhone());
        name.setText(info.getMsg().getReal_name());
        if (info.getMsg().getUser_type()==(2)) {
            shifu_company.setText(info.getMsg().getCompany_name());
            type.setText(info.getMsg().getWork_type_name());
        }else {
            putong_company.setText(info.getMsg().getCompany_name());
        }
    }

    /**
     * Fills the views once from the intent's UserInfo and hides rows by user type: type 2 hides
     * rl_shifu_company, type 3 hides rl_shifu_type, and any other type hides rl_type and writes
     * the company into shifu_company.
     */
    private void fillData() {
       if(userinfo!=null){
           UserInfo.MsgBean msg = userinfo.getMsg();
           nicheng.setText(msg.getNickname());
           phone.setText(msg.getPhone());
           name.setText(msg.getReal_name());

           if (msg.getUser_type()==(2)) {
               rl_shifu_company.setVisibility(View.GONE);
               type.setText(msg.getWork_type_name());
           }else if(msg.getUser_type()==3){
               rl_shifu_type.setVisibility(View.GONE);
           }else{
               rl_type.setVisibility(View.GONE);
               shifu_company.setText(msg.getCompany_name());
           }
           // An empty head_portrait string falls back to the bundled touxiang drawable; a
           // non-empty one is loaded through UILUtils.
           if(msg.getHead_portrait().isEmpty()){
               touxiang.setImageResource(R.mipmap.touxiang);
           }else{
               UILUtils.displayImage(msg.getHead_portrait(),touxiang);
           }

           birth.setText(msg.getBirthday());
           // Province and city are joined with no separator, the same form the area dialog writes
           // back.
           area.setText(msg.getProvince()+msg.getCity());
           sex.setText(msg.getSex());
       }

    }

    /**
     * Each view listed here sends its clicks to onClick, which dispatches on the view id.
     */
    private void initOnClick() {
        rl_putong_company.setOnClickListener(this);
        rl_shifu_company.setOnClickListener(this);
        rl_update_phone.setOnClickListener(this);
        rl_nicheng.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_shifu_type.setOnClickListener(this);
        rl_type.setOnClickListener(this);
        touxiang.setOnClickListener(this);
        rl_birth.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        rl_nicheng.setOnClickListener(this);
        nicheng.setOnClickListener(this);
        bind_phone.setOnClickListener(this);
        rl_name.setOnClickListener(this);
    }

    private void initUI() {
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_nicheng = (RelativeLayout) findViewById(R.id.rl_nicheng);
        rl_update_phone = (RelativeLayout) findViewById(R.id.rl_update_phone);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_shifu_type = (RelativeLayout) findViewById(R.id.rl_shifu_type);
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        rl_putong_type = (RelativeLayout) findViewById(R.id.rl_putong_type);
        rl_shifu_company = (RelativeLayout) findViewById(R.id.rl_shifu_company);
        rl_putong_company = (RelativeLayout) findViewById(R.id.rl_putong_company);
        rl_birth = (RelativeLayout) findViewById(R.id.rl_birth);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        touxiang = (CircleImageView) findViewById(R.id.touxiang);
        birth = (TextView) findViewById(R.id.birth);
        sex = (TextView) findViewById(R.id.sex);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        type = (TextView) findViewById(R.id.type);
        area = (TextView) findViewById(R.id.area);
        putong_company = (TextView) findViewById(R.id.putong_company);
        shifu_company = (TextView) findViewById(R.id.shifu_company);
        nicheng = (TextView) findViewById(R.id.nicheng);
        bind_phone = (TextView) findViewById(R.id.bind_phone);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Editing screens get the whole userinfo as "info", and ChangeNameActivity and
        // ChangePhoneActivity also get a "type" number that differs per row: name 3, nickname 1,
        // either company 2, phone 2, update phone 1.
        switch (v.getId()) {
            case R.id.rl_name:
                intent = new Intent(EditUserInfoActivity.this, ChangeNameActivity.class);
                intent.putExtra("info",userinfo);
                intent.putExtra("type",3);
                startActivity(intent);
                // startAnime overrides the transition right after startActivity, so the new screen
                // slides in from the right.
                startAnime();
                break;
            case R.id.rl_phone:
                intent = new Intent(EditUserInfoActivity.this,ChangePhoneActivity.class);
                intent.putExtra("info",userinfo);
                intent.putExtra("type",2);
                startActivity(intent);
                startAnime();
                break;
            case R.id.rl_nicheng:
                intent = new Intent(EditUserInfoActivity.this,ChangeNameActivity.class);
                intent.putExtra("info",userinfo);
                intent.putExtra("type",1);
                startActivity(intent);
                startAnime();
                break;
            case R.id.rl_sex:
                showSexSelect();
                break;
            case R.id.rl_birth:
                // Birthday can only be set while the shown value is blank; once it is filled,
                // tapping only shows a toast.
                if (TextUtils.isEmpty(birth.getText().toString().trim())) {
                    initDatePicker();
                } else {
                    ToastUtils.showShortToast("生日不能修改！");
                }
                break;
            case R.id.rl_area:
                showCustomAddressDataDialog();
                break;
            case R.id.rl_update_phone:
                intent = new Intent(EditUserInfoActivity.this,ChangePhoneActivity.class);
                intent.putExtra("info",userinfo);
                intent.putExtra("type",1);
                startActivity(intent);
                startAnime();
                break;
            case R.id.rl_type:
                intent = new Intent(EditUserInfoActivity.this,ChangeUserTypeActivity.class);
                intent.putExtra("info",userinfo);
                startActivity(intent);
                startAnime();
                break;
            case R.id.rl_shifu_company:
            case R.id.rl_putong_company:
                intent = new Intent(EditUserInfoActivity.this,ChangeNameActivity.class);
                intent.putExtra("info",userinfo);
                intent.putExtra("type",2);
                startActivity(intent);
                startAnime();
                break;
            case R.id.touxiang:
                if (NetworkUtils.isConnected()) {
                    verifyStoragePermissions(this);
                    // Permission requests are asynchronous, so the photo dialog below opens at
                    // once whether or not the user grants storage or camera access.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this
                                , new String[]{Manifest.permission.CAMERA}
                                , 111);
                    }
                    initSelectFromAlbum();
                } else {
                    ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                }
                break;
            default:
                break;
        }
    }
    /**
     * Checks only the write permission; if it is missing, asks for all of PERMISSIONS_STORAGE, so
     * read and camera access are requested in the same prompt.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // 检查权限
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }

    }
    /**
     * Handles the reply to the multipart upload started in onActivityResult; the request id
     * selects the handler, and only id 1 is acted on.
     */
    public class MyStringCallback extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            // Failures reach the user as a toast with the exception message.
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            LogUtils.e(response);
            switch (id) {
                case 1:
                    Http_First(response);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBefore(Request request, int id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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

        @Override
        public void inProgress(float progress, long total, int id) {
            Logger.d("inProgress:" + progress);
        }

        /**
         * 成功的调用
         *
         * @param response
         */
        private void Http_First(String response) {
            // When the reply's success flag is true, the returned pic path is appended to the
            // static host prefix, stored in userinfo, shown in touxiang and posted on EventBus; a
            // false flag changes nothing, and a missing key is only logged.
            try {
                JSONObject json = new JSONObject(response);
                if (json.getBoolean("success")) {
                    userinfo.getMsg().setHead_portrait("http://static.example/" + json.getString("pic"));
                    UILUtils.displayImage("http://static.example/" + json.getString("pic"), touxiang);
                    EventBus.getDefault().post(userinfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(e, "JSONException");
            }
        }
    }

    /**
     * Parses "citylist" into flat province, city and county lists: each entry's "p" is a province
     * name, "c" its cities with name "n", and each city's "a" its districts with name "s". A
     * province without "c" keeps its place with no cities, and a city without "a" has no
     * districts.
     */
    private void initDatas(JSONObject mJsonObj) {
        try {
            // New lists are made on each call, so a later response replaces the earlier data
            // instead of adding to it.
            provinces = new ArrayList<Province>();
            cities = new ArrayList<City>();
            counties = new ArrayList<County>();
            cities.clear();
            provinces.clear();
            counties.clear();
            // Counts cities seen so far across all provinces; it is incremented before the current
            // city's id is computed.
            int countCity = 0;
            JSONArray jsonArray;

            jsonArray = mJsonObj.getJSONArray("citylist");
            // 所有省
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String province = jsonP.getString("p");
                Province provinceItem = new Province();
                provinceItem.id = i;
                provinceItem.name = province;
                provinces.add(provinceItem);
                // 所有的城市
                JSONArray jsonCs;
                try {
                    jsonCs = jsonP.getJSONArray("c");
                } catch (Exception e1) {
                    continue;
                }
                // 每个省的对应的 城市
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String city = jsonCity.getString("n");// 市名字
                    // 每个城市对应 的区
                    countCity++;
                    City cityItem = new City();
                    // Worked ids: a first province with two cities gives ids 0 and 1; in the next
                    // province countCity is already 3 at its first city, so the ids become 0+3=3
                    // and then 1+4=5. province_id is always i, which is what provideCitiesWith
                    // matches on.
                    if (i == 0) {
                        cityItem.id = j;
                    } else {
                        cityItem.id = j + countCity;
                    }
                    cityItem.name = city;
                    cityItem.province_id = i;
                    cities.add(cityItem);

                    JSONArray jsonAreas;
                    try {
                        jsonAreas = jsonCity.getJSONArray("a");
                    } catch (Exception e) {
                        continue;
                    }
                    for (int k = 0; k < jsonAreas.length(); k++) {
                        String area = jsonAreas.getJSONObject(k).getString(
                                "s");// 区名字
                        County county = new County();
                        // County ids restart at 0 for each city, and city_id is computed the same
                        // way as the owning city's id so the two match.
                        county.id = k;
                        if (i == 0) {
                            county.city_id = j;
                        } else {
                            county.city_id = j + countCity;
                        }
                        county.name = area;
                        counties.add(county);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException from a required key such as citylist, p or n stops parsing and keeps
            // whatever was added before it.
            e.printStackTrace();
        }
    }

    /**
     * Opens the address selector in a dialog fed from the lists built by initDatas; only provinces
     * and cities are offered, because county and street requests get empty lists.
     */
    private void showCustomAddressDataDialog() {
        AddressSelector selector = new AddressSelector(this);
        selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County county, Street street) {
                // Dismisses first, so the dialog closes even if the update request fails or there
                // is no connection.
                if (addressDialog != null) {
                    addressDialog.dismiss();
                }
                final StringBuffer buffer = new StringBuffer("");
                String provinceName = "";
                String cityName = "";
                // A null province or city adds nothing, so the text and parameters may hold only
                // the province, or be empty.
                if (province != null) {
                    buffer.append(province.name);
                    provinceName = province.name;
                }
                if (city != null) {
                    buffer.append(city.name);
                    cityName = city.name;
                }
                if (NetworkUtils.isConnected()) {
                    final String finalProvinceName = provinceName;
                    final String finalCityName = cityName;
                    OkHttpUtils.post().url("https://api.example/regionUp")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("access_token", PreferenceUtils.readToaken(EditUserInfoActivity.this))
                            .addParams("province", provinceName)
                            .addParams("city", cityName)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.e(response);
                                    JSONObject o = null;
                                    try {
                                        o = new JSONObject(response);
                                        // Only status 200 writes the new province and city into
                                        // userinfo and reposts it; any other status leaves the
                                        // model unchanged.
                                        if(o.getInt("status")==200){
                                            area.setText(buffer.toString());
                                            userinfo.getMsg().setProvince(finalProvinceName);
                                            userinfo.getMsg().setCity(finalCityName);
                                            EventBus.getDefault().post(userinfo);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                // Runs right after the request is queued, before its reply, so the area text
                // changes on screen even if the server rejects it or there is no connection.
                area.setText(buffer.toString());

            }
        });
        selector.setAddressProvider(new AddressProvider() {
            @Override
            public void provideProvinces(AddressReceiver<Province> addressReceiver) {
                addressReceiver.send(provinces);
            }

            @Override
            public void provideCitiesWith(int provinceId, AddressReceiver<City> addressReceiver) {
                // Scans every city on each call; the chosen cities keep the ids assigned in
                // initDatas.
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
                addressReceiver.send(new ArrayList<County>());
            }

            @Override
            public void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver) {
                addressReceiver.send(new ArrayList<Street>());
            }
        });
        // The dialog reference is stored so that onAddressSelected can dismiss it.
        addressDialog = new AlertDialog.Builder(this)
                .setView(selector.getView())
                .show();
    }

    /**
     * Shows a bottom list with 男 at position 0 and 女 at position 1; cancelling does nothing.
     */
    private void showSexSelect() {
        final List<String> strings = new ArrayList<>();
        strings.add("男");
        strings.add("女");
        StyledDialog.buildBottomItemDialog(strings, "取消", new MyItemDialogListener() {
            @Override
            public void onItemClick(CharSequence text, int position) {
                LogUtils.e(position);
                String str = "男";
                if (position == 0) {
                    str = "男";
                } else {
                    str = "女";
                }
                final String finalStr = str;

                if (NetworkUtils.isConnected()) {
                    // The server receives position + 1, so 男 is sent as "1" and 女 as "2", while
                    // the label itself is what gets shown and stored in userinfo.
                    OkHttpUtils.post().url("https://api.example/sexUp")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("access_token", PreferenceUtils.readToaken(EditUserInfoActivity.this))
                            .addParams("sex", (position+1) + "")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.e(response);
                                    JSONObject o = null;
                                    try {
                                        o = new JSONObject(response);
                                        // On status 200 the view, the model and the EventBus copy
                                        // are updated; any other status shows the server's msg
                                        // after the generic error string.
                                        if (o.getInt("status") == (200)) {
                                            sex.setText(finalStr);
                                            userinfo.getMsg().setSex(finalStr);
                                            EventBus.getDefault().post(userinfo);
                                        } else {
                                            String str = o.getString("msg");
                                            ToastUtils.showLongToast(getResources().getString(R.string.http_500) + "," + str);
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

            @Override
            public void onBottomBtnClick() {

            }
        }).show();
    }

    /**
     * Opens a year-month-day picker preset to the stored birthday, or to today if none is stored
     * or it does not split into three parts.
     */
    private void initDatePicker() {

        Calendar selectedDate = Calendar.getInstance();//系统当前时间

        String birthday = userinfo.getMsg().getBirthday();
        // Calendar的月份从0开始
        if (!birthday.isEmpty()) {
            String[] split = birthday.split("-");
            if (split.length == 3) {
                // Example: "1990-05-17" splits into 1990, 5 and 17 and sets the calendar to year
                // 1990, month 4, day 17.
                selectedDate.set(Integer.valueOf(split[0]), Integer.valueOf(split[1]) - 1, Integer.valueOf(split[2]));
            }
        }

        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The picked date is sent and stored as yyyy-MM-dd, the same form parsed above.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                final String birthdayStr = format.format(date);
                if (NetworkUtils.isConnected()) {
                    OkHttpUtils.post().url("https://api.example/birthdayUp")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("access_token", PreferenceUtils.readToaken(EditUserInfoActivity.this))
                            .addParams("birthday", birthdayStr)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    JSONObject o = null;
                                    LogUtils.e(response);
                                    try {
                                        o = new JSONObject(response);
                                        if (o.getInt("status") == (200)) {
                                            birth.setText(birthdayStr);
                                            userinfo.getMsg().setBirthday(birthdayStr);
                                            EventBus.getDefault().post(userinfo);
                                        } else {
                                            String str = o.getString("msg");
                                            ToastUtils.showLongToast(getResources().getString(R.string.http_500) + "," + str);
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
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(20)
                .setDate(selectedDate)
                .build();
        // Shown with only the year, month and day columns, as set by the six flags passed to
        // setType.
        pvTime.show();
    }
    /**
     * Builds the photo source dialog with camera, gallery and cancel options; both sources end in
     * cutImage through onActivityResult.
     */
    private void initSelectFromAlbum() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_photo);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, wrapped height and bottom gravity pin the dialog to the bottom edge of the
        // screen.
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        dialog.show();
        dialog.findViewById(R.id.rl_xiangji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The same path later receives the cropped image in onActivityResult.
                file = new File(Environment.getExternalStorageDirectory().getPath() + "/com.lorletro.steel.tuliao", touxiangName);
                // 7.0 调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(EditUserInfoActivity.this,
                            "com.yyhl1.yxhlwhw.fileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // Request code 11 is what onActivityResult treats as a camera result, which then
                // crops the uri set above.
                FilePictrueUtils.startActionCapture(EditUserInfoActivity.this,file,11);

            }
        });
        dialog.findViewById(R.id.rl_xiangce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Gallery selection requires a connection; its result comes back as request 13 and
                // goes on to crop and upload.
                if (NetworkUtils.isConnected()) {
                    // To pick up from the gallery, show up all image files:
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 13);
                } else {
                    ToastUtils.showShortToast("网络请求错误");
                }
            }
        });
        dialog.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Drives the image path: 11 (camera) and 13 (gallery) both go to cutImage, whose result
     * returns as 33 and is saved and uploaded; a result other than RESULT_OK stops the path at
     * that step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11://相机
                if (resultCode == RESULT_OK) {
                    cutImage(uri);
                }
                break;

            case 13://相册
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImageUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    cursor.getString(columnIndex);
                    cursor.close();

                    // The crop is given the content uri returned by the picker itself.
                    cutImage(selectedImageUri);
                }
                break;

            case 33://裁剪后的调用
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    // Reads the crop output from uritempFile, the location set in cutImage; any
                    // failure while reading, writing or starting the upload is only logged.
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
                    File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/com.lorletro.steel.tuliao", touxiangName);
                    if (!file1.getParentFile().exists()){
                        file1.getParentFile().mkdirs();
                    }
                    // Deleting and then creating leaves an empty file for the bitmap to be written
                    // into.
                    if(file1.exists()){
                        file1.delete();
                    }

                    file1.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(file1);
                    // Written as PNG, which ignores the quality value and stores the image without
                    // loss.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    // id(1) routes the reply to Http_First in MyStringCallback; the token is read
                    // with tag as the context.
                    OkHttpUtils.post().addFile("head_portrait", "messenger_01.png", file1)
                            .url("https://api.example/editImg")
                            .addParams("access_token", PreferenceUtils.readToaken(tag))
                            .id(1).build().execute(new MyStringCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 裁剪
     *
     * @param uri
     */
    private void cutImage(Uri uri) {
        // Sends the image to a crop activity through the crop action and waits for request 33,
        // asking for a square 250 by 250 result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // 剪切后直接显示该uri指定的文件
        uritempFile = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        startActivityForResult(intent, 33);
    }
    /**
     * Call right after startActivity; the enter and exit animations mirror those used when leaving
     * through back or onBackPressed.
     */
    public void startAnime() {
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }
    /**
     * Uses the same exit rule as onBackPressed: the screen finishes only when valid() returns
     * false.
     */
    public void back(View v) {
        if (!valid()) {
            finish();
            overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
        }
    }

    /**
     * Returns true when a field is missing and a toast has been shown: an empty nickname is
     * reported first, then an empty province or city. It returns false only when all three are
     * filled, which is the case in which callers let the screen close.
     */
    private boolean valid() {
        boolean result = true;
        UserInfo.MsgBean msg = userinfo.getMsg();
        msg.getBirthday();
        String nickname =msg.getNickname();
        String province = msg.getProvince();
        String city = msg.getCity();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showLongToast("姓名不能为空");
        } else if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
            ToastUtils.showLongToast("地区不能为空");
        } else {
            result = false;
        }
        return result;
    }
    /**
     * Does not call super, so the back key closes the screen only through this check.
     */
    @Override
    public void onBackPressed() {
        if (!valid()) {
            finish();
            overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so that the destroyed activity no longer
        // receives UserInfo posts.
        EventBus.getDefault().unregister(this);
    }

}
