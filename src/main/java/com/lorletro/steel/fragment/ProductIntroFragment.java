/*
 * Displays an HTML string handed in through newInstance inside a WebView, and also carries a phone
 * registration flow and a work-type picker. The string is stored in the fragment arguments, read
 * back in onCreate, and loaded by initUI when the view is created; the same field is compared
 * against role markers when the register button is clicked. Registration and work-type requests
 * are posted through OkHttpUtils with ids 1, 2 and 3, and MyStringCallback routes each response by
 * that id to RegParseJson or WorkTypeParseJsonAndUIUPdate. The work-type path parses on a
 * background thread into msgList, then rebuilds nameList and a single-choice dialog on the UI
 * thread, which ShowDialog shows while toggling the arrow icon.
 */
package com.lorletro.steel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.model.registermodel.Msg;
import com.lorletro.steel.model.registermodel.WorkTypeModel;
import com.lorletro.steel.utils.ACache;
import com.lorletro.steel.utils.ActivityCollector;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the product introduction HTML passed in via {@link #newInstance}.
 */
public class ProductIntroFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the HTML string and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 ="param2";

    /**
     * Holds the argument string; initUI uses it as the HTML body and onClick compares it with role
     * markers to pick the registration request.
     */
    private String mParam1;
    private OnFragmentInteractionListener mListener;
    private View view;
    private Button btn_verification;
    private Button btn_register;
    private EditText phone;
    private EditText password;
    /**
     * A new countdown is created and started on each press of the verification button.
     */
    private TimeCount time;
    /**
     * Built by UIThreadUpdateUI once work types arrive and shown by ShowDialog.
     */
    private MaterialDialog dialog;
    private TextView profession;
    private ImageView down_up;
    private EditText name;
    private EditText verificationcode;
    private View profession_layout;
    /**
     * Flipped on every ShowDialog call; true means the next call switches the arrow to the up
     * icon.
     */
    private boolean isdown = true;

    private CommonAdapter<Msg> worktypeCommonAdapter;
    /**
     * Replaced wholesale by ParserJson on a status 200 reply; nameList is rebuilt from it in the
     * same order so dialog indices map back to entries.
     */
    private List<Msg> msgList = new ArrayList<Msg>();
    private List<String> nameList = new ArrayList<>();
    private String[] mTitles = {
        "产品介绍","规格参数","包装售后"
    };
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    public ProductIntroFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ProductIntroFragment.
     */
    public static ProductIntroFragment newInstance(String param1) {
        // Storing the value in the arguments bundle rather than a field lets the framework restore
        // it when it recreates the fragment with the empty constructor.
        ProductIntroFragment fragment = new ProductIntroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor, in which case
        // mParam1 stays null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_productintro, container, false);
        initUI();
        return view;
    }

    private void initUI() {
        // LOAD_NO_CACHE makes every load bypass the WebView cache, and JavaScript is enabled for
        // the injected content.
        WebView webview = (WebView)view.findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        // The prepended style caps every image at the WebView width, so wide images scale down
        // instead of forcing horizontal scrolling; a null base URL means relative links have no
        // origin to resolve against.
        webview.loadDataWithBaseURL(null,"<head><style>img{max-width:100% !important;}</style></head>"+mParam1, "text/html", "utf-8", null);
    }

    private void initData() {
        // The connectivity check runs off the main thread; only when connected does it start the
        // work-type request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isConnected()) {
                    getAllData();
                }else {
                    ToastUtils.showLongToast(getResources().getString(R.string.http_failed));
                }
            }
        }).start();
    }

    private void getAllData() {
        // Request id 3 is what makes MyStringCallback send this reply to
        // WorkTypeParseJsonAndUIUPdate.
        String url = "https://shoppingapi.example/" + "worktype";
        OkHttpUtils.post().
                url(url).addParams("access_key", "YOUR_ACCESS_KEY").id(3).
                build().execute(new MyStringCallback());

    }
    /**
     * Shared by both registration replies: status 200 stores msg as the token, opens MainActivity
     * and then asks ActivityCollector to finish its tracked activities; status 500 only toasts
     * msg, except for one exact server text, which hands the trimmed phone back to the host
     * activity as extra PHONE with result code 0 and closes it. Any other status does nothing.
     */
    private void RegParseJson(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            String msg = json.getString("msg");
            if (status == 200) {
                ToastUtils.showLongToastSafe(msg);
                PreferenceUtils.setToaken(getContext(),msg);
                startActivity(new Intent(getContext(), MainActivity.class));
                ActivityCollector.getAppManager().finishAllActivity();
            }else if (status == 500) {
                ToastUtils.showLongToastSafe(msg);
                if (msg.equals("该手机号已注册")) {
                    Intent intent =new Intent();
                    String phoneStr = phone.getText().toString().trim();
                    intent.putExtra("PHONE", phoneStr);
                    getActivity().setResult(0,intent);
                    getActivity().finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(e, "JSONException");
            ToastUtils.showLongToastSafe("WORKTYPE_JSONException");
        }

    }
    /**
     * Parsing happens on a worker thread; the dialog rebuild is posted to the UI thread afterwards
     * even when parsing threw, so it then uses whatever msgList already held.
     */
    private void WorkTypeParseJsonAndUIUPdate(final String response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(response);
                    ParserJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(e, "JSONException");
                    ToastUtils.showLongToastSafe("WORKTYPE_JSONException");
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIThreadUpdateUI();
                    }
                });
            }
        }).start();
    }

    /**
     * nameList is cleared first so repeated replies do not append duplicate names.
     */
    private void UIThreadUpdateUI() {
        nameList.clear();
        for (Msg i:msgList) {
            String name = i.getName();
            nameList.add(name);
        }
        dialog = new MaterialDialog.Builder(getContext())
                .title("选择您的工种")
                .items(nameList)
                .widgetColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .buttonRippleColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .positiveColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Msg msg = msgList.get(which);
                        profession.setText(msg.getName());
                        down_up.setImageResource(R.mipmap.register_down);
                        return true;
                    }
                })
                .positiveText("确定")
                .build();
    }
    /**
     * The JSONObject is turned back into a string so Gson can map it to WorkTypeModel; only status
     * 200 replaces msgList and caches the raw JSON under REGISTERFRAGMENT_JSONOBJECT, any other
     * status shows the server-error toast.
     */
    private void ParserJson(JSONObject json) {
        String WorkTypeModelStr = json.toString();
        WorkTypeModel workTypeModel = GsonUtils.parseJSON(WorkTypeModelStr,
                WorkTypeModel.class);
        Integer status = workTypeModel.getStatus();
        if (status == 200) {
            msgList = workTypeModel.getMsg();
            //数据缓存
            ACache.get(getContext()).put("REGISTERFRAGMENT_JSONOBJECT",json);
        }else {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500));
        }
    }


    /**
     * 检验密码
     */
    public  boolean isPassword(String password) {
        // Accepts lengths 6 through 16 inclusive: "abc12" (5) fails with a toast, a 16-character
        // value passes, and null or empty fails.
        if (TextUtils.isEmpty(password) || (password.length()<6 || password.length()>16)) {
            ToastUtils.showLongToastSafe("请输入6-16位密码");
            return false;
        } else {
            return true;
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verification:
                // Total 60000 ms ticking every 1000 ms; calling onTick directly with 60000 shows
                // "60" and disables the button at once instead of waiting for the timer's first
                // callback.
                time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                time.start();
                time.onTick(60*1000);
                break;
            case R.id.btn_register:
                // Both checks must pass before any request; because of the short-circuit &&, a
                // phone that fails the exact mobile match skips isPassword, so no password toast
                // appears. A mParam1 value other than the two markers sends nothing.
                if (NetworkUtils.isConnected()) {
                    String phoneStr = phone.getText().toString().trim();
                    String passwordStr = password.getText().toString().trim();
                    if (RegexUtils.isMobileExact(phoneStr) && isPassword(passwordStr)) {
                        if (mParam1.equals("IAMBUYER")) {
                            HttpRegBuyer(phoneStr, passwordStr);
                        }else if (mParam1.equals("IAMMASTER")) {
                            HttpRegMaster(phoneStr,passwordStr);
                        }
                    }
                }else {
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
                }
                break;
        }
    }

    //师傅注册
    private void HttpRegMaster(String phoneStr, String passwordStr) {

        // Id 2 marks the master registration; its reply goes to RegParseJson just like the buyer
        // one.
        String url = "https://shoppingapi.example/" + "reg";
        OkHttpUtils.post().url(url).addParams("access_key", "YOUR_ACCESS_KEY").addParams("phone", phoneStr)
                .addParams("password", passwordStr).
                         id(2).
                         build().
                         execute(new MyStringCallback());
    }
    //买家注册
    private void HttpRegBuyer(String phoneStr, String passwordStr) {
        // Id 1 marks the buyer registration, routed to RegParseJson.
        String url = "https://shoppingapi.example/" + "reg";
        OkHttpUtils.post().url(url).addParams("access_key","YOUR_ACCESS_KEY").addParams("phone",phoneStr)
                .addParams("password",passwordStr).
                         id(1).
                         build().
                         execute(new MyStringCallback());
    }

    private void ShowDialog() {
        // The dialog only opens when work types have been loaded, but the arrow icon and isdown
        // flip on every call either way.
        if (msgList.size() != 0)
            dialog.show();
        if (isdown) {
            down_up.setImageResource(R.mipmap.register_up);
        }else {
            down_up.setImageResource(R.mipmap.register_down);
        }
        isdown = !isdown;
    }



    /**
     * Forwards the uri to the host only when onAttach found a listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only if the host context implements the interface; otherwise
        // mListener stays null and onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding on to the activity it
        // left.
        mListener = null;
    }




    /**
     * Optional callback for activities hosting this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * While ticking the verification button is unclickable and grey, showing whole seconds left;
     * onFinish restores its text, clickability and selector background.
     */
    class TimeCount extends CountDownTimer {     //计时器
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_verification.setText("获取验证码");
            btn_verification.setClickable(true);
            btn_verification.setBackground(getResources().getDrawable(R.drawable.btn_login_selector));

        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btn_verification.setClickable(false);
            // Integer division truncates, e.g. 59999 ms shows "59秒".
            btn_verification.setText(millisUntilFinished / 1000 + "秒" );
            btn_verification.setBackgroundColor(Color.parseColor("#a4aebd"));
        }
    }
    /**
     * One callback type serves all three requests, told apart by id: 1 and 2 go to RegParseJson, 3
     * to the work-type handler, and any other id is only logged; failures show the exception
     * message in a short toast.
     */
    public class  MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            Logger.json(response);
            switch (id) {
                case 1:
                    RegParseJson(response);
                    break;
                case 2:
                    RegParseJson(response);
                    break;
                case 3:
                    WorkTypeParseJsonAndUIUPdate(response);
                    break;
            }
        }
        @Override
        public void onBefore(Request request, int id) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void inProgress(float progress, long total, int id) {

        }

        @Override
        public void onAfter(int id) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
}
