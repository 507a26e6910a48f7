/*
 * Post list query: the ints menu, post_offset, profile_id, load_flag, search_like, sort and score,
 * plus selected_tag. Every unset int stays 0.
 */
package com.branorix.fandom.model.Request;

public class PostList {
    public String idol_name;
    public String random_key;
    public String language;
    public String session_key;

    public long user_id;
    public int menu;
    public int post_offset;
    public int profile_id;
    public int load_flag;
    public int search_like;
    public String selected_tag;
    public int sort;
    public int score;
}
