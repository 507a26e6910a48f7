/*
 * Retrofit interface for the iw_common calls that return app info and the tag list; each method
 * posts its request object as a JSON body through the converter.
 */
package com.branorix.fandom.network.RInterface;

import com.branorix.fandom.model.Request.AppInfo;
import com.branorix.fandom.model.Request.TagList;
import com.branorix.fandom.model.Response.RAppInfo;
import com.branorix.fandom.model.Response.RTagList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Common {
    @POST("/iw_common/app_info")
    Call<RAppInfo> getAppInfo(@Body AppInfo appInfo);

    @POST("/iw_common/get_tag_list")
    Call<RTagList> getTagList(@Body TagList tagList);
}
