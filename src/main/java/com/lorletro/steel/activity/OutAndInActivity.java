/*
 * Lists a user's balance changes, fetched from the server in one request when the screen is
 * created. initData posts the access token, parses the "msg" array of a status-200 response into
 * OutAndInDetail items and then calls initAdapter, which binds them to the list view. Each row
 * shows the remark, the time, the running balance and the amount, with a sign chosen by the item's
 * type.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.lorletro.steel.entity.OutAndInDetail;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutAndInActivity extends BaseActivity {

    private ListView listview;

    /**
     * Replaced by a new list on every successful response; initAdapter then builds the adapter
     * from that new list.
     */
    private ArrayList<OutAndInDetail> datalist = new ArrayList<>();
    private CommonAdapter<OutAndInDetail> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_and_in);
        listview = (ListView) findViewById(R.id.listview);
        initData();
    }

    private void initData() {
        // The dialog is cancelled on the error path and in the finally block after every response.
        ProgressDialogUtils.Show();
        OkHttpUtils.post().url("https://api.shop.example/amountlogList")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressDialogUtils.Cancel();
                        ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        JSONObject o = null;
                        try {
                            o = new JSONObject(response);
                            // On any other status the list view keeps its previous adapter, or
                            // none at all on the first load.
                            if (o.getInt("status") == 200) {
                                datalist.clear();
                                JSONArray msg = o.getJSONArray("msg");
                                Type type = new TypeToken<ArrayList<OutAndInDetail>>() {
                                }.getType();
                                // The adapter is created only after this, since it is handed this
                                // exact list instance.
                                datalist = GsonUtils.parseJSONArray(msg.toString(), type);
                                initAdapter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            ProgressDialogUtils.Cancel();
                        }

                    }
                });

    }

    private void initAdapter() {
        // Each row uses the score detail row layout and fills its four text views.
        adapter = new CommonAdapter<OutAndInDetail>(this, R.layout.activity_scoredetail_lvitem, datalist) {
            @Override
            protected void convert(ViewHolder holder, OutAndInDetail item, int position) {
                // Applies the auto-layout scaling to every row as it is bound.
                AutoUtils.autoSize(holder.getConvertView());
                holder.setText(R.id.tv1, item.getRemarks());
                holder.setText(R.id.tv3, "余额:" + item.getCurrent_blaance());
                holder.setText(R.id.tv2, item.getCreated_at());
                // Type 1 is shown as an increase and types 2 and 4 as a decrease; any other type
                // shows the amount without a sign.
                if (item.getType()==1){
                    holder.setText(R.id.tv4,"+"+item.getOperation_amount());
                }else if (item.getType()==2||item.getType()==4){
                    holder.setText(R.id.tv4,"-"+item.getOperation_amount());
                }else {
                    holder.setText(R.id.tv4,item.getOperation_amount());
                }
            }
        };
        listview.setAdapter(adapter);
    }

    public void back(View v) {
        // Ends the screen without the custom transition that other screens use.
        finish();
    }

}
