/*
 * Gson binds the JSON keys Result and Param to these fields through the annotations, and Param
 * carries only complete_flag.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RAddComment {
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
         * Stays 0 when the JSON omits it, because Gson leaves absent primitives at their default.
         */
        int complete_flag;

        public int getComplete_flag() {
            return complete_flag;
        }
    }
}
