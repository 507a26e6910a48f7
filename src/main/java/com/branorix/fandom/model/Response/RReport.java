/*
 * Gson target for a report reply: the shared Result status and a Param with one integer
 * complete_flag, which reads 0 when the key is absent.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RReport {

    @SerializedName("Result")
    Result result;

    @SerializedName("Param")
    Param  param;


    public Result getResult() { return  result; }
    public Param getParam() { return  param; }




    public class Param {

        int  complete_flag;

        public int getComplete_flag() { return  complete_flag; }
    }

}
