/*
 * Two strings only, language and app_package, with no user or key fields.
 */
package com.branorix.fandom.model.Request;

public class H2MNonRewardAd {
    public String language;
    public String app_package;
}
