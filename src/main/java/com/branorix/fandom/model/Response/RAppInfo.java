/*
 * Gson binds the Result and Param keys to these fields. Param holds two groups read through
 * getters: update fields (latest_version, update_msg, update_url) and notice fields (notice_title,
 * notice_msg, notice_enable).
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RAppInfo {
    @SerializedName("Result")
    Result result;
    @SerializedName("Param")
    Param param;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public class Param {
        /**
         * Kept as a raw string; nothing in this class compares it with any other version.
         */
        String latest_version;
        String update_msg;
        String update_url;

        String notice_title;
        String notice_msg;
        /**
         * An int switch for the notice group; it reads 0 when the JSON omits the key, and the
         * notice strings then stay null.
         */
        int notice_enable;

        public String getLatest_version() {
            return latest_version;
        }

        public String getUpdate_msg() {
            return update_msg;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public String getNotice_title() {
            return notice_title;
        }

        public String getNotice_msg() {
            return notice_msg;
        }

        public int getNotice_enable() {
            return notice_enable;
        }
    }
}
