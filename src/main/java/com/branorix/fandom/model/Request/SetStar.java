/*
 * One star action by user_id, aimed at the item given by star_type and value_id.
 */
package com.branorix.fandom.model.Request;

public class SetStar {
    public String random_key;
    public String session_key;
    public long user_id;

    public int star_type;   // 0 : post / 1 : comment
    public int value_id;
}
