/*
 * Retrofit interface with one POST call that sends an H2MNonRewardAd body and maps the reply to
 * RH2MNonRewardAd.
 */
package com.branorix.fandom.network.RInterface;

import com.branorix.fandom.model.Request.H2MNonRewardAd;
import com.branorix.fandom.model.Response.RH2MNonRewardAd;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface H2M_Ad {
    @POST("/h2m_nonreward/get_self_house_ad")
    Call<RH2MNonRewardAd> getHouseAd(@Body H2MNonRewardAd h2MNonRewardAd);
}
