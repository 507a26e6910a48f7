/*
 * Comment query fields: post_id, user_id, an int offset and a language string, plus the keys.
 */
package com.branorix.fandom.model.Request;

public class GetComment {
    public String random_key;
    public String language;

    public String session_key;
    public int post_id;
    public long user_id;
    public int offset;
}
