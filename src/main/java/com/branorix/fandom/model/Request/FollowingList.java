/*
 * Following-list query: profile_id, an int follow_flag and an int follow_offset, plus user_id and
 * the key strings.
 */
package com.branorix.fandom.model.Request;

public class FollowingList {
    public String idol_name;
    public String random_key;
    public String session_key;
    public long user_id;
    public int profile_id;
    public int follow_flag;
    public int follow_offset;
}
