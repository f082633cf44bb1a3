// Stand-in for Umeng share's UMWeb; the registry does not serve it.
// Nothing is shared here, so the link and its texts are not kept.
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
