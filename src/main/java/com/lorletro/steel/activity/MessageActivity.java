/*
 * Loads the user's message list from the server, shows it in a RecyclerView and marks a message as
 * read when it is tapped. onCreate sets up the list and calls initData, which posts a request
 * tagged with id 1. MyStringCallback routes each response by that id, parses it on a worker
 * thread, refills the shared datalist and builds or refreshes the adapter back on the UI thread. A
 * tap sets the item's status to 1 locally, posts a request tagged with id 2 for that message, and
 * opens WebViewActivity on a page for the same message id. A progress dialog is shown before each
 * request and dismissed after it.
 */
package com.lorletro.steel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.commomlibrary.utils.TimeInterval;
import com.orhanobut.logger.Logger;
import com.lorletro.steel.model.messagemodel.Datum;
import com.lorletro.steel.model.messagemodel.MessageModel;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
    private RecyclerView      recyclerView;
    private CommonAdapter<Datum>  adapter;
    /**
     * Holds the activity itself, used as the Context for the layout manager, the adapter, the
     * token reads and the Intent.
     */
    private Context               tag;
    /**
     * Backing list shared by the adapter and the parsers: the adapter keeps a reference to this
     * same instance, so its contents are replaced in place rather than reassigned.
     */
    private ArrayList<Datum> datalist =  new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        tag = this;
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(tag));
        initData();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Creates the adapter on the first successful load and binds it to the RecyclerView; later
     * calls only notify, because the adapter already reads from datalist.
     */
    private void initAdapter(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }else {
            adapter = new CommonAdapter<Datum>(tag,R.layout.item_message_item, datalist) {
                @Override
                protected void convert(ViewHolder holder, Datum model, int position) {
                    AutoUtils.auto(holder.getConvertView());
                    holder.setText(R.id.message,model.getContent());
                    holder.setText(R.id.message,model.getContent());
                    holder.setText(R.id.data, TimeInterval.Interval(model.getAddTime()));
                    ImageView icon = holder.getView(R.id.icon);
                    // A status of -1 shows the unread icon; any other value, such as the 1 set on
                    // a tap, shows the read icon.
                    if(model.getStatus() == -1) {
                        icon.setImageResource(R.mipmap.message_unread);
                    }else{
                        icon.setImageResource(R.mipmap.message_read);
                    }
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The row is marked read locally before the server answers, and
                    // notifyItemChanged rebinds only that row so the icon switches at once.
                    datalist.get(position).setStatus(1);
                    adapter.notifyItemChanged(position);
                    Integer id = datalist.get(position).getId();
                    // Without a connection no request is sent and no page opens, only a toast is
                    // shown; the local status set above is kept.
                    if(NetworkUtils.isConnected()) {
                        // id(2) tags this request so onResponse hands its reply to
                        // Http_ViewMessage.
                        OkHttpUtils.post().url("https://api.store.example/viewMessage").addParams("access_key","YOUR_ACCESS_KEY")
                                .addParams("access_token", PreferenceUtils.readToaken(tag)).addParams("id", "" + id).id(2).build().execute(new MyStringCallback());
                        Intent intent =  new Intent(tag,WebViewActivity.class);
                        // The page address carries the same token and message id as the request
                        // just sent.
                        intent.putExtra("WEBVIEW_URL",
                                "https://api.store.example/system.html?access_key=YOUR_ACCESS_KEY&access_token="
                                        + PreferenceUtils.readToaken(MessageActivity.this)+"&id="+id);
                        startActivity(intent);
                    }else{
                        ToastUtils.showLongToast(getResources().getString(R.string.http_500));
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Returning false leaves long clicks unconsumed.
                    return false;
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * okhttp 初始化数据
     */
    private void initData(){
        // id(1) tags the list request so onResponse hands its reply to Http_First; this runs once,
        // from onCreate.
        OkHttpUtils.post().url("https://api.store.example/messageList").addParams("access_key","YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(tag)).id(1).build().execute(new MyStringCallback());
    }

 /**
     * Okhttp 网络请求回调
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(final String response, int id) {
            Logger.json(response);
            // Request id 1 is the list from initData, id 2 the read receipt sent on a tap.
            switch (id) {
                case 1:
                    Http_First(response);
                    break;
                case 2:
                    Http_ViewMessage(response);
                    break;
            }
        }

        /**
         * Parsing runs on a new thread; the parser posts any adapter work back with runOnUiThread.
         */
        private void Http_First(final String response) {
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(response);
                        ParserALLJson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e,"JSONException");
                    }
                }
            }).start();
        }

        /**
         * Same pattern for the read receipt: parse off the UI thread, redraw on it.
         */
        private void Http_ViewMessage(final String response) {
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(response);
                        ParserALLJson_View(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e,"JSONException");
                    }
                }
            }).start();
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            Logger.d("inProgress:" + progress);
        }

        @Override
        public void onBefore(Request request, int id) {
            // onBefore and onAfter bracket every request made with this callback, and the dialog
            // calls are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
    }

    /**
     * 解析 json 初始化
     * @param json
     * @throws JSONException
     */
    private void ParserALLJson(JSONObject json) throws JSONException {
        // getInt throws JSONException if "status" is missing; Http_First catches and logs it, so
        // nothing is shown to the user.
        Integer status = json.getInt("status");
        if(status == 200){
            // Gson maps the whole response onto MessageModel; the rows sit at msg.data.
            MessageModel messageModel = GsonUtils.parseJSON(json.toString(),MessageModel.class);
            // Clearing and refilling keeps the same list instance the adapter holds. A second load
            // therefore replaces the rows instead of appending to them.
            datalist.clear();
            datalist.addAll(messageModel.getMsg().getData());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initAdapter();
                }
            });
        }else{
            // For a non-200 status the server's "msg" text is appended to the http_500 string; the
            // Safe toast variant is used because this runs on the worker thread.
            String msg = json.getString("msg");
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500)+msg);
        }

    }


    /**
     * 解析 json 状态改变
     * @param json
     */
    private void ParserALLJson_View(JSONObject json) {
        // The status is read through the Gson model here, not through getInt, so a missing key
        // raises no JSONException.
        MessageModel messageModel = GsonUtils.parseJSON(json.toString(),MessageModel.class);
        Integer status = messageModel.getStatus();
        if(status == 200){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     // The redraw only reflects the status already set locally at the tap; the
                     // response body adds no data.
                     initAdapter();
                }
            });
        }else{
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500));
        }
    }



}
