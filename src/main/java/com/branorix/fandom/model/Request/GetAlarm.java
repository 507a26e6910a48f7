/*
 * Only the two key strings and user_id; unlike AddComment and most others here, it has no
 * idol_name.
 */
package com.branorix.fandom.model.Request;

public class GetAlarm {
    public String random_key;
    public String session_key;

    public long user_id;
}
