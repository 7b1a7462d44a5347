package com.xy.common.xysdk.api;

import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.d_2;

/**
 * Retrofit service for the account endpoints; every call returns a d_2 of XYCommonResp. Most calls
 * take the same t, o and etype fields, and o is marked encoded=true, so Retrofit puts it into the
 * URL as given and the caller must pass a value that is already URL-safe.
 */
public interface AccountApi {
    @GET("/mgsdk/account/getRegAccount")
    d_2<XYCommonResp<XYAccount>> getRegAccount();

    @GET("/mgsdk/account/modifyPassHandle")
    d_2<XYCommonResp<EData>> modifyPassHandle(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    /**
     * The path carries a fixed nowap=yes query, and Retrofit appends the annotated parameters
     * after it.
     */
    @GET("/mgsdk/sdkconfig/logingame?nowap=yes")
    d_2<XYCommonResp<EData>> sdkConfigLoginGame(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("version") String version, @Query("etype") String etype);


    /**
     * This endpoint sends each field as its own plain query parameter instead of the t and o pair.
     */
    @GET("/h5/game/logingame")
    d_2<XYCommonResp<EData>> h5LoginGame(@Query("uid") String uid, @Query("gid") String gid, @Query("sid") String sid
            , @Query("aid") String aid, @Query("equip") String equip, @Query("oaid") String oaid, @Query("appid") String appid
            , @Query("gameid") String gameid, @Query("version") String version, @Query("etype") String etype);

    @GET("/mgsdk/account/modifyPass")
    d_2<XYCommonResp<EData>> modifyPass(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/sdkconfig?nowap=yes")
    d_2<XYCommonResp<EData>> sdkConfig(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("version") String version, @Query("etype") String etype);

    @GET("/mgsdk/account/autoMobileLogin")
    d_2<XYCommonResp<EData>> autoMobileLogin(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/mobileLogin")
    d_2<XYCommonResp<EData>> mobileLogin(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/createRole")
    d_2<XYCommonResp<EData>> createRole(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/playlog")
    d_2<XYCommonResp<EData>> playLog(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    /**
     * Declared with a raw XYCommonResp, so callers get no typed result from it.
     */
    @GET("/mgsdk/sdkconfig/activeLog")
    d_2<XYCommonResp> activeLog(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/getkey")
    d_2<XYCommonResp<EData>> getKey(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/onekeylogin")
    d_2<XYCommonResp<EData>> oneKeyLogin(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/login")
    d_2<XYCommonResp<EData>> login(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);

    @GET("/mgsdk/account/register")
    d_2<XYCommonResp<EData>> register(@Query("t") String t, @Query(value = "o", encoded = true) String o, @Query("etype") String etype);
}
