/*
 * Smallest post query: just post_id, user_id and the two key strings.
 */
package com.branorix.fandom.model.Request;

public class GetPost {
    public String random_key;
    public String session_key;

    public int post_id;
    public long user_id;
}
