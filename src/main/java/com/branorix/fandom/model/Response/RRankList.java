/*
 * Gson target for a ranking reply: a Result status plus a Param whose rank_list holds RankData
 * entries.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;
import com.branorix.fandom.model.Common.RankData;

import java.util.List;

public class RRankList {

    @SerializedName("Result")
    Result result;

    @SerializedName("Param")
    Param  param;


    public Result getResult() { return  result; }
    public Param getParam() { return  param; }

    public class Param{

        /**
         * Null, not empty, when the reply has no rank_list key.
         */
        List<RankData> rank_list=null;
        public List<RankData> getRank_list() { return  rank_list;}

    }
}
