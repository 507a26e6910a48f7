/*
 * Gson binds the Result and Param keys to these fields. Param holds an int register_flag, a long
 * user_id, and the strings access_key, recommend_code, nickname and thumbnail_url.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RLoginCheck {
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
        int register_flag;
        /**
         * Held as a long, like the user_id fields of the request classes.
         */
        long user_id;

        /**
         * These strings stay null when their keys are absent; no getter substitutes a default.
         */
        String access_key;
        String recommend_code;

        String nickname;
        String thumbnail_url;

        public int getRegister_flag() {
            return register_flag;
        }

        public long getUser_id() {
            return user_id;
        }

        public String getAccess_key() {
            return access_key;
        }

        public String getRecommend_code() {
            return recommend_code;
        }

        public String getNickname() {
            return nickname;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }
    }
}
