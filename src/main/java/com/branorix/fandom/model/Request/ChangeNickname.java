/*
 * A requested nickname change for user_id, with the two key strings beside it.
 */
package com.branorix.fandom.model.Request;

public class ChangeNickname {
    public long user_id;
    public String new_nickname;

    public String random_key;
    public String session_key;
}
