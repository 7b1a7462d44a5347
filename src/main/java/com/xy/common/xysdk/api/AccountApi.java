/*
 * Declares the Retrofit GET calls the SDK makes for accounts, login, registration, role creation,
 * play logs and SDK configuration. With an RxJava call adapter, each method only describes a
 * request, and the HTTP call runs when the returned Observable is subscribed. Paths start with
 * "/", so Retrofit resolves them against the host of the base URL and drops any path the base URL
 * carries.
 */
package com.xy.common.xysdk.api;

import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit service for the account endpoints; every call returns an Observable of XYCommonResp. Most calls
 * take the same t, o and etype fields, and o is marked encoded=true, so Retrofit puts it into the
 * URL as given and the caller must pass a value that is already URL-safe.
 */
public interface AccountApi {
    /**
     * The only call with no parameters, and the only one whose result is typed as XYAccount
     * instead of EData.
     */
    @GET("/mgsdk/account/getRegAccount")
    Observable<XYCommonResp<XYAccount>> getRegAccount();

    @GET("/mgsdk/account/modifyPassHandle")
    Observable<XYCommonResp<EData>> modifyPassHandle(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/sdkconfig/logingame?nowap=yes")
    Observable<XYCommonResp<EData>> sdkConfigLoginGame(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("version") String version, @Query("etype") String etype);


    /**
     * Sends plain named fields instead of the t/o pair. None of them is marked encoded, so
     * Retrofit URL-encodes each value, and a null argument leaves that parameter out.
     */
    @GET("/h5/game/logingame")
    Observable<XYCommonResp<EData>> h5LoginGame(@Query("uid") String uid, @Query("gid") String gid, @Query("sid") String sid
            , @Query("aid") String aid, @Query("equip") String equip, @Query("oaid") String oaid, @Query("appid") String appid
            , @Query("gameid") String gameid, @Query("version") String version, @Query("etype") String etype);

    @GET("/mgsdk/account/modifyPass")
    Observable<XYCommonResp<EData>> modifyPass(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/sdkconfig?nowap=yes")
    Observable<XYCommonResp<EData>> sdkConfig(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("version") String version, @Query("etype") String etype);

    @GET("/mgsdk/account/autoMobileLogin")
    Observable<XYCommonResp<EData>> autoMobileLogin(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/mobileLogin")
    Observable<XYCommonResp<EData>> mobileLogin(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/createRole")
    Observable<XYCommonResp<EData>> createRole(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/playlog")
    Observable<XYCommonResp<EData>> playLog(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    /**
     * Declared with a raw XYCommonResp, so callers get no typed result field from this call.
     */
    @GET("/mgsdk/sdkconfig/activeLog")
    Observable<XYCommonResp> activeLog(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/getkey")
    Observable<XYCommonResp<EData>> getKey(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/onekeylogin")
    Observable<XYCommonResp<EData>> oneKeyLogin(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/login")
    Observable<XYCommonResp<EData>> login(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/register")
    Observable<XYCommonResp<EData>> register(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);
}
