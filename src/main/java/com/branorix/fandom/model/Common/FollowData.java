/*
 * One follow entry, as listed in RFollowingList.Param.following_list. Fields are package-private
 * with getters only, so nothing outside this package can set them except by reflection, as Gson
 * does.
 */
package com.branorix.fandom.model.Common;

public class FollowData {
    long user_id;
    String nickname;
    String profile_url;
    boolean enable;

    public long getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public boolean getEnable() {
        return enable;
    }
}
