/*
 * Pairs the acting user_id with a following_id, plus idol_name and the key strings.
 */
package com.branorix.fandom.model.Request;

public class Following {
    public String idol_name;
    public String random_key;
    public String session_key;
    public long user_id;
    public long following_id;
}
