/*
 * Gson binds the Result and Param keys to these fields; Param returns a completion flag and a
 * thumbnail URL.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RLoginRegister {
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
        int complete_flag;
        /**
         * A string that is null when the JSON omits it, whatever complete_flag holds.
         */
        String thumbnail_url;

        public int getComplete_flag() {
            return complete_flag;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }
    }
}
