/*
 * A name and a thumbnail path, both nullable strings.
 */
package com.lorletro.steel.model.homefragmentmodel;

import com.google.gson.annotations.Expose;

public class Apimodular {

    @Expose
    private String name;
    @Expose
    private String thumb;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

}
