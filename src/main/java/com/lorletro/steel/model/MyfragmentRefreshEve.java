package com.lorletro.steel.model;

/**
 * Event that asks the "我的" page to reload; the callers' name for MyFragmentEvent.
 */
public class MyfragmentRefreshEve extends MyFragmentEvent {

    public MyfragmentRefreshEve(boolean refresh) {
        super(refresh);
    }

    /**
     * Returns the parent's isUpdate flag under the name its callers use.
     */
    public boolean isRefresh() {
        return isUpdate();
    }
}
