/*
 * Carries one mutable boolean flag with value equality, so two instances are equal exactly when
 * their flags match.
 */
package com.lorletro.steel.model;

import java.util.Objects;

public class MyFragmentEvent {
    private boolean update;

    public MyFragmentEvent(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyFragmentEvent)) return false;

        MyFragmentEvent that = (MyFragmentEvent) o;

        return isUpdate() == that.isUpdate();

    }

    @Override
    public int hashCode() {
        // Hashes the same flag that equals compares, so equal instances share a hash. Because the
        // flag can be changed, an instance kept in a hash-based collection must not be changed.
        return Objects.hash(isUpdate());
    }

    @Override
    public String toString() {
        return "MyFragmentEvent{" +
                "update=" + update +
                '}';
    }
}
