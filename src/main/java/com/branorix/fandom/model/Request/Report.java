/*
 * Report fields: both post_id and comment_id, plus an int report_type code and user_id.
 */
package com.branorix.fandom.model.Request;

public class Report {
    public String random_key;
    public String session_key;
    public long user_id;

    public int post_id;
    public int comment_id;
    public int report_type;
}
