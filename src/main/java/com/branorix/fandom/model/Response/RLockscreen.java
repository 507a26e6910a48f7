/*
 * Gson binds the Result and Param keys to these fields. Param carries its own image_url and
 * post_id, a total_num count, a nested PostData object, and three int values for banner and ad
 * display.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;
import com.branorix.fandom.model.Common.PostData;

public class RLockscreen {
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
        String image_url;
        int post_id;
        int total_num;
        /**
         * Parsed into PostData by field name, and null when the key is missing; it is separate
         * from the top-level post_id and image_url.
         */
        PostData post_data;

        int banner_view_flag;

        int ad_view_flag;
        /**
         * An int count kept beside ad_view_flag; both read 0 when absent.
         */
        int ad_view_num;

        public String getImage_url() {
            return image_url;
        }

        public int getPost_id() {
            return post_id;
        }

        public int getTotal_num() {
            return total_num;
        }

        public PostData getPost_data() {
            return post_data;
        }

        public int getBanner_view_flag() {
            return banner_view_flag;
        }

        public int getAd_view_flag() {
            return ad_view_flag;
        }

        public int getAd_view_num() {
            return ad_view_num;
        }

    }
}
