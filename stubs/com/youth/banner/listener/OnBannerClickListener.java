// Stand-in for com.youth.banner.listener.OnBannerClickListener (banner 1.x), which the registry does not serve.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    /** position is 1-based, as in the 1.x API. */
    void OnBannerClick(int position);
}
