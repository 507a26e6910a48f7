/*
 * The same fields as AddPost plus post_id, so a post id travels with a full set of menu, sub_menu,
 * title, media and tag values.
 */
package com.branorix.fandom.model.Request;

public class MovePost {
    public String idol_name;
    public String random_key;
    public String language;
    public String session_key;

    public int post_id;
    public long user_id;
    public int menu;
    public String title;
    public String media_data;
    public String post_tag;

    public int sub_menu;
}
