/*
 * Gson binds the Result and Param keys to these fields. Param holds an int ad_type followed by
 * eight strings whose names and types match HouseAd's fields one for one, so a HouseAd can be
 * filled by copying each getter.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RH2MNonRewardAd {
    @SerializedName("Result")
    Result result;
    @SerializedName("Param")
    Param param;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public class Param {
        /**
         * An int read alongside the ad strings; it is 0 when the JSON omits it.
         */
        int ad_type;
        String house_name;
        String house_desc;
        String house_action;
        String house_social;
        String img_url;
        String img_type;
        String icon_url;
        /**
         * Like every string here, it stays null when its key is absent; no getter substitutes a
         * default.
         */
        String move_url;

        public int getAd_type() {
            return ad_type;
        }

        public String getHouse_name() {
            return house_name;
        }

        public String getHouse_desc() {
            return house_desc;
        }

        public String getHouse_action() {
            return house_action;
        }

        public String getHouse_social() {
            return house_social;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getImg_type() {
            return img_type;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getMove_url() {
            return move_url;
        }
    }
}
