/*
 * Same shape as DelComment without comment_id: a post_id plus user_id and a_user_id.
 */
package com.branorix.fandom.model.Request;

public class DelPost {
    public String idol_name;
    public String random_key;

    public String session_key;
    public int post_id;
    public long user_id;
    public long a_user_id;
}
