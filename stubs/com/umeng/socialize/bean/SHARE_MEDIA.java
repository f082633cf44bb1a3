// Stand-in for Umeng share's SHARE_MEDIA; the registry does not serve it.
package com.umeng.socialize.bean;

/**
 * The real enum has many more platforms; only these two exist here.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
