/*
 * Gson binds the Result and Param keys to these fields; Param wraps a list of MediaData entries.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;
import com.branorix.fandom.model.Common.MediaData;

import java.util.List;

public class RGetMedia {
    @SerializedName("Result")
    Result result;
    /**
     * Remains null if the reply lacks Param, so callers of getParam() must handle null.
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
         * Null when the key is missing, and an empty list for an empty JSON array.
         */
        List<MediaData> media_list = null;

        public List<MediaData> getMedia_list() {
            return media_list;
        }
    }
}
