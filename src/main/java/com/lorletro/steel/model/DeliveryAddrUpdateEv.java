package com.lorletro.steel.model;

/**
 * Event that asks the address list to refresh.
 */
public class DeliveryAddrUpdateEv {
    /**
     * The flag is read through isUpdate; the type alone marks the address list.
     */
    final boolean update;

    public DeliveryAddrUpdateEv(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }
}
