/*
 * One message with its id, content, add time and status.
 */
package com.lorletro.steel.model.messagemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @Expose
    private Integer id;
    @Expose
    private String content;

    @SerializedName("add_time")
    @Expose
    private String addTime;
    @Expose
    private Integer status;//-1 未读

    public Integer getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * The only setter here, so a caller can change status in memory after parsing without fetching
     * again.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

}
