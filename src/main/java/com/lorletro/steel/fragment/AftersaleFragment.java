/*
 * Shows a single text, given when the fragment is created, in its message view, and also carries
 * phone registration and work-type loading logic. Requests go out through OkHttpUtils tagged with
 * ids 1 to 3, and one MyStringCallback routes each response by that id: 1 and 2 go to
 * RegParseJson, and 3 goes to a background parse that fills msgList. UIThreadUpdateUI then copies
 * the names into nameList and builds a single-choice dialog whose rows match msgList index for
 * index, and ShowDialog displays it. TimeCount drives a 60 second countdown on the verification
 * button.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link AftersaleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AftersaleFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Text passed to newInstance; it stays null when the fragment was built without arguments, and
     * the register branch compares it with the buyer and master markers.
     */
    private String mParam1;

    /**
     * A new countdown is created on each verification click.
     */
    private TimeCount time;
    private OnFragmentInteractionListener mListener;
    private View view;
    private View profession_layout;
    private EditText phone ;
    private EditText password ;
    private EditText verificationcode ;
    private EditText name ;
    private TextView profession ;
    private ImageView down_up ;
    private Button btn_verification;
    private Button btn_register ;
    /**
     * true means the arrow currently points down, so the next ShowDialog switches it to the up
     * icon.
     */
    private boolean isdown = true ;
    private MaterialDialog dialog ;
    /**
     * Work types from the last successful response; ParserJson replaces the whole list, and
     * nameList mirrors it index for index.
     */
    private List<Msg> msgList  = new ArrayList<>() ;
    private List<String> nameList  = new ArrayList<>();
    private CommonAdapter<Msg> worktypeCommonAdapter;
    private String []mTitles = new String[]{"产品介绍","规格参数", "包装售后"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    public AftersaleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment AftersaleFragment.
     */
    public static AftersaleFragment newInstance(String param1) {
        // The text goes into the arguments Bundle rather than a field so the framework can restore
        // it when it recreates the fragment; onCreate reads it back.
        AftersaleFragment fragment = new AftersaleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with the bare constructor, which leaves
        // mParam1 null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_aftersale, container, false);
        // initUI reads from view, so it must run after the inflate above has assigned it; the
        // inflate passes false because the fragment manager attaches the view itself.
        initUI();
        return view;
    }

    private void initUI() {
        TextView message = (TextView) view.findViewById(R.id.message);
        // A null mParam1 leaves the message empty, since TextView shows null as empty text.
        message.setText(mParam1);


    }


    private void initData() {
        // Checks the network off the main thread and, when connected, sends the work-type request;
        // otherwise a long toast reports the failure.
        new Thread(new Runnable() {//另一种方式实现多线程
            @Override
            public void run() {
                if (NetworkUtils.isConnected()) {//检测网络是否可用
                    getAllData();
                } else {
                    ToastUtils.showLongToast(getResources().getString(R.string.http_failed));//显示网络错误
                }
            }
        }).start();
    }

    /*获得网络的数据和Json解析*/
    private void getAllData() {
        String url = "https://shop-api.example/worktype";
        // Request id 3 makes MyStringCallback route the reply to WorkTypeParseJsonAndUIUPdate.
        OkHttpUtils
                .post()
                .url(url)
                .addParams("access_key","YOUR_ACCESS_KEY")
                .id(3)
                .build()
                .execute(new MyStringCallback());
    }

    /**
     * Handles replies to both registration requests. Status 200 saves msg as the token, opens
     * MainActivity and then finishes the activities tracked by ActivityCollector. Status 500 shows
     * msg and, for one exact already-registered text, sets result code 0 and closes the host
     * activity. Any other status is ignored, and a reply lacking status or msg raises
     * JSONException, which is logged and toasted.
     */
    private void RegParseJson(String response){
        try {
            JSONObject json = new JSONObject(response);

            int status =  json.getInt("status");
            String msg =  json.getString("msg");
            if(status == 200){
              /*以下内容是将tonken存储到本地保存在本地*/
                ToastUtils.showLongToastSafe(msg);
                PreferenceUtils.setToaken(getContext(),msg);
                Intent intent = new Intent(getContext(),MainActivity.class);
                startActivity(intent);
                // MainActivity is started before the tracked activities are finished, so the
                // launch is already requested when the stack is cleared.
                ActivityCollector.getAppManager().finishAllActivity();

            }
            else if(status == 500){

                ToastUtils.showLongToastSafe(msg);

                // Matching is on the exact server text; any other wording of the same error only
                // shows the toast.
                if(msg.equals("该手机号已注册")){
                    Intent intent1 = new Intent() ;
                    String phoneStr = phone.getText().toString().trim();
                    intent1.putExtra("PHONE",phoneStr);
                    getActivity().setResult(0);
                    getActivity().finish();
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(e, "JSONException");//显示Json解释错误
            ToastUtils.showLongToastSafe("WORKTYPE_JSONException");
        }

    }
    private void WorkTypeParseJsonAndUIUPdate(final String response) {
        // Parsing runs on a new thread, and the UI update is then posted to the main thread even
        // when parsing failed, so the dialog is rebuilt from whatever msgList held before.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(response);
                    ParserJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(e,"JSONException");//显示Json解释错误
                    ToastUtils.showLongToastSafe("WORKTYPE_JSONException");
                }
                //主线程更新数据xml

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIThreadUpdateUI();//主线程更新数据xml
                    }
                });
            }
        }).start();
    }

    private void UIThreadUpdateUI() {
        // nameList is cleared and refilled in msgList order so a dialog position maps straight
        // back to msgList.get(which).
        nameList.clear();
        for (Msg i : msgList) {
            String name = i.getName();
            nameList.add(name);
        }
        // Builds the dialog but does not show it; ShowDialog does that later.
        dialog = new MaterialDialog.Builder(getContext())
                .title("选择您的工种")
                .items(nameList)
                .widgetColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .buttonRippleColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .positiveColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // which is the chosen row index, valid in msgList because nameList was
                        // built from it just above; the first row starts preselected.
                        Msg msg = msgList.get(which);
                        profession.setText(msg.getName());
                        down_up.setImageResource(R.mipmap.register_down);
                        // Returning true lets the dialog accept the selection.
                        return true;
                    }
                })
                .positiveText("确定")
                .build();

    }
    private void ParserJson(JSONObject json) {
        // The parsed JSONObject is turned back into a string so GsonUtils can map it onto
        // WorkTypeModel.
        String WorkTypeModelStr = json.toString();
        WorkTypeModel workTypeModel = GsonUtils.parseJSON(WorkTypeModelStr, WorkTypeModel.class);
        Integer status = workTypeModel.getStatus();
        // On 200 the list is replaced and the raw JSON is cached in ACache under a fixed key; any
        // other status only shows the server-error toast and keeps the old list.
        if(status == 200){
            msgList = workTypeModel.getMsg();
            ACache.get(getContext()).put("REGISTERFRAGMENT_JSONOBJECT", json);

        }else{
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500));
        }
    }
    /*判断密码是否合理*/
    public boolean isPassword(String password) {
        boolean flag = false ;
        // Length is checked on the already trimmed text: "abc12" (5 chars) fails with a toast,
        // "abcdef" (6) passes, and 17 or more fails.
        if(!TextUtils.isEmpty(password)&&password.length() >= 6&&password.length() <= 16){
            flag = true;
        }else {
            ToastUtils.showLongToastSafe("请输入6-16位密码");
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_verification: //倒计时器
                // 60000 ms in 1000 ms steps counts down from 60; the direct onTick(60000) call
                // sets the button to "60秒" and disables it within this click handler.
                time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                time.start();//开始计时
                time.onTick(60000);
                break;
            case R.id.btn_register:



                // Registration is only tried on a connected device. The phone must pass
                // RegexUtils.isMobileExact and the password must pass isPassword, and mParam1 then
                // picks the buyer request (id 1) or the master request (id 2); any other mParam1
                // sends nothing.
                if(NetworkUtils.isConnected()){//检测网络是否可用
                    /*判断手机号是否正确*/
                    String phoneStr = phone.getText().toString().trim();
                    String passwordStr = password.getText().toString().trim();
                    if(RegexUtils.isMobileExact(phoneStr)&&isPassword(passwordStr)){
                        if(mParam1.equals("IAMBUYER")){
                            HttpRegBuyer(phoneStr, passwordStr);
                        }else if(mParam1.equals("IAMMASTER")){
                            HttpRegMaster(phoneStr, passwordStr);
                        }
                    }
                }else{
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));//显示网络错误
                }
                break;
        }
    }

    /**
     * Posts the same form as HttpRegBuyer to the same endpoint; only the request id differs, and
     * onResponse treats ids 1 and 2 alike.
     */
    private void HttpRegMaster(String phoneStr, String passwordStr) {
        String url = "https://shop-api.example/reg";
        OkHttpUtils.post().url(url)
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("phone",phoneStr)
                .addParams("password",passwordStr)
                .id(2)
                .build()
                .execute(new MyStringCallback());
    }

    private void HttpRegBuyer(String phoneStr, String passwordStr) {
        String url = "https://shop-api.example/reg";
        OkHttpUtils.post().url(url)
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("phone",phoneStr)
                .addParams("password",passwordStr)
                .id(1)
                .build()
                .execute(new MyStringCallback());
    }

    private void ShowDialog() {
        // The dialog opens only when work types were loaded, but the arrow icon and isdown flip on
        // every call, even when nothing opens.
        if(msgList.size()!=0) {
            dialog.show();
        }
        if(isdown){
            down_up.setImageResource(R.mipmap.register_up);
        }else{
            down_up.setImageResource(R.mipmap.register_down);
        }
        isdown=!isdown;

    }

    public void onButtonPressed(Uri uri) {
        // Does nothing when the host activity does not implement OnFragmentInteractionListener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to an activity it has left.
        mListener = null;
    }

    /**
     * Optional callback for activities hosting this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /*定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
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
        public void onTick(long millisUntilFinished){//计时过程显示
            btn_verification.setClickable(false);
            // Integer division floors the seconds: 59400 ms left shows "59秒".
            btn_verification.setText(millisUntilFinished / 1000 + "秒");
            btn_verification.setBackgroundColor(Color.parseColor("#a4aebd"));
        }
    }
    public   class MyStringCallback extends StringCallback
    {
        @Override
        public void onBefore(Request request, int id) {
            // onBefore and onAfter post empty runnables to the UI thread, so they change nothing
            // yet; both still call getActivity, which needs the fragment attached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onAfter(int id) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Network failures only print the trace and show a short toast with the exception
            // message.
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            // The raw reply is logged as formatted JSON before routing; ids other than 1, 2 and 3
            // are ignored.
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
        public void inProgress(final float progress, long total, int id) {
        }
    }

}
