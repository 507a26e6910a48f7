/*
 * Retrofit interface for the login check and registration calls; each posts its request object as
 * the body and returns a Call that runs only once executed or enqueued.
 */
package com.branorix.fandom.network.RInterface;

import com.branorix.fandom.model.Request.LoginCheck;
import com.branorix.fandom.model.Request.LoginRegister;
import com.branorix.fandom.model.Response.RLoginCheck;
import com.branorix.fandom.model.Response.RLoginRegister;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SSL {

    @POST("/iw_login_n/check")
    Call<RLoginCheck> checkLogin(@Body LoginCheck loginCheck);

    @POST("/iw_login_n/register")
    Call<RLoginRegister> goRegister(@Body LoginRegister loginRegister);
}
