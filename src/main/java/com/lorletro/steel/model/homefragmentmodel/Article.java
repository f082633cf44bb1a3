/*
 * An article's id and title. The id is an Integer, so it is null when absent.
 */
package com.lorletro.steel.model.homefragmentmodel;

import com.google.gson.annotations.Expose;

public class Article {

    @Expose
    private Integer id;
    @Expose
    private String title;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

}
