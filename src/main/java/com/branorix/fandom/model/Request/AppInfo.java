/*
 * Two public strings, an idol name and an app version, with no defaults beyond null.
 */
package com.branorix.fandom.model.Request;

public class AppInfo {
    public String idol_name;
    public String app_version;
}
