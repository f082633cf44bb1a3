/*
 * Carries one boolean flag fixed at construction, and the final field allows only reading.
 */
package com.lorletro.steel.model;

public class OrderEvent {
    final boolean update;

    public OrderEvent(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }
}
