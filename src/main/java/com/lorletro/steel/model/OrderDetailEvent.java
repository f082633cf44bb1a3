/*
 * Carries one boolean flag that is fixed at construction and can be read through a single getter.
 */
package com.lorletro.steel.model;

public class OrderDetailEvent {
    final boolean update;

    public OrderDetailEvent(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }
}
