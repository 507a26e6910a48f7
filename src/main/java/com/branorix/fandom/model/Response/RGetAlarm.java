/*
 * Gson binds the Result and Param keys to these fields; Param returns two int alarm settings.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RGetAlarm {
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
         * These are the two settings that SetAlarm.alarm_type chooses between; each reads 0 when
         * its key is absent.
         */
        int comment_alarm;
        int system_alarm;

        public int getSystem_alarm() {
            return system_alarm;
        }

        public int getComment_alarm() {
            return comment_alarm;
        }
    }
}
