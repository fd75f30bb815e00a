/*
 * Declares the HTTP endpoints as Retrofit suspend functions, each a form-encoded POST, so
 * arguments travel as URL-encoded body fields. Callers must invoke them from a coroutine, and each
 * call returns the converted response body or throws on a non-success response.
 */
package com.rensatro.tklive.api;

import com.rensatro.tklive.model.BaseResp;
import com.rensatro.tklive.model.ChgYysResp;
import com.rensatro.tklive.model.IdLabel;
import com.rensatro.tklive.model.ListResp;
import com.rensatro.tklive.model.LoginInfo;
import com.rensatro.tklive.model.StatResp;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface ApiService {

    @POST("app/user/info-ca")
    @FormUrlEncoded
    suspend fun submitCaCode(@Field("code") code: String): BaseResp

    @POST("app/user/info-getCaCode")
    @FormUrlEncoded
    suspend fun getCaCode(@Field("id") id: String): BaseResp

    @POST("app/user/info-changeYys")
    @FormUrlEncoded
    suspend fun changeYys(@Field("id") id: String): ChgYysResp

    /**
     * The Kotlin parameter is named id but is sent as the form field wid.
     */
    @POST("app/user/info-yys")
    @FormUrlEncoded
    suspend fun getYys(@Field("wid") id: String): ListResp<List<IdLabel>>

    /**
     * Each map entry becomes a separate form field, so the caller decides the full login payload.
     */
    @POST("app/user/login-commonv1")
    @FormUrlEncoded
    suspend fun login(@FieldMap fields: Map<String, String>): LoginInfo

    @POST("common/trends-appWatch")
    @FormUrlEncoded
    suspend fun appWatch(@Field("id") id: String): BaseResp

    /**
     * The argument is sent under the field name wid2, not id.
     */
    @POST("app/log/log-statistics")
    @FormUrlEncoded
    suspend fun logStatistics(@Field("wid2") id: String): StatResp

}
