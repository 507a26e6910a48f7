/*
 * Public fields for a new post. media_data and post_tag are plain strings, so the caller builds
 * whatever structure they carry.
 */
package com.branorix.fandom.model.Request;

public class AddPost {
    public String idol_name;
    public String random_key;
    public String language;
    public String session_key;

    public long user_id;
    public int menu;
    public String title;
    public String media_data;
    public String post_tag;

    public int sub_menu;
}
