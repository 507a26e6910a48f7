/*
 * Names one comment by post_id and comment_id, and carries both a user_id and a separate
 * a_user_id.
 */
package com.branorix.fandom.model.Request;

public class DelComment {
    public String idol_name;
    public String random_key;

    public String session_key;
    public int post_id;
    public int comment_id;
    public long user_id;
    public long a_user_id;
}
