/*
 * user_id, idol_name and the key strings, plus a post_tag string and an int get_flag.
 */
package com.branorix.fandom.model.Request;

public class Lockscreen {
    public String idol_name;
    public String random_key;
    public String session_key;
    public long user_id;

    public String post_tag;
    public int get_flag;
}
