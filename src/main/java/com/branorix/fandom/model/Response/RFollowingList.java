/*
 * Gson binds the Result and Param keys to these fields; Param wraps a list of FollowData entries,
 * each filled field by field through reflection.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;
import com.branorix.fandom.model.Common.FollowData;

import java.util.List;

public class RFollowingList {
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
         * Null unless the JSON has following_list; a missing key gives null from the getter, while
         * an empty JSON array gives an empty list.
         */
        List<FollowData> following_list = null;

        public List<FollowData> getFollowing_list() {
            return following_list;
        }
    }
}
