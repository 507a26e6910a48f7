/*
 * Scrap action on one post_id by user_id, with idol_name and the key strings.
 */
package com.branorix.fandom.model.Request;

public class Scrap {
    public String idol_name;
    public String random_key;
    public String session_key;
    public long user_id;

    public int post_id;
}
