/*
 * Gson binds the Result and Param keys to these fields; Param carries a completion flag and a
 * post_id.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RAddPost {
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
         * The post id sent back with the flag; it reads 0 when the key is absent.
         */
        int post_id;

        public int getComplete_flag() {
            return complete_flag;
        }

        public int getPost_id() {
            return post_id;
        }
    }
}
