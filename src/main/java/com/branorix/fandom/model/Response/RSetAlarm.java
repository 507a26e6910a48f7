/*
 * Gson target for the set_alarm reply: a Result status plus a Param carrying alarm_type,
 * alarm_enable and complete_flag, all ints that read 0 when absent from the JSON.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RSetAlarm {

    @SerializedName("Result")
    Result result;

    @SerializedName("Param")
    Param  param;


    public Result getResult() { return  result; }
    public Param getParam() { return  param; }




    public class Param {

        int alarm_type;
        int alarm_enable;
        int  complete_flag;

        public int getComplete_flag() { return  complete_flag; }
        public int getAlarm_type() { return alarm_type; }
        public int getAlarm_enable() { return alarm_enable; }

    }

}
