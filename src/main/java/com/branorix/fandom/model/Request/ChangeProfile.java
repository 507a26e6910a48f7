/*
 * A requested profile URL change for user_id, with the same key fields as ChangeNickname.
 */
package com.branorix.fandom.model.Request;

public class ChangeProfile {
    public long user_id;
    public String new_profile_url;

    public String random_key;
    public String session_key;
}
