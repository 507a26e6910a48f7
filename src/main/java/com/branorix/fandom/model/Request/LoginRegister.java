/*
 * Account and device details for one user_id: the key strings and language, plus profile_url,
 * nickname, ip_internal, network_vendor, device_info, os_version and app_version, all as strings.
 */
package com.branorix.fandom.model.Request;

public class LoginRegister {
    public String idol_name;
    public String random_key;
    public String language;
    public String session_key;

    public long user_id;
    public String ip_internal;
    public String network_vendor;
    public String profile_url;
    public String nickname;
    public String device_info;
    public String os_version;
    public String app_version;
}
