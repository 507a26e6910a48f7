/*
 * Public holder of one house ad with the same eight string fields as RH2MNonRewardAd.Param,
 * without ad_type.
 */
package com.branorix.fandom.model.Common;

public class HouseAd {
    public String house_name;
    public String house_desc;
    public String house_action;
    public String house_social;
    public String img_url;
    public String img_type;
    public String icon_url;
    public String move_url;
}
