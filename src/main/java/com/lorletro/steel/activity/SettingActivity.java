/*
 * Drives the settings screen. It shows the installed version name and the cache size, and wires
 * rows that check for an update, clear the cache, log out, open the about and password screens,
 * call a support number and share the app. Two requests go through OkHttpUtils: one at start-up
 * fills lorletro_phone, and the version row's request, tagged with id 1, is routed through
 * MyStringCallback. That callback parses on a new thread and posts dialogs back with
 * runOnUiThread. A full-screen share popup is built once in onCreate and dims the window while it
 * is shown, and calling needs CALL_PHONE, whose grant returns through onRequestPermissionsResult
 * to the listener field and then callphone.
 */
package com.lorletro.steel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.hss01248.dialog.StyledDialog;
import com.hss01248.dialog.config.ConfigBean;
import com.hss01248.dialog.interfaces.MyItemDialogListener;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.lorletro.steel.model.CompanyInfoAndVersion;
import com.lorletro.steel.utils.ActivityCollector;
import com.lorletro.steel.utils.DataCleanManager;
import com.lorletro.steel.utils.DownloadUtils;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.VersionUtils;
import com.lorletro.steel.utils.isInstallTheAppUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 **/
public class SettingActivity extends BaseActivity {
    /**
     * Holds this activity as a Context; onCreate sets it before the requests and listeners that
     * read it are started.
     */
    private Context tag;

    private RelativeLayout rl_modify;
    private TextView cachesize;
    //分享_弹出窗口变量
    private PopupWindow mPopMenu;
    /**
     * Root of the inflated share layout. It is both the popup's content and the anchor passed to
     * showAtLocation, and a tap on it that no child button takes closes the popup.
     */
    private View contentView;
    /**
     * Support number filled by initData. It stays null until that request returns status 200, and
     * the call row, the confirm dialog and the tel: URI all read it.
     */
    private String lorletro_phone;

    /**
     * Thumbnail for the shared web link, rebuilt from the launcher icon on every share click.
     */
    UMImage image4cardimg;

    @Bind(R.id.rl_title)
    RelativeLayout rlTitle;
    @Bind(R.id.rl_version)
    RelativeLayout rl_version;
    @Bind(R.id.rl_clear)
    RelativeLayout rlClear;
    @Bind(R.id.rl_about)
    RelativeLayout rlAbout;

    @Bind(R.id.out)
    ImageButton out;
    @Bind(R.id.activity_setting)
    RelativeLayout activitySetting;
    @Bind(R.id.versionNum)
    TextView versionNum;

    private RelativeLayout rl_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run after setContentView, since the binder looks the ids up in the inflated layout;
        // versionNum is used just below.
        ButterKnife.bind(this);
        tag = this;
        cachesize = (TextView)findViewById(R.id.cachesize);
        rl_modify = (RelativeLayout)findViewById(R.id.rl_modify);
        rl_phone = (RelativeLayout)findViewById(R.id.rl_phone);
        // Shows the version name, while the update check compares integer version codes instead.
        versionNum.setText(VersionUtils.getCurrVersion_name(tag));
        initData();

        //初始化分享弹出窗
        initPopShare();

