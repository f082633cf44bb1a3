/*
 * Stores an id, a name and a type_id, all set once in the constructor; only name and type_id can
 * be read back, since id has no getter.
 */
package com.lorletro.steel.entity;

public class CircleType {
    private int id;
    private String name;
    private int type_id;

    public CircleType(int id, String name, int type_id) {
        this.id = id;
        this.name = name;
        this.type_id = type_id;
    }

    public String getName() {
        return name;
    }

    public int getType_id() {
        return type_id;
    }
}
