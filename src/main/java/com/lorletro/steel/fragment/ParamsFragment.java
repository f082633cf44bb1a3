/*
 * Shows a product's parameter list as name/value rows, and also holds a phone registration flow
 * and a work-type picker that both run through network callbacks. In registration, onClick checks
 * the phone and password, then posts with callback id 1 or 2, and MyStringCallback sends those
 * replies to RegParseJson. In the picker, initData posts with id 3; the reply is parsed on a
 * worker thread into msgList, and UIThreadUpdateUI then builds the choice dialog on the UI thread.
 * ShowDialog shows that dialog and flips isdown. msgList, nameList and dialog are shared between
 * the worker thread and the UI thread, so the dialog is only shown after a parse has filled
 * msgList.
 */
package com.lorletro.steel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lorletro.steel.model.detailmodel.Field;
import com.lorletro.steel.model.registermodel.Msg;
import com.lorletro.steel.model.registermodel.WorkTypeModel;
import com.lorletro.steel.utils.ACache;
import com.lorletro.steel.utils.ActivityCollector;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds the role string set by newInstance; onClick sends a request only when it equals
     * "IAMBUYER" or "IAMMASTER", and any other value sends nothing.
     */
    private String mParam1;
    private Button btn_verification;
    private EditText phone,password,verificationcode;
    private ImageView down_up;
    private Button btn_register;
    private TextView profession;

    private View profession_layout;
    /**
     * A new TimeCount is created on each verification tap.
     */
    private TimeCount time;



    private View view;
    private MaterialDialog dialog;
    /**
     * Flipped on every ShowDialog call to pick the up or down arrow icon, whether or not the
     * dialog opened.
     */
    private boolean isdown = true;

  private CommonAdapter<Msg> worktypeCommonAdapter;

    /**
     * Replaced as a whole by ParserJson on a worker thread and read on the UI thread; nameList is
     * rebuilt from it in the same order, so a dialog index points to the same entry in both lists.
     */
    private List<Msg> msgList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();


    private String[] mTitles = {"产品介绍","规格参数","包装售后"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private OnFragmentInteractionListener mListener;

    private List<Field> fieldList;

    public ParamsFragment() {
        // Required empty public constructor
    }

    /**
     * The Field list arrives only through this constructor and not through the arguments Bundle,
     * so a fragment recreated by the system with the no-arg constructor has a null list.
     */
    public ParamsFragment(List<Field> fieldList) {
        this.fieldList=fieldList;
    }


    /**
     * The role goes into the arguments Bundle, which survives recreation, unlike the
     * constructor-only Field list.
     */
    public static ParamsFragment newInstance(String param1) {
        ParamsFragment fragment = new ParamsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //引入fragment的xml文件
        view = inflater.inflate(R.layout.fragment_params, container, false);
        initUI();
        return view;
    }



    private void initUI(){
        RecyclerView rv= (RecyclerView) view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        if(fieldList!=null){//系统重建时没有参数列表
            // Each row binds one Field in list order: the name to R.id.name and the value to
            // R.id.message.
            rv.setAdapter(new CommonAdapter<Field>(getContext(), R.layout.item_detail_params_item, fieldList) {
                @Override
                protected void convert(ViewHolder holder, Field field, int position) {
                    holder.setText(R.id.name,field.getName());
                    holder.setText(R.id.message,field.getValue());
                }
            });
        }
    }


    /**
     * The connectivity check runs on a new thread; when connected, the work-type request goes out,
     * and otherwise the failure toast is raised from that worker thread.
     */
    private void initData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //先判断网络连接
                if(NetworkUtils.isConnected()){
                    getAllData();
                }else{
                    ToastUtils.showLongToast(getResources().getString(R.string.http_failed));
                }
            }
        }).start();

    }
    /**
     * 联网获取
     * 工种数据
     */
    private void getAllData() {


            // Id 3 tags this request so that MyStringCallback routes the reply to work-type
            // parsing rather than to registration parsing.
            String url = "https://shoppingapi.example/worktype";
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .id(3)
                    .build()
                    .execute(new MyStringCallback());


    }

    /**
     * Handles only statuses 500 and 200 and ignores any other status; a missing "status" or "msg"
     * key raises JSONException, which is logged and shown as a toast.
     */
    private void RegParseJson(String response){
        try {
            JSONObject json=new JSONObject(response);
            int status=json.getInt("status");
            String msg=json.getString("msg");
            if(status==500){
                /*
                500	操作失败
                 */
                    ToastUtils.showLongToastSafe(msg);
                // Only this exact already-registered message hands the typed phone back to the
                // caller, with result code 0 in the "PHONE" extra, and closes the activity; any
                // other 500 message only shows a toast.
                if(msg.equals("该手机号已注册")){
                    Intent intent=new Intent();
                    String phoneStr=phone.getText().toString().trim();
                    intent.putExtra("PHONE",phoneStr);
                    getActivity().setResult(0,intent);
                    getActivity().finish();
                }

            }else if(status == 200){
                /*
                200	操作成功   针对post登陆\注册
                 */
                ToastUtils.showLongToastSafe(msg);
                // On success the msg value is stored as the token before MainActivity is started.
                PreferenceUtils.setToaken(getContext(),msg);

                startActivity(new Intent(getContext(),MainActivity.class));
                ActivityCollector.getAppManager().finishAllActivity();
            }


        }catch (JSONException e){
            e.printStackTrace();
            Logger.e(e,"JSONException");
            ToastUtils.showLongToastSafe("WORKTYPE_JSONException");
        }
    }

    /**
     * json数据解析，并部分更新UI
     */
    private void WorkTypeParseJsonAndUIUPdate(final String response) {
        // Parsing runs off the UI thread, and the UI step is posted afterwards whether or not
        // parsing succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json=new JSONObject(response);


                    ParserJson(json);
                }
                catch (JSONException e){
                    e.printStackTrace();
                    Logger.e(e,"JSONException");
                    ToastUtils.showLongToastSafe("WORKTYPE_JSONException");
                }
                //更新主线程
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
     * Rebuilds nameList from msgList in order and preselects index 0; the dialog is only built
     * here, and ShowDialog opens it later.
     */
    private void UIThreadUpdateUI() {
      nameList.clear();
          for (Msg i:msgList) {
            String name = i.getName();
            nameList.add(name);
        }
        dialog  = new MaterialDialog.Builder(getContext())
                .title("选择您的工种")
                .items(nameList)
                .widgetColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .buttonRippleColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .positiveColor(getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked))
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // `which` indexes msgList directly because nameList was filled from msgList in the
                // same order.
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
     * Turns the JSONObject back into a string for Gson. Only status 200 replaces msgList and
     * caches the raw JSON under the fixed key; any other status shows a toast and leaves msgList
     * as it was.
     */
    private void ParserJson(JSONObject json) {
        final String WorkTypeModelStr=json.toString();
       WorkTypeModel  workTypeModel= GsonUtils.parseJSON(WorkTypeModelStr,WorkTypeModel.class);
        Integer status=workTypeModel.getStatus();
        if(status==200){
            msgList=workTypeModel.getMsg();
                      //写入缓存
            ACache.get(getContext()).put("REGISTERFRAGMENT_JSONOBJECT",json);
        }else{
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500));
        }
    }



    /**
     * Accepts 6 to 16 characters inclusive: "abc12" (5 characters) fails and shows a toast, while
     * "abcdef" (6) passes; an empty or null value also fails.
     */
    public boolean isPassword(String password){
        boolean flag;
        if (!TextUtils.isEmpty(password) && 6 <= password.length() && 16 >= password.length()){
            flag = true;
        }else {
            flag = false ;
            ToastUtils.showLongToastSafe("请输入6-16位密码");
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
            // The timer runs 60000 ms and ticks every 1000 ms; the explicit onTick(60000) disables
            // the button and shows "60秒" within this call, instead of waiting for the timer's
            // first callback.
            case R.id.btn_verification:
                // 倒计时 60s
                time = new TimeCount(60000,1000);
                time.start();
                time.onTick(60000);

                 break;
            case R.id.btn_register:
                if(NetworkUtils.isConnected()){
                    String phoneStr=phone.getText().toString().trim();
                    String passwordStr = password.getText().toString().trim();
                    // Because && short-circuits, an invalid phone skips isPassword, so no password
                    // toast appears and no other message is shown either.
                    if(RegexUtils.isMobileExact(phoneStr) && isPassword(passwordStr)){
                        // The buyer and master requests are the same apart from the callback id (1
                        // or 2), and both ids end in RegParseJson.
                        if(mParam1.equals("IAMBUYER")){
                            HttpRegBuyer(phoneStr, passwordStr);
                        }else if(mParam1.equals("IAMMASTER")){
                            HttpRegMaster(phoneStr, passwordStr);
                        }

                    }
                }else{
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
                }
            break;
            default:
                break;
        }
    }

    /*
    注册接口
     */
    private void HttpRegMaster(String phoneStr, String passwordStr) {
        //构建Builder对象
        String url="https://shoppingapi.example/reg";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("phone", phoneStr)
                .addParams("password", passwordStr)
                .id(2)
                .build()
                .execute(new MyStringCallback());
    }
    private void HttpRegBuyer(String phoneStr, String passwordStr) {
        //构建Builder对象
        String url="https://shoppingapi.example/reg";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("phone", phoneStr)
                .addParams("password", passwordStr)
                .id(1)
                .build()
                .execute(new MyStringCallback());
    }
    /**
     * Routes each reply by the id set on its request; errors only print and show a short toast, so
     * a failed request leaves all state as it was.
     */
    public class MyStringCallback extends StringCallback{
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:"+e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            // registration responses carry the login token, so only the work type list is logged
            if (id == 3) {
                Logger.json(response);
            }
            // Ids other than 1, 2 and 3 are ignored.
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
        public void inProgress(float progress, long total, int id) {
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
        public void onAfter(int id) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * The dialog opens only when msgList has entries, which means UIThreadUpdateUI has already
     * built it; the arrow icon toggles either way.
     */
    private   void ShowDialog(){
        if(msgList.size()!=0){
            dialog.show();
        }
        if(isdown){
            down_up.setImageResource(R.mipmap.register_up);
        }else{
            down_up.setImageResource(R.mipmap.register_down);
        }
         isdown =!isdown;
    }

    /**
     * Forwards the uri only while an attached host implements the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface; otherwise it stays null
        // and onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * 该类对于该处理获取验证码的倒计时可以重复使用
     */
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
        public void onTick(long millisUntilFinished) {//计时过程显示
            btn_verification.setClickable(false);
            // Integer division drops the remainder: 59999 ms left shows "59秒".
            btn_verification.setText(millisUntilFinished / 1000 + "秒");
            btn_verification.setBackgroundColor(Color.parseColor("#a4aebd"));
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
