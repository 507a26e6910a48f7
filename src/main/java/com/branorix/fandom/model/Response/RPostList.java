/*
 * Gson target for a post-list reply: a Result status plus a Param body carrying the post count,
 * the list of posts and three integer display flags, each read back through a getter.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;
import com.branorix.fandom.model.Common.PostData;

import java.util.List;

public class RPostList {

    @SerializedName("Result")
    Result result;

    @SerializedName("Param")
    Param  param = null;

    public Result getResult() { return  result; }

    public Param getParam() { return  param; }


    /**
     * Param fields have no SerializedName, so Gson matches JSON keys such as post_num and
     * post_list by the exact field names.
     */
    public class Param{

        int post_num;
        /**
         * Stays null when the reply has no post_list key, so check before iterating.
         */
        List<PostData>  post_list=null;

        public int getPost_num() { return  post_num; }

        public List<PostData> getPost_list() { return  post_list;}

        int banner_view_flag;


        public int getBanner_view_flag() {
            return banner_view_flag;
        }


        int ad_view_flag;
        int ad_view_num;

        public int getAd_view_flag() {
            return ad_view_flag;
        }

        public int getAd_view_num() {
            return ad_view_num;
        }
    }
}
