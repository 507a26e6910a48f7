/*
 * Gson target for the reply of Common.getTagList: a Result status and a Param whose tag_list of
 * TagData stays null if the key is missing.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;
import com.branorix.fandom.model.Common.TagData;

import java.util.List;

public class RTagList {

    @SerializedName("Result")
    Result result;

    @SerializedName("Param" )
    Param  param = null;

    public Result getResult() { return  result; }

    public Param getParam() {return  param;}



    public class Param{

        List<TagData> tag_list=null;

        public List<TagData> getTag_list() { return  tag_list; }
    }
}
