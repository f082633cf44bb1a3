// Stand-in for okhttputils' Callback (com.zhy.http.okhttp 2.6.x); the registry does not serve it.
// RequestCall calls these on the main thread with the request's id; parseNetworkResponse runs on okhttp's thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    /**
     * Never called here, unlike okhttputils.
     */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
