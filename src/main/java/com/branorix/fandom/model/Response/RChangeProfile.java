/*
 * Gson binds the Result and Param keys to these fields; Param returns a completion flag and a
 * changed value as a string.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RChangeProfile {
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
         * The changed value as a plain string; it is null if the JSON omits it.
         */
        String changed_value;

        public int getComplete_flag() {
            return complete_flag;
        }

        public String getChanged_value() {
            return changed_value;
        }
    }
}
