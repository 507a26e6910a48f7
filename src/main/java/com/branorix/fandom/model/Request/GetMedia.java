/*
 * Media query for one post_id; it also carries app_version alongside the user and key fields.
 */
package com.branorix.fandom.model.Request;

public class GetMedia {
    public String random_key;
    public String session_key;
    public int post_id;
    public long user_id;
    public String app_version;
}
