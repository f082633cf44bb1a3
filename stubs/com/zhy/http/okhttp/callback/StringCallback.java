// Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp 2.6.x); the registry does not serve it.
// Hands the response body to onResponse as a string.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
