/*
 * Profile lookup fields: user_id and profile_id, with idol_name and the key strings.
 */
package com.branorix.fandom.model.Request;

public class ProfileInfo {
    public String idol_name;
    public String random_key;
    public String session_key;

    public long user_id;
    public int profile_id;
}
