/*
 * Gson target for a profile reply: the shared Result status and a Param holding profile_url, the
 * nickname and three integer counters, all exposed through getters.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RProfileInfo {

    @SerializedName("Result")
    Result result;

    @SerializedName("Param")
    Param  param;


    public Result getResult() { return  result; }
    public Param getParam() { return  param; }




    public class Param{
        String profile_url;
        String nickname;
        /**
         * These counters read 0 when their key is absent, since Gson leaves missing fields at
         * their defaults.
         */
        int heart;
        int following;
        int fan_ranking;

        public int getHeart() { return  heart; }
        public int getFan_ranking() { return  fan_ranking; }
        public int getFollowing() {  return  following; }
        public String getNickname() { return nickname; }
        public String getProfile_url() { return profile_url; }

    }
}
