/*
 * Edit fields for an existing post: title, post_tag, media_data and a separate deleted_media_data
 * string. Unlike AddPost, it has no menu or language field.
 */
package com.branorix.fandom.model.Request;

public class EditPost {
    public String idol_name;
    public String random_key;
    public String session_key;

    public int post_id;
    public long user_id;
    public String title;
    public String post_tag;
    public String media_data;
    public String deleted_media_data;

    public int sub_menu;
}
