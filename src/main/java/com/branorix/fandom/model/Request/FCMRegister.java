/*
 * Carries user_id, an fcm string and an int fandom, with the three key strings.
 */
package com.branorix.fandom.model.Request;

public class FCMRegister {
    public String idol_name;
    public String random_key;
    public String session_key;

    public long user_id;
    public String fcm;
    public int fandom;
}
