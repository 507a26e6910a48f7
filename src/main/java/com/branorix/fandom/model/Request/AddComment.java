/*
 * Four shared string keys, then the target post_id, user_id and comment text; unset ints stay 0.
 */
package com.branorix.fandom.model.Request;

public class AddComment {
    public String idol_name;
    public String random_key;
    public String language;
    public String session_key;

    public int post_id;
    public long user_id;
    public String comment;
}
