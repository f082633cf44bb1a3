/*
 * Gson-mapped record holding a numeric type, a name, an image string and a list of this package's
 * List entries, each exposed through a plain getter and setter.
 */
package com.lorletro.steel.model.homefragmentmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Modular {

    @Expose
    private int modular_type;

    /**
     * Maps the snake_case JSON key onto the camelCase field, so renaming the field leaves the wire
     * format unchanged.
     */
    @SerializedName("modular_name")
    @Expose
    private String modularName;

    @SerializedName("modular_img")
    @Expose
    private String modularImg;
    /**
     * Fully qualified because this package's List class would otherwise clash with java.util.List;
     * the list starts empty rather than null.
     */
    @Expose
    private java.util.List<com.lorletro.steel.model.homefragmentmodel.List> list = new ArrayList<com.lorletro.steel.model.homefragmentmodel.List>();

    /**
     * @return The modularType
     */
    public int getModular_type() {
        return modular_type;
    }

    /**
     * @param modular_type The modular_type
     */
    public void setModular_type(int modular_type) {
        this.modular_type = modular_type;
    }

    /**
     * @return The modularName
     */
    public String getModularName() {
        return modularName;
    }

    /**
     * @param modularName The modular_name
     */
    public void setModularName(String modularName) {
        this.modularName = modularName;
    }

    /**
     * @return The modularImg
     */
    public String getModularImg() {
        return modularImg;
    }

    /**
     * @param modularImg The modular_img
     */
    public void setModularImg(String modularImg) {
        this.modularImg = modularImg;
    }

    /**
     * @return The list
     */
    public java.util.List<com.lorletro.steel.model.homefragmentmodel.List> getList() {
        return list;
    }

    /**
     * @param list The list
     */
    public void setList(java.util.List<com.lorletro.steel.model.homefragmentmodel.List> list) {
        this.list = list;
    }

}
