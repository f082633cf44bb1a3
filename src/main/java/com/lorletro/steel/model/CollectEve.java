package com.lorletro.steel.model;

/**
 * Event that asks the favourites list to refresh.
 */
public class CollectEve {
    /**
     * The flag is read through isUpdate; the event type tells receivers which list it concerns.
     */
    final boolean update;

    public CollectEve(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }
}
