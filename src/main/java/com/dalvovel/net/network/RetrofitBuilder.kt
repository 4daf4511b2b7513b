/*
 * Builds Retrofit services for the tracker and Trek backends, each on a freshly made OkHttp
 * client. Every client logs full bodies and times out after 60 seconds on connect and read. It
 * also does not follow redirects. Each request passes through an interceptor that adds client ID,
 * version and JSON content-type headers, and that turns status codes 500 to 900 into an
 * IOException.
 */
package com.dalvovel.net.network

import com.dalvovel.net.BuildConfig
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils
import eldevik.busplus.ServerUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

object RetrofitBuilder {

    fun createOkHttpClient(): OkHttpClient {
        var okHttpClient = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        // With redirects off, 3xx responses reach the caller as they are instead of being
        // followed.
        okHttpClient.retryOnConnectionFailure(true).connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
            .followRedirects(false).followSslRedirects(false).addInterceptor(loggingInterceptor)
        // Application interceptors run in the order added, so the logged request lacks the headers
        // this interceptor adds.
        okHttpClient.addInterceptor(RedirectInterceptor())
        return okHttpClient.build()
    }

    inline fun <reified T> createTrackerService(): T {
        // Retrofit requires a base URL ending in a slash, hence the appended slash before passing
        // it through ServerUrl.of.
        val retrofit = Retrofit.Builder().baseUrl(ServerUrl.of(BuildConfig.TRACKER_URL + "/"))
            .client(createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(T::class.java)
    }

    inline fun <reified T> createTrekService(): T {
        return Retrofit.Builder().baseUrl(ServerUrl.of(BuildConfig.MFTC_URL + "/"))
            .client(createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(T::class.java)
    }

    private fun createResponse(chain: Interceptor.Chain, request: Request): Response {
        // The client ID is read on every request, so a changed setting applies from the next call.
        return chain.proceed(request.newBuilder().addHeader("x-dalvovel-clientid", TrekSdkSettingsUtils.clientId)
            .addHeader("x-dalvovel-version", "android_4.3.2")
            .addHeader("Content-Type", "application/json")
            .method(request.method, request.body)
            .build())
    }


    class RedirectInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            val response = createResponse(chain, request)
            // Server-side error codes fail the call with the response body as message
            if (response.code in 500..900)
                // An exception thrown here reaches the suspend Retrofit caller directly, so no
                // Response is returned for these codes.
                throw IOException(response.body?.string())
            return response
        }
    }


}
