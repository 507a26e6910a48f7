/*
 * Gson binds the Result and Param keys to these fields; Param has the same shape as RAddPost's, a
 * completion flag plus a post_id.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RMovePost {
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
         * The post id sent back alongside the flag; it reads 0 when the key is absent.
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
