/*
 * Tag list query by user_id and idol_name, with an int tag_flag and tag_offset; it has no key
 * strings.
 */
package com.branorix.fandom.model.Request;

public class TagList {
    public long user_id;
    public String idol_name;
    public int tag_flag;
    public int tag_offset;
}
