/*
 * Rank query carrying user_id and an int rank_offset, along with idol_name and the keys.
 */
package com.branorix.fandom.model.Request;

public class RankList {
    public String idol_name;
    public String random_key;
    public String session_key;

    public long user_id;
    public int rank_offset;
}
