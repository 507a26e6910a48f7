/*
 * Gson binds the Result and Param keys to these fields; Param returns an image URL string and a
 * completion flag.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RImageUpload {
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
         * Null when absent; it is read independently of complete_flag's value.
         */
        String img_url;
        int complete_flag;

        public String getImg_url() {
            return img_url;
        }

        public int getComplete_flag() {
            return complete_flag;
        }
    }
}
