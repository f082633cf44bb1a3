/*
 * Holds a master type with an id and a name, and compares two of them by both values.
 */
package com.lorletro.steel.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class MasterType implements Serializable {
    /**
     * Gson fills MasterId from the JSON key "ID" rather than from the field name.
     */
    @SerializedName("ID")
    private int MasterId;
    private String name;

    public int getMasterId() {
        return MasterId;
    }

    public void setMasterId(int masterId) {
        MasterId = masterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * equals and hashCode use the same two fields, id and name, so equal objects hash alike and
     * the type can serve as a HashSet or HashMap key; a null name equals only another null name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MasterType)) return false;
        MasterType that = (MasterType) o;
        return getMasterId() == that.getMasterId() &&
                Objects.equals(getName(), that.getName());
    }

    @Override
    public int hashCode() {

        return Objects.hash(getMasterId(), getName());
    }
}
