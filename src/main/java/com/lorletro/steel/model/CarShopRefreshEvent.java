package com.lorletro.steel.model;

/**
 * Event that asks the shopping cart to refresh.
 */
public class CarShopRefreshEvent {
    /**
     * The flag is read through isRefresh; the event type tells receivers what to reload.
     */
    final boolean refresh;

    public CarShopRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
