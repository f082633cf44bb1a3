/*
 * Runs a phone-number registration screen for one of two account types, passed in as "IAMBUYER" or
 * "IAMMASTER". Once the view exists it wires the click handler, loads a province and city list for
 * the address picker, and for "IAMMASTER" also loads work types on a background thread into a
 * single-choice dialog. The phone number is checked against the server when its field loses focus
 * and again before an SMS code is requested, which also starts a 60-second countdown. On register,
 * the inputs are validated and a RegisterEvent is posted on EventBus, built from phoneStr, the
 * picked address names and, for "IAMMASTER", the picked work type.
 */
package com.lorletro.steel.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.lorletro.steel.model.RegisterEvent;
import com.lorletro.steel.model.registermodel.Msg;
import com.lorletro.steel.model.registermodel.WorkTypeModel;
import com.lorletro.steel.utils.ACache;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.isRepeatClickUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RegisterFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText phone,password;
    private EditText verificationcode;
    private Button btn_verification,btn_register;
    private TextView tv_qiehuan,tv_birthday,tv_address;
    private RelativeLayout rl_birthday,rl_address;//生日和地区
    private MaterialDialog dialog;
    /**
     * Filled by ParserJson from the work-type response; its order must match nameList so a dialog
     * index maps back to the same Msg.
     */
    private List<Msg> msgList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    private CommonAdapter<Msg> worktypeCommonAdapter;
    /**
     * Flipped on every ShowDialog call and read nowhere else.
     */
    private boolean isdown = true;
    /**
     * Created anew on each accepted code request and cancelled in onDestroy so ticks stop touching
     * the button after teardown.
     */
    private TimeCount time;
    private TimePickerView pvTime;//DatePicker
    /**
     * phoneStr is the number captured on focus loss or code request; valid() compares it with the
     * field before registering.
     */
    private String phoneStr = "", passwordStr = "";//phoneStr:输入的手机号
    /**
     * provinceName and cityName are set only by the address selector callback and start empty.
     */
    private String provinceName = "";// 地址变量
    private String cityName = "";
    private String regionName = ""; // 地址变量
    /**
     * Province, city and county lists are rebuilt by initDatas and stay null until the city list
     * response arrives.
     */
    private ArrayList<Province> provinces;
    private ArrayList<City> cities;
    /**
     * Rebuilt on each provideCitiesWith call with just the cities of the requested province.
     */
    private ArrayList<City> target;
    private ArrayList<County> counties;
    /**
     * Kept so the selection listener can dismiss the dialog that hosts the selector.
     */
    private AlertDialog addressDialog;
    /**
     * Stays null until a work type is chosen in the dialog; "IAMMASTER" registration stops and
     * reopens the dialog while it is null.
     */
    private Msg workType;
    private String mType;
    /**
     * Root of the inflated layout, used for view lookups and for posting work from background
     * threads back to the main thread.
     */
    private View view;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework re-creates fragments through this no-argument constructor, so the type must
     * travel in the arguments Bundle rather than a constructor.
     */
    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type IAMBUYER or IAMMASTER.
     * @return A new instance of fragment RegisterFragment.
     */
    public static RegisterFragment newInstance(String type) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        // Stored under ARG_PARAM1 so onCreate can read it back, including after the framework
        // re-creates the fragment.
        args.putString(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mType stays null, and initWorkType then throws NullPointerException
        // when it calls equals on it.
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_PARAM1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_register, container, false);
        // initUI runs first because it binds the widgets every later step uses.
        initUI();
        // The city list is requested only here; if the device is offline at this moment the
        // address lists stay null for this view.
        if(NetworkUtils.isConnected()){
            initCityList();
        }
        return view;
    }

    private void initFindByid() {
        // All lookups go through the inflated root, so view must already be assigned.
        phone = (EditText) view.findViewById(R.id.phone);
        password = (EditText) view.findViewById(R.id.password);
        verificationcode = (EditText) view.findViewById(R.id.verificationcode);
        btn_verification = (Button) view.findViewById(R.id.btn_verification);
        btn_register  = (Button) view.findViewById(R.id.btn_register);
        tv_qiehuan = (TextView) view.findViewById(R.id.tv_qiehuan);
        rl_birthday = (RelativeLayout) view.findViewById(R.id.rl_birthday);
        rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
        tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
        tv_address = (TextView) view.findViewById(R.id.tv_address);

        // Each listener is the fragment itself; onClick tells them apart by view id.
        btn_register.setOnClickListener(this);
        tv_qiehuan.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
        rl_address.setOnClickListener(this);
    }

    private void initUI() {
        // Widgets are bound before initWorkType so later callbacks find them in place.
        initFindByid();
        initWorkType();

        //手机号监听
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only on focus loss is the trimmed number stored and checked, so typing does not
                // fire a request per keystroke.
                if (!hasFocus) {
                    phoneStr = phone.getText().toString().trim();
                    //验证是否以注册
                    OkHttpUtils.post().url("https://api.store.example/MobileUse").addParams("access_key", "YOUR_ACCESS_KEY").addParams("phone", phoneStr).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.e(response);
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only an outer status of 200 with an inner msg status of 3 shows
                                // the server's message; other replies and request errors pass
                                // silently.
                                if (object.getInt("status") == 200) {
                                    JSONObject msg = object.getJSONObject("msg");
                                    if (msg.getInt("status") == 3) {
                                        ToastUtils.showShortToast(msg.getString("msg"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        //获取验证码
        verificationcode.setOnClickListener(this);
        // The verification button reaches getCodeValid through onClick.
        btn_verification.setOnClickListener(this);

    }

    private void initWorkType() {
        // Only "IAMMASTER" loads work types; any other value, including "IAMBUYER", does nothing
        // here.
        if (mType.equals("IAMBUYER")) {
        } else if (mType.equals("IAMMASTER")) {
            initData();
        }
    }

    private void initData() {
        // The connectivity check runs on a worker thread, so the Safe toast variant is used to
        // show the message from off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isConnected()) {
                    getAllData();
                } else {
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
                }
            }
        }).start();
    }

    private void getAllData() {
        String url = "https://api.store.example/worktype";
        // Tagging the request with id 3 makes MyStringCallback hand the body to the work-type
        // parser and skip the progress dialog.
        OkHttpUtils.post().url(url).addParams("access_key", "YOUR_ACCESS_KEY").id(3).build().execute(new MyStringCallback());
    }

    /**
     * 工种请求回调新线程解析json+主线程更新ui
     *
     * @param response json
     */
    private void WorkTypeParseJsonAndUIUPdate(final String response) {
        // Parsing runs off the main thread, then the dialog is built on the main thread through
        // view.post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //解析json
                try {
                    JSONObject json = new JSONObject(response);
                    ParserJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(e, "JSONException");
                    ToastUtils.showLongToastSafe("WORKTYPE_JSONException");
                }

                //ui更新，页面已离开则不再更新
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the fragment has been removed in the meantime, since
                        // getContext and getResources need an attached fragment.
                        if (isAdded()) {
                            UIThreadUpdateUI();
                        }
                    }
                });
            }
        }).start();

    }

    private void UIThreadUpdateUI() {
        // Cleared and refilled in msgList order, so item index which in the dialog picks
        // msgList.get(which).
        nameList.clear();
        for (Msg i : msgList) {
            String name = i.getName();
            nameList.add(name);
        }
        // The dialog is only built here; ShowDialog is what displays it.
        dialog = new MaterialDialog.Builder(getContext())
                .title("选择您的工种")
                .items(nameList)
                .widgetColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .buttonRippleColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .positiveColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // workType is set only when this callback is invoked; the item highlighted
                        // at index 0 alone does not set it.
                        workType = msgList.get(which);
                        return true;
                    }
                })
                .positiveText("确定")
                .build();
    }

    private void ParserJson(JSONObject json) {
        // status is an Integer, so a reply without a status makes the comparison below throw
        // NullPointerException when it unboxes.
        WorkTypeModel workTypeModel = GsonUtils.parseJSON(json.toString(), WorkTypeModel.class);
        Integer status = workTypeModel.getStatus();
        if (status == 200) {
            // The list reference is replaced, not merged, so a later successful response discards
            // earlier work types.
            msgList = workTypeModel.getMsg();
            //缓存到本地
            ACache aCache = ACache.get(view.getContext());
            // The raw response is stored under this key in the local cache; nothing in this class
            // reads it back.
            aCache.put("REGISTERFRAGMENT_JSONOBJECT", json);
        } else {
            ToastUtils.showLongToastSafe(view.getResources().getString(R.string.http_500));
        }
    }
    //检查密码是否合法
    public boolean isPassword(String password) {
        // Length is checked after the caller trims, inclusive at both ends: "abc12" (5) fails,
        // "abc123" (6) and a 16-character password pass.
        if (TextUtils.isEmpty(password) || password.length() < 6
                || password.length() > 16) {
            ToastUtils.showLongToastSafe("请输入6-16位密码");
            return false;
        } else {
            return true;
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id to address, code, birthday, register and finish actions; ids
        // without a case do nothing.
        switch (v.getId()) {
            case R.id.rl_address:
                showCustomAddressDataDialog();
                break;//地区
            case R.id.btn_verification:
                //短信验证
                if (!isRepeatClickUtils.isRepeatClickUtils()) {
                    getCodeValid();
                }
                break;
            case R.id.rl_birthday:
                // The keyboard is hidden first so the date picker is not drawn beneath it.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phone.getWindowToken(), 0); //强制隐藏键盘
                initDatePicker();
                break;
            case R.id.btn_register:
                if (!isRepeatClickUtils.isRepeatClickUtils()) {
                    // tv_address is filled only by the address selector, so registration requires
                    // a completed address pick.
                    if (TextUtils.isEmpty(tv_address.getText().toString().trim())) {
                        ToastUtils.showShortToast("请选择地区");
                        return;
                    }

                    regisetrValid();
                }
                break;
            case R.id.tv_qiehuan:
                // tv_qiehuan closes the host activity.
                getActivity().finish();
                break;
        }
    }
    //获取验证码验证合法性
    private void getCodeValid() {
        if (NetworkUtils.isConnected()) {
            // phoneStr is overwritten with the number the code is requested for, which valid()
            // later compares with the field.
            phoneStr = phone.getText().toString().trim();
            if (RegexUtils.isMobileExact(phoneStr)) {
                OkHttpUtils.post().url("https://api.store.example/MobileUse").addParams("access_key", "YOUR_ACCESS_KEY").addParams("phone", phoneStr).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                JSONObject msg = object.getJSONObject("msg");
                                // Inner status 3 shows the server message; only status 4 starts
                                // the countdown and requests an SMS.
                                if (msg.getInt("status") == 3) {
                                    ToastUtils.showShortToast(msg.getString("msg"));
                                } else if (msg.getInt("status") == 4) {
                                    // 60000 ms total with a 1000 ms step gives one tick per
                                    // second.
                                    time = new TimeCount(60000, 1000);
                                    time.start();
                                    // Calling onTick directly shows 60000 / 1000 = 60 and disables
                                    // the button at once instead of waiting for the first
                                    // scheduled tick.
                                    time.onTick(60000);
                                    //发送验证码
                                    OkHttpUtils.post().url("https://api.store.example/sms").addParams("access_key", "YOUR_ACCESS_KEY").addParams("zhuce", "1").addParams("rel", phoneStr).build().execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            ToastUtils.showShortToast("网络请求错误");
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            //验证码只发到手机，注册时由服务器校验
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                ToastUtils.showLongToastSafe(getResources().getString(R.string.phone_is_error));
            }
        } else {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
        }

    }
    /**
     * 验证合理新和合法性
     *
     * @return 返回是否验证成功的boolean值
     */
    private boolean valid() {
        // Checks run in order (network, then a stored phoneStr, then an unchanged field), and the
        // first failure shows its toast and returns false.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
            return false;
        } else if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.goto_get_code));
            return false;
        } else {
            // phoneStr is also refreshed whenever the phone field loses focus, so this mismatch is
            // seen only when the field was edited without losing focus afterwards.
            String currentPhone = phone.getText().toString().trim();
            //校验手机号是否被改变
            if (!phoneStr.equals(currentPhone)) {
                ToastUtils.showLongToastSafe(getResources().getString(R.string.phone_is_be_change));
                return false;
            }
            return true;
        }
    }

    //注册请求acion
    private void regisetrValid() {
        // Order: valid(), then format checks, then a non-empty code, then the type-specific event;
        // any failure ends the method after a toast.
        if (valid()) {
            passwordStr = password.getText().toString().trim();
            String verificationcodeStr = verificationcode.getText().toString().trim();
            // RegexPhonePassword returns true when a check fails, hence the negation.
            if (!RegexPhonePassword(phoneStr, passwordStr)) {
                // Only emptiness is checked here; the code itself is sent along for the server to
                // verify.
                if (!TextUtils.isEmpty(verificationcodeStr)) {
                    //验证码随注册请求发给服务器校验
                    if (mType.equals("IAMBUYER")) {
                        String nameStr = "";
                        // The "IAMBUYER" event carries the address names but no work type.
                        EventBus.getDefault().post(new RegisterEvent(phoneStr, passwordStr, verificationcodeStr, "IAMBUYER", nameStr, provinceName, cityName, regionName));
                    } else if (mType.equals("IAMMASTER")) {
                        String nameStr = "";
                        // nameStr is empty, so the referrer check is skipped and flow goes
                        // straight to the work-type check.
                        if (!TextUtils.isEmpty(nameStr) && RegexWorkTypeNickname(nameStr)) {
                            return;
                        } else {
                            if (workType == null) {
                                ToastUtils.showLongToastSafe(getResources().getString(R.string.sel_work_type));
                                // Opens the work-type dialog so the user can choose one and press
                                // register again.
                                ShowDialog();
                                return;
                            }
                            EventBus.getDefault().post(new RegisterEvent(phoneStr, passwordStr, verificationcodeStr, "IAMMASTER", nameStr, workType.getId()));
                            //将验证码和手机号传到下一个页面去验证
                            SMSSDK.submitVerificationCode("86", phoneStr, verificationcodeStr);
                        }
                    }
                } else {
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.code_is_null));
                    return;
                }
            }
        }
    }
    //校验手机号和密码
    private boolean RegexPhonePassword(String phoneStr, String passwordStr) {
        // Returns true on the first failed check and shows its toast; false means both phone and
        // password passed.
        if (!RegexUtils.isMobileExact(phoneStr)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.phone_is_error));
            return true;
        } else if (!isPassword(passwordStr)) {
            // A failed password shows two toasts: one from isPassword and this one.
            ToastUtils.showLongToastSafe(getResources().getString(R.string.password_valid));
            return true;
        } else {
            return false;
        }
    }
    //校验工种和推荐人手机号
    private boolean RegexWorkTypeNickname(String nameStr) {
        // Same inverted convention: true means a check failed, so callers proceed on false.
        if (workType == null) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.sel_work_type));
            return true;
        } else if (!RegexUtils.isMobileExact(nameStr)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.phone_recom_is_error));
            return true;
        } else {
            return false;
        }
    }

    //DatePicker
    private void initDatePicker() {

        // A new picker is built on every click, starting at the current date.
        Calendar selectedDate = Calendar.getInstance();//Calendar.getInstance()系统现在的时间
        //时间选择器
        pvTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                // Formats the pick as year-month-day, e.g. 5 March 1990 becomes "1990-03-05"; the
                // value is only shown in tv_birthday.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                tv_birthday.setText(dateFormat.format(date));

            }
        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setLabel("", "", "", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(20)
                .setDate(selectedDate)// 初始时间选中当前时间
                .build();
        pvTime.show();
    }

    /**
     * 获取省市区列表
     */
    private void initCityList() {
        // Response parsing runs in the callback; request errors are ignored and the lists stay
        // null.
        OkHttpUtils.get().url("https://api.store.example/getCity").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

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
     * 解析省市区的Json数据
     */
    private void initDatas(JSONObject mJsonObj) {
        try {
            // countCity counts every city seen so far across provinces and is raised before each
            // city's id is computed.
            int countCity = 0;
            provinces = new ArrayList<>();
            cities = new ArrayList<>();
            counties = new ArrayList<>();

            cities.clear();
            provinces.clear();
            counties.clear();

            // A missing "citylist" array throws into the outer catch and leaves all three lists
            // empty.
            JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
                String province = jsonP.getString("p");// 省名字
                Province provinceData = new Province();
                // A province's id is its index in "citylist", which is what provideCitiesWith
                // matches against province_id.
                provinceData.id = i;
                provinceData.name = province;
                provinces.add(provinceData);

                JSONArray jsonCs = null;
                try {
                    /**
                     * Throws JSONException if the mapping doesn't exist or is not a JSONArray.
                     */
                    jsonCs = jsonP.getJSONArray("c");
                } catch (Exception e1) {
                    // A province without a usable "c" array is kept with no cities.
                    continue;
                }
                for (int j = 0; j < jsonCs.length(); j++) {// 遍历每个省的市
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String city = jsonCity.getString("n");// 市名字
                    countCity++;
                    City cityData = new City();
                    // Tracing the ids: a first province with 3 cities gives ids 0, 1, 2 and leaves
                    // countCity at 3; the next province's first two cities get 0 + 4 = 4 and 1 + 5
                    // = 6.
                    if (i == 0) {  //第一个省
                        cityData.id = j;
                    } else {
                        cityData.id = j + countCity;
                    }
                    cityData.name = city;
                    cityData.province_id = i;
                    cities.add(cityData);

                    //如果没有县，这里肯定会进入异常
                    JSONArray jsonAreas = null;
                    try {
                        jsonAreas = jsonCity.getJSONArray("a");
                    } catch (Exception e) {
                        // A city without an "a" array is kept with no counties.
                        continue;
                    }
                    for (int k = 0; k < jsonAreas.length(); k++) {// 遍历市下面所有区/县
                        JSONObject areaObject = jsonAreas.getJSONObject(k);
                        String area = areaObject.getString("s");

                        County county = new County();
                        // County ids restart at 0 for each city, so only the pair of city_id and
                        // id tells counties apart.
                        county.id = k;
                        // countCity does not change inside the county loop, so each county's
                        // city_id matches the id just given to its city.
                        if (i == 0) {//第一个省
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
            e.printStackTrace();

        }
    }

    private void showCustomAddressDataDialog() {
        // A fresh selector is built on each click and reads from the lists initDatas filled.
        AddressSelector addressSelector = new AddressSelector(getContext());

        addressSelector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County county, Street street) {
                // Closes the hosting dialog before the picked names are written back.
                if (addressDialog != null) {
                    addressDialog.dismiss();
                }
                // The names are joined with no separator; a null city leaves cityName at its
                // previous value while the label shows only the province.
                StringBuffer sb = new StringBuffer("");
                if (province != null) {
                    sb.append(province.name);
                    provinceName = province.name;
                }
                if (city != null) {
                    sb.append(city.name);
                    cityName = city.name;
                }

                tv_address.setText(sb.toString());
            }

        });
        addressSelector.setAddressProvider(new AddressProvider() {
            @Override
            public void provideProvinces(final AddressReceiver<Province> addressReceiver) {
                // Hands over the whole province list as stored.
                addressReceiver.send(provinces);
            }

            @Override
            public void provideCitiesWith(final int provinceId, final AddressReceiver<City> addressReceiver) {
                target = new ArrayList<>();
                target.clear();
                // Linear scan over every city, keeping those whose province_id equals the
                // requested province index.
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).province_id == provinceId) {
                        target.add(cities.get(i));
                    }
                }
                addressReceiver.send(target);
            }

            @Override
            public void provideCountiesWith(final int cityId, final AddressReceiver<County> addressReceiver) {
                // An empty list is sent for every city, so the counties parsed in initDatas are
                // never offered.
                addressReceiver.send(new ArrayList<County>());
            }

            @Override
            public void provideStreetsWith(final int countyId, final AddressReceiver<Street> addressReceiver) {
                addressReceiver.send(new ArrayList<Street>());
            }
        });
        // Assigned after show(), so the selection listener dismisses this dialog through the
        // field.
        addressDialog = new AlertDialog.Builder(getContext()).setView(addressSelector.getView()).show();
    }

    /**
     * 弹出工种选择Dialog
     */
    private void ShowDialog() {
        // The dialog is shown only if work types were loaded; msgList being non-empty means
        // UIThreadUpdateUI has run and built it.
        if (msgList.size() != 0) {
            dialog.show();
        }
        if (isdown) {

        }
        isdown = !isdown;
    }

    /**
     * 获取验证码的倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//millisInFuture代表总的时间,countDownInterval代表钟表的间隔
        }

        @Override
        public void onFinish() {//计时完毕的方法
            // Restores the label, clickability and background that onTick changed.
            btn_verification.setText("获取验证码");
            //重新给Button设置文字
            btn_verification.setClickable(true);
            //设置可点击
            btn_verification.setBackgroundResource(R.drawable.btn_login_selector);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // getResources below needs an attached fragment, which is why onDestroy cancels the
            // timer.
            btn_verification.setClickable(false);
            // Whole seconds left, e.g. 59000 / 1000 = 59.
            btn_verification.setText(millisUntilFinished / 1000 + "秒");
            btn_verification.setBackgroundColor(Color.parseColor(getResources().getString(R.string.getcode_sel_color)));
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwards to the host only while attached; onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement OnFragmentInteractionListener makes attachment fail
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding on to an activity it has left.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks before teardown so they no longer update the button.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shared callback that routes responses by request id; id 3 is the work-type request from
     * getAllData.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            // Shows the exception message for any failed request that uses this callback.
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            Logger.json(response);
            switch (id) {
                // Only id 3 has a handler; responses with other ids are logged and dropped.
                case 3:
                    WorkTypeParseJsonAndUIUPdate(response);
                    break;
            }
        }

        @Override
        public void onBefore(Request request, int id) {
            // The progress dialog is shown for every id except 3, and onAfter applies the same
            // rule when hiding it, so show and cancel stay paired.
            if (id != 3) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.Show(getResources().getString(R.string.http_start));
                    }
                });
            }
        }

        @Override
        public void onAfter(int id) {
            if (id != 3) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.Cancel();
                    }
                });
            }
        }

        @Override
        public void inProgress(float progress, long total, int id) {

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
