/*
 * Gson binds the Result and Param keys to these fields; Param wraps a list of CommentData records.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;
import com.branorix.fandom.model.Common.CommentData;

import java.util.List;

public class RGetComment {
    @SerializedName("Result")
    Result result;
    /**
     * Stays null when the JSON has no Param key, so getParam() can return null.
     */
    @SerializedName("Param")
    Param param = null;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public class Param {
        /**
         * Null when the key is absent; an empty JSON array yields an empty list instead.
         */
        List<CommentData> comment_list = null;

        public List<CommentData> getComment_list() {
            return comment_list;
        }
    }


}
