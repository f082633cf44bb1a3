// Stand-in for com.youth.banner.BannerConfig (banner 1.x), which the registry does not serve.
package com.youth.banner;

public class BannerConfig {
    public static final int CENTER = 6;
}