        // Request id 1 is what MyStringCallback.onResponse switches on to hand the body to
        // Response_Check.
        rl_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkHttpUtils.post().url("https://api.shop.example/companyInfo").addParams("access_key", "YOUR_ACCESS_KEY")
                        .id(1).build().execute(new MyStringCallback());
            }
        });

        //缓存大小
        try {
            // getTotalCacheSize may throw; on failure the exception is printed and the label keeps
            // its layout text.
            cachesize.setText(DataCleanManager.getTotalCacheSize(tag));
        } catch (Exception e) {
            e.printStackTrace();
        }

        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes every activity tracked by ActivityCollector and blanks the stored token
                // and dealer selection before opening the login screen.
                ActivityCollector.getAppManager().finishAllActivity();
                PreferenceUtils.setToaken(tag, "");
                PreferenceUtils.setDealerSelect(tag, "");
                Intent intent = new Intent(tag, LoginActivity.class);
                startActivity(intent);
            }
        });

        rlAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                // Called right after startActivity so the slide-in animation applies to that
                // transition.
                startanime();
            }
        });

        //清理缓存
        rlClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(tag)
                        .content("确定清除本地缓存？")
                        .contentColor(getResources().getColor(com.commomlibrary.R.color.font_black))
                        .contentGravity(GravityEnum.START)
                        .positiveText("确定")
                        .negativeText("取消")
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only the positive button clears the cache; any other button
                                // leaves it untouched. The label is set to 0KB directly instead of
                                // being recomputed.
                                if (which.name().equals("POSITIVE")){
                                    DataCleanManager.clearAllCache(tag);
                                    ToastUtils.showShortToast("清除成功");
                                    cachesize.setText("0KB");
                                }
                            }
                        })
                        .show();
            }
        });
        rl_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,ModifyPswActivity.class));
                startanime();
            }
        });

        rl_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom sheet lists a single item, the support number, so position 0 is the
                // only choice besides the cancel text.
                List<String> strings = new ArrayList<String>();
                strings.add(lorletro_phone);

                ConfigBean configBean = StyledDialog.buildBottomItemDialog(strings, "取消", new MyItemDialogListener() {
                    @Override
                    public void onItemClick(CharSequence text, int position) {
                        switch (position){
                            case 0:
                                // Request code 105 is matched in listener.onSucceed to reach
                                // callphone once the grant comes back through
                                // onRequestPermissionsResult.
                                AndPermission.with(SettingActivity.this)
                                        .requestCode(105)
                                        .permission("android.permission.CALL_PHONE")
                                        .send();
                                break;
                        }
                    }
                });
                configBean.show();
            }
        });
    }

    private void initData() {
        // On error nothing happens, so lorletro_phone keeps its earlier value.
        OkHttpUtils.post().url("https://shoppingapi.company.example/companyPhone").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The number is read from msg only when status is 200. A body without these
                    // keys throws JSONException, which is printed and leaves the field unchanged.
                    if (object.getInt("status") == 200){
                        lorletro_phone = object.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //分享
    public  void share (View source){
        PopShareBoard();
    }

    //弹出分享看板
    private void PopShareBoard(){
        //默认在底部显示
        mPopMenu.setAnimationStyle(R.style.popWindow_animation);
        // Because the popup is MATCH_PARENT in both directions, anchoring it at the bottom with
        // zero offsets covers the whole window.
        mPopMenu.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        //分享窗口出现同时底页变暗效果
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Half alpha dims the activity window behind the popup; the dismiss listener sets it back
        // to 1.
        lp.alpha =0.5f;
        getWindow().setAttributes(lp);
    }
    // 下面是自定义的函数及实现.
    public void back (View source){
        // Both the back arrow and the system back key close through closeCurrActivity, so they
        // share the same exit animation.
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    public void closeCurrActivity (){
        finish();
        // overridePendingTransition follows finish so that it applies to the closing transition,
        // which slides the screen out to the right.
        overridePendingTransition(R.anim.anim_activity_left_in,R.anim.anim_activity_right_out);
    }

    public void startanime (){
        // Slides the new screen in from the right; callers invoke it right after startActivity.
        overridePendingTransition(R.anim.anim_activity_right_in,R.anim.anim_activity_left_out);
    }

    @SuppressLint("InflateParams")
    private void initPopShare() {
        // 窗口布局
        LayoutInflater inflater = getLayoutInflater();
        contentView = inflater.inflate(R.layout.popup_share, null);
        // Passing true makes the popup focusable, so it receives key events such as back.
        mPopMenu = new PopupWindow(contentView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        //设置背景
        Drawable bg = new BitmapDrawable();
        // On older Android versions a PopupWindow closes on an outside touch or the back key only
        // when it has a non-null background, so an empty drawable is set.
        mPopMenu.setBackgroundDrawable(bg);

        //窗口消除后，底页变回来
        mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        //点击背景消除弹出窗，取消分享
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopMenu.dismiss();

                //窗口消除后，底页变回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Sets alpha back to 1, the same restore the dismiss listener performs.
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        //初始化
        initOnclickShare();
    }
    // 为分享的每个成员设置监听事件
    private void initOnclickShare() {
        contentView.findViewById(R.id.towx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing goes ahead only when the package com.tencent.mm is installed and the
                // network is connected. Otherwise a toast names the failed check and the popup
                // stays open.
                if (isInstallTheAppUtils.checkApkExist(SettingActivity.this, "com.tencent.mm")){
                    if (NetworkUtils.isConnected()){
                        image4cardimg = new UMImage(SettingActivity.this,R.mipmap.ic_launcher);
                        UMWeb web = new UMWeb("http://a.app.qq.com/o/simple.jsp?pkgname=com.lorletro.steel");
                        web.setTitle("钢铁长城");//标题
                        web.setThumb(image4cardimg);  //缩略图
                        web.setDescription("钢铁长城全新上线啦，点击下载~");//描述
                        // The outcome of the share is reported as toasts through umShareListener.
                        new ShareAction(SettingActivity.this)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(web)
                                .setCallback(umShareListener)
                                .share();
                        // Dismissing fires the listener that restores the window alpha.
                        mPopMenu.dismiss();
                    }else {
                        Toast.makeText(SettingActivity.this, "请先链接网络", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(SettingActivity.this, "您未安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the button above, except the target is SHARE_MEDIA.WEIXIN_CIRCLE.
        contentView.findViewById(R.id.towxf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInstallTheAppUtils.checkApkExist(SettingActivity.this,"com.tencent.mm")){
                    if (NetworkUtils.isConnected()){
                        image4cardimg = new UMImage(SettingActivity.this,R.mipmap.ic_launcher);
                        UMWeb web = new UMWeb("http://a.app.qq.com/o/simple.jsp?pkgname=com.lorletro.steel");
                        web.setTitle("钢铁长城");//标题
                        web.setThumb(image4cardimg);  //缩略图
                        web.setDescription("钢铁长城全新上线啦，点击下载~");//描述
                        new ShareAction(SettingActivity.this)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(web)
                                .setCallback(umShareListener)
                                .share();

                        mPopMenu.dismiss();
                    }else {
                        Toast.makeText(SettingActivity.this, "请先链接网络", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(SettingActivity.this, "您未安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Receives the result of each share started from the two popup buttons; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);

            Toast.makeText(SettingActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SettingActivity.this,platform + " 分享失败了", Toast.LENGTH_SHORT).show();
            // The throwable may be null, so its message is logged only when one is present.
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SettingActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Callback for the version-check request. onBefore and onAfter wrap the request in a progress
     * dialog, and responses are dispatched by request id.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            Logger.json(response);
            // Only id 1 is handled; a response with any other id is logged and then ignored.
            switch (id) {
                case 1:
                    Response_Check(response);
                    break;
            }
        }

        /**
         * Runs on the thread that Response_Check starts, and maps the body onto
         * CompanyInfoAndVersion with Gson before comparing versions.
         */
        private void ParserALLJson(JSONObject json) {
            final CompanyInfoAndVersion companyInfoAndVersion = GsonUtils.parseJSON(json.toString(), CompanyInfoAndVersion.class);
            Integer status = companyInfoAndVersion.getStatus();
            if (status == 200) {
                final CompanyInfoAndVersion.MsgBean msg = companyInfoAndVersion.getMsg();
                Integer app_version = msg.getApp_version();
                int currVersion = VersionUtils.getCurrVersion(tag);
                // With the installed code at 3 and app_version at 4, the update dialog is shown.
                // With 4 and 4, or 5 and 4, the already-newest toast is shown.
                if (currVersion < app_version) {
                    // Dialogs have to be built on the main thread, so both outcomes are posted
                    // with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(SettingActivity.this)
                                    .title(R.string.check_title)
                                    .content(msg.getVersion_des())
                                    .positiveText("确定")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Positive starts the download with its progress
                                            // dialog; negative only closes the prompt.
                                            showProgressDeterminateDialog(msg);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToastSafe(getResources()
                                    .getString(R.string.already_newest_version));
                        }
                    });
                }
            } else {
                // A status other than 200 shows the server error text.
                ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500));
            }
        }

        private void Response_Check(final String response) {
            // Parsing moves to a new thread; Looper.prepare gives that thread a Looper of its own
            // before the JSON is handled.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        JSONObject json = new JSONObject(response);
                        ParserALLJson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e, "JSONException");
                    }
                }
            }).start();
        }

        @Override
        public void onBefore(Request request, int id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main thread because showing the dialog touches views.
                    ProgressDialogUtils.Show(getResources().getString(R.string.http_start));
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
            // Upload progress for this request is only logged.
            Logger.d("inProgress:" + progress);
        }
    }

    /**
     * Shows a determinate dialog with a maximum of 100 that an outside tap can't dismiss. The
     * download starts in the show listener, so progress updates always have a visible dialog to
     * write to.
     */
    public void showProgressDeterminateDialog(final CompanyInfoAndVersion.MsgBean msg) {
        new MaterialDialog.Builder(this)
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .contentGravity(GravityEnum.CENTER)
                .canceledOnTouchOutside(false)
                .progress(false, 100, true)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        final MaterialDialog dialog = (MaterialDialog) dialogInterface;
                        DownloadUtils downloadUtils = new DownloadUtils();
                        DownloadUtils.download(tag, msg.getDownload_url());

                        // Progress is a percentage: 100 sets the done label and dismisses the
                        // dialog, and any other value moves the bar.
                        downloadUtils.setDownLoadListener(new DownloadUtils.DownLoad_Listener() {
                            @Override
                            public void Down_Progress(int Progress) {
                                //更新对话框中的进度条
                                if (Progress == 100) {
                                    dialog.setContent(getString(R.string.md_done_label));
                                    dialog.dismiss();
                                } else {
                                    dialog.setProgress(Progress);
                                }
                            }
                        });
                    }
                }).show();
    }
    /**
     * Receives results forwarded by onRequestPermissionsResult; only request code 105 leads to
     * callphone.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case 105:
                    callphone();
                    break;
            }
        }

        /**
         * 失败回调的方法，用户拒绝了某个权限的时候会调用，包括拒绝并以后不再提醒，这会用到用户体验设计的内容。
         */
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // The settings dialog, with request code 100, appears only when a permission was
            // denied with don't-ask-again; a plain denial does nothing.
            if (AndPermission.hasAlwaysDeniedPermission(SettingActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(SettingActivity.this, 100)
                        .show();
            }
        }
    };

    /**
     * Asks for confirmation before dialing. The dialog can't be cancelled by back or an outside
     * tap, so the user has to pick a button.
     */
    private void callphone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("您好,是否确定拨打电话？");
        builder.setMessage(lorletro_phone);
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                // ACTION_CALL starts the call directly without the dialer screen, which is why the
                // CALL_PHONE grant is required first.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + lorletro_phone));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to AndPermission, which calls onSucceed or onFailed on listener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }
}
