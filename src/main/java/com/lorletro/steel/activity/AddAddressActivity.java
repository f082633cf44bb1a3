/*
 * Edits a delivery address when one arrives in the intent, and otherwise creates a new one. On
 * start it fetches the province/city/county tree once, only when online, and flattens it into
 * three lists linked by ids. The AddressSelector dialog pulls each level from those lists through
 * an AddressProvider. The chosen names are held in province, city and area until save posts them
 * with the form fields to the add or edit endpoint. On success, save posts DeliveryAddrUpdateEv
 * over EventBus and closes the screen.
 */
package com.lorletro.steel.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import chihane.jdaddressselector.AddressProvider;
import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.DeliveryAddress;
import com.lorletro.steel.model.DeliveryAddrUpdateEv;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或编辑收货地址
 */
public class AddAddressActivity extends BaseActivity {

    /**
     * Null in add mode; when set, it changes the title, prefills the form and makes save call the
     * edit endpoint with its ID.
     */
    private DeliveryAddress deliveryAddress;
    private EditText et_name, et_phone, et_address;
    private TextView tv_area;
    private Switch sw_default;
    /**
     * Names of the picked region levels, sent unchanged by save; they stay empty strings until a
     * pick or prefill, so saving without a pick posts empty values.
     */
    private String province = "", city = "", area = "";
    /**
     * Filled only by initDatas; if the fetch does not succeed they stay empty and the selector
     * offers no provinces.
     */
    private ArrayList<Province> provinces = new ArrayList<>();
    private ArrayList<City> cities = new ArrayList<>();
    private ArrayList<County> counties = new ArrayList<>();
    /**
     * Kept so the selection listener can dismiss the dialog that hosts the selector.
     */
    private AlertDialog addressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // Read before initUI, which uses it to choose between add and edit mode.
        deliveryAddress = (DeliveryAddress) getIntent().getSerializableExtra("deliveryAddress");
        initUI();
        // initCityList is called only here, so without a connection at creation this screen
        // instance never loads the region lists.
        if (NetworkUtils.isConnected()) {
            initCityList();
        }
    }

    private void initUI() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_area = (TextView) findViewById(R.id.tv_area);
        sw_default = (Switch) findViewById(R.id.sw_default);
        findViewById(R.id.rl_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomAddressDataDialog();
            }
        });
        // Edit mode prefills from the passed address; is_default 1 turns the switch on and any
        // other value leaves it off.
        if (deliveryAddress != null) {
            ((TextView) findViewById(R.id.tv_title)).setText("编辑收货地址");
            province = deliveryAddress.getProvince();
            city = deliveryAddress.getCity();
            area = deliveryAddress.getArea();
            et_name.setText(deliveryAddress.getName());
            et_phone.setText(deliveryAddress.getPhone());
            et_address.setText(deliveryAddress.getAddress());
            tv_area.setText(province + city + area);
            sw_default.setChecked(deliveryAddress.getIs_default() == 1);
        }
    }

    /**
     * Loads the region tree asynchronously; the error callback does nothing and a body that is not
     * JSON is only printed, so in both cases the lists stay empty.
     */
    private void initCityList() {
        OkHttpUtils.get().url("https://api.example/getCity").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {}

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                try {
                    initDatas(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 省市区数据，市的id和区的city_id按全部市的顺序编号
     */
    private void initDatas(JSONObject mJsonObj) throws JSONException {
        // Expects citylist as an array of provinces {p, c:[{n, a:[{s}]}]}. A province id is its
        // array index i, and city ids run on across all provinces. Example: if province 0 has 3
        // cities they get ids 0, 1 and 2, and province 1's first city gets id 3.
        JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonP = jsonArray.getJSONObject(i);
            Province provinceItem = new Province();
            provinceItem.id = i;
            provinceItem.name = jsonP.getString("p");
            provinces.add(provinceItem);
            JSONArray jsonCs = jsonP.getJSONArray("c");
            for (int j = 0; j < jsonCs.length(); j++) {
                JSONObject jsonCity = jsonCs.getJSONObject(j);
                City cityItem = new City();
                // cities.size() before the add gives each city a unique id across all provinces;
                // provideCountiesWith matches counties on this id, so numbering cities per
                // province would give counties of different provinces the same city_id.
                cityItem.id = cities.size();
                cityItem.name = jsonCity.getString("n");
                cityItem.province_id = i;
                cities.add(cityItem);
                JSONArray jsonAreas = jsonCity.getJSONArray("a");
                for (int k = 0; k < jsonAreas.length(); k++) {
                    County county = new County();
                    // A county id is only its index within its city, so ids repeat across cities;
                    // lookups go through city_id, and provideStreetsWith returns the same empty
                    // list whatever id it gets.
                    county.id = k;
                    county.city_id = cityItem.id;
                    county.name = jsonAreas.getJSONObject(k).getString("s");
                    counties.add(county);
                }
            }
        }
    }

    /**
     * Builds a new selector on each tap; the provider answers every level at once from the
     * in-memory lists filled by initDatas.
     */
    private void showCustomAddressDataDialog() {
        AddressSelector selector = new AddressSelector(this);
        selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province p, City c, County county, Street street) {
                if (addressDialog != null) {
                    addressDialog.dismiss();
                }
                // A level passed as null becomes an empty string, so tv_area and the saved fields
                // never get the text "null" from concatenation.
                province = p == null ? "" : p.name;
                city = c == null ? "" : c.name;
                area = county == null ? "" : county.name;
                tv_area.setText(province + city + area);
            }
        });
        selector.setAddressProvider(new AddressProvider() {
            @Override
            public void provideProvinces(AddressReceiver<Province> addressReceiver) {
                addressReceiver.send(provinces);
            }

            @Override
            public void provideCitiesWith(int provinceId, AddressReceiver<City> addressReceiver) {
                // Linear scan over all cities by province_id; for example, provinceId 1 returns
                // the cities that initDatas built from the second citylist entry.
                ArrayList<City> target = new ArrayList<City>();
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).province_id == provinceId) {
                        target.add(cities.get(i));
                    }
                }
                addressReceiver.send(target);
            }

            @Override
            public void provideCountiesWith(int cityId, AddressReceiver<County> addressReceiver) {
                // Same scan for counties, matched on the global city id that initDatas assigned.
                ArrayList<County> target = new ArrayList<County>();
                for (int i = 0; i < counties.size(); i++) {
                    if (counties.get(i).city_id == cityId) {
                        target.add(counties.get(i));
                    }
                }
                addressReceiver.send(target);
            }

            @Override
            public void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver) {
                // No street data exists, so this level always gets an empty list.
                addressReceiver.send(new ArrayList<Street>());
            }
        });
        // Stored so onAddressSelected can dismiss it; the selector's view is the dialog's whole
        // content.
        addressDialog = new AlertDialog.Builder(this)
                .setView(selector.getView())
                .show();
    }

    /**
     * All fields are shared between add and edit; only the URL and the extra id param differ. Text
     * fields are trimmed and is_default goes as "1" or "0". Nothing is checked locally, so on a
     * non-200 status the server's msg is what the user sees.
     */
    public void save(View v) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
            return;
        }
        PostFormBuilder builder = OkHttpUtils.post();
        if (deliveryAddress == null) {
            builder.url("https://api.example/addAddress");
        } else {
            builder.url("https://api.example/editAddress")
                    .addParams("id", deliveryAddress.getID() + "");
        }
        builder.addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .addParams("name", et_name.getText().toString().trim())
                .addParams("phone", et_phone.getText().toString().trim())
                .addParams("province", province)
                .addParams("city", city)
                .addParams("area", area)
                .addParams("address", et_address.getText().toString().trim())
                .addParams("is_default", sw_default.isChecked() ? "1" : "0")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only status 200 counts as success: DeliveryAddrUpdateEv(true) goes
                            // to EventBus subscribers and the screen closes; any other status
                            // shows msg, and a body that is not JSON is only printed.
                            if (json.getInt("status") == 200) {
                                EventBus.getDefault().post(new DeliveryAddrUpdateEv(true));
                                closeCurrActivity();
                            } else {
                                ToastUtils.showShortToast(json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void back(View v) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    /**
     * Shared by back and the system back key: finish, then the backward slide transition.
     */
    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }
}
