/*
 * Shows a points ranking list. On creation it posts the stored access token to the ranking
 * service. A status of 200 turns each element of the response's msg array into a row showing rank,
 * nickname and points. Any other status shows msg as a toast, a network error shows the
 * http_failed string, and malformed JSON is only printed. The on-screen back handler and the
 * system back key both finish through closeCurrActivity.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description :积分排行榜
 */
public class ScoreSortActivity extends BaseActivity {

    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_sort);
        listview = (ListView) findViewById(R.id.listview);
        // Runs only after listview is found, because the response callback sets the adapter on it.
        initData();
    }

    private void initData() {
        OkHttpUtils.post().url("https://api.shop.example/integralSort")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only status 200 builds the list; a status such as 401 takes the else branch,
                    // which reads msg as a string instead of an array.
                    if (object.getInt("status") == 200) {
                        JSONArray msg = object.getJSONArray("msg");
                        // Copies the array into a List for CommonAdapter; an empty msg array gives
                        // an adapter with no rows.
                        List<JSONObject> datalist = new ArrayList<>();
                        for (int i = 0; i < msg.length(); i++) {
                            datalist.add(msg.getJSONObject(i));
                        }
                        listview.setAdapter(new CommonAdapter<JSONObject>(ScoreSortActivity.this, R.layout.activity_dealer_lv_item, datalist) {
                            @Override
                            protected void convert(ViewHolder holder, JSONObject item, int position) {
                                // optInt and optString do not throw on a missing key; they fall
                                // back to 0 and an empty string, so rank 3 with nickname Li shows
                                // as "3  Li".
                                holder.setText(R.id.tv_name, item.optInt("rank") + "  " + item.optString("nickname"));
                                // Appends the points suffix to the raw string, so integral "120"
                                // shows as "120积分".
                                holder.setText(R.id.tv_integral, item.optString("integral") + "积分");
                            }
                        });
                    } else {
                        ToastUtils.showShortToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Any JSON error, including a 200 response whose msg is not an array, is only
                    // printed and leaves the list unchanged.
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

    public void closeCurrActivity() {
        finish();
        // Must follow finish so this animation pair replaces the default exit transition.
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }
}
