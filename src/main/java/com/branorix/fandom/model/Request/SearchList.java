/*
 * Search query: a keyword string and keyword_offset, with user_id, idol_name and the key strings.
 */
package com.branorix.fandom.model.Request;

public class SearchList {
    public String idol_name;
    public String random_key;
    public String session_key;

    public long user_id;
    public String keyword;
    public int keyword_offset;
}
