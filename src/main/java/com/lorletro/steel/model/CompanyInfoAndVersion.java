/*
 * Response holder for a status code and a MsgBean. It has no setters, so values come only from
 * deserialization. Integer fields stay null, not 0, when their keys are missing.
 */
package com.lorletro.steel.model;

import java.io.Serializable;

public class CompanyInfoAndVersion {
    private Integer status;
    private MsgBean msg;

    public Integer getStatus() {
        return status;
    }

    public MsgBean getMsg() {
        return msg;
    }

    /**
     * Serializable, so it can be put in a Bundle or Intent extra as it is.
     */
    public static class MsgBean implements Serializable {
        private Integer app_version;
        private String version_des;
        private String download_url;
        private String custom_service_phone;

        public Integer getApp_version() {
            return app_version;
        }

        public String getVersion_des() {
            return version_des;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getCustom_service_phone() {
            return custom_service_phone;
        }
    }
}
