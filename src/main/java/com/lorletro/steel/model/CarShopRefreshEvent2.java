package com.lorletro.steel.model;

/**
 * Event that asks the shopping cart to refresh.
 */
public class CarShopRefreshEvent2 {
    /**
     * Same shape as CarShopRefreshEvent, but a separate type so receivers can handle the two
     * apart.
     */
    final boolean refresh;

    public CarShopRefreshEvent2(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
