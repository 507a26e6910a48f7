/*
 * Gson binds the Result and Param keys to these fields; Param returns a completion flag together
 * with a nickname string.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RChangeNickname {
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
         * A nickname string returned with the flag; it is null when the JSON has no such key.
         */
        String changed_nickname;

        public int getComplete_flag() {
            return complete_flag;
        }

        public String getChanged_nickname() {
            return changed_nickname;
        }
    }
}
