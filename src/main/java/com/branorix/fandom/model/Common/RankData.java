/*
 * One ranking entry: user identity, heart count and rank. Only getters are defined, so code
 * outside this package can set the fields only by reflection.
 */
package com.branorix.fandom.model.Common;

public class RankData {
    long user_id;
    String nickname;
    String profile_url;
    int heart;
    int rank;

    public long getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public int getHeart() {
        return heart;
    }

    public int getRank() {
        return rank;
    }
}
