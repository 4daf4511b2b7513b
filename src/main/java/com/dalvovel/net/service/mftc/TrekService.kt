/*
 * Retrofit declarations for the ad server. The two POSTs return an ad as NativeAdData. Each GET
 * takes a full URL through @Url, which replaces the base URL, and returns the raw body. Every call
 * returns the Response itself, so callers check success.
 */
package com.dalvovel.net.service.mftc

import com.dalvovel.net.dto.mftc.request.MftcAdBo
import com.dalvovel.net.dto.mftc.response.NativeAdData
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The ad server (BuildConfig.MFTC_URL). The event calls take the full URLs an ad carries.
 */
interface TrekService {
    @POST("v1/ad")
    suspend fun postMftcAd(@Body bo: MftcAdBo): Response<NativeAdData>

    /**
     * The body is the bare ad space id string rather than a wrapping object.
     */
    @POST("v1/house-ad")
    suspend fun postMftcHouseAd(@Body adSpaceId: String): Response<NativeAdData>

    @GET
    suspend fun downloadBackgroundHolder(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun getUrlClcEvent(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun getImpressionEvent(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun getClickEvent(@Url url: String): Response<ResponseBody>
}
