/*
 * Posts ad requests and event pings through a Trek service that is built anew for each call. For
 * an ad response, it fills the image fields from the labelled image list. When the placeholder URL
 * is not yet in the shared background cache, it also starts a background download that stores the
 * decoded bitmap there.
 */
package com.dalvovel.net.model.mftc.repository

import android.graphics.BitmapFactory
import com.dalvovel.net.dto.mftc.request.MftcAdBo
import com.dalvovel.net.dto.mftc.response.NativeAdData
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.mftc.TrekService
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class TrekRepository {

    suspend fun postMftcAd(bo: MftcAdBo): Response<NativeAdData> {
        val service = RetrofitBuilder.createTrekService<TrekService>()
        // `also` returns the same response, and the body is changed in place, so callers see the
        // filled image fields.
        return service.postMftcAd(bo).also { response ->
            response.body()?.let { data ->
                val bg = data.success.suprAdSrc.bg_placeholder
                // The download runs only on a cache miss and is not awaited, so the bitmap may
                // reach the cache after this method returns.
                if (TrekSdkSettingsUtils.backgroundHolderCache[bg] == null) {
                    downloadBackgroundHolder(bg)
                }
                setImg(data)
            }
        }
    }

    private fun downloadBackgroundHolder(url: String) {
        // Launched on a new Main scope: the network call switches to IO, while decoding and the
        // cache write run back on Main.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    getBackgroundHolder(url)
                }
                // A null body leaves the cache unchanged, so the next ad response for this URL
                // starts another download.
                response.body()?.let {
                    val bitmap = BitmapFactory.decodeStream(it.byteStream())
                    it.byteStream().close()
                    TrekSdkSettingsUtils.setBackgroundHolderCache(url, bitmap)
                }
            } catch (e: Exception) {
                e.toString()
            }
        }
    }

    private suspend fun getBackgroundHolder(url: String)= RetrofitBuilder.createTrekService<TrekService>().downloadBackgroundHolder(url)

    /**
     *  Label                        | field set from imgs[number].src
     *  img_icon                     | imgIcon
     *  img_icon_hd                  | imgIconHd
     *  img_main                     | imgMain
     */
    private fun setImg(data: NativeAdData) {
        // Labels other than the three listed are ignored, and if a label repeats, the last entry's
        // src wins.
        data.success.let { data ->
            data.imgs.forEach {
                when (it.label) {
                    "img_icon_hd" -> data.imgIconHd = it.src
                    "img_icon" -> data.imgIcon = it.src
                    "img_main" -> data.imgMain = it.src
                }
            }
        }

    }

    /**
     * Like the event helpers below, this builds a fresh service per call and returns the service
     * result as it is.
     */
    suspend fun postMftcHouseAd(adSpaceId: String) =
        RetrofitBuilder.createTrekService<TrekService>().postMftcHouseAd(adSpaceId)

    suspend fun getUrlClcEvent(url: String) =
        RetrofitBuilder.createTrekService<TrekService>().getUrlClcEvent(url)

    suspend fun getImpressionEvent(url: String) =
        RetrofitBuilder.createTrekService<TrekService>().getImpressionEvent(url)

    suspend fun getClickEvent(url: String) =
        RetrofitBuilder.createTrekService<TrekService>().getClickEvent(url)
}
