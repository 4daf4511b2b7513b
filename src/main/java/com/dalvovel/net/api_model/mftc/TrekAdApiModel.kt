/*
 * Sends ad-tracking and ad-posting requests through a TrekRepository. Each call starts a new
 * coroutine on the main dispatcher and runs the network request on the IO dispatcher. The
 * impression, click, URL-click and house-ad calls are fire-and-forget: they ignore response bodies
 * and swallow exceptions. Only postMftcAd reports a result, through the listener registered with
 * setOnTrekAdListener, so that listener must be set before the call.
 */
package com.dalvovel.net.api_model.mftc

import android.content.Context
import android.util.Log
import com.dalvovel.net.dto.mftc.request.MftcAdBo
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.dto.mftc.response.Errors
import com.dalvovel.net.model.mftc.repository.TrekRepository
import com.dalvovel.net.network.Resource
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The class delegates CoroutineScope to MainScope, but each method launches in its own new
 * main-dispatcher scope rather than in this one.
 */
class TrekAdApiModel(
    private val context: Context,
) : CoroutineScope by MainScope() {

    interface OnTrekAdListener {
        fun onTrekAd(resource: Resource<AdData>)
    }

    /**
     * The repository is created on the first request made through any method.
     */
    private val trekRepository: TrekRepository by lazy {
        TrekRepository()
    }

    /**
     * While this is null, results from postMftcAd are dropped. A later setter call replaces the
     * earlier listener.
     */
    private var onTrekAdListener: OnTrekAdListener? = null
    fun setOnTrekAdListener(onTrekAdListener: OnTrekAdListener) {
        this.onTrekAdListener = onTrekAdListener
    }

    fun getImpressionEvent(url: String) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // withContext runs the blocking request on IO and resumes on the main thread with
                // the response.
                val data = withContext(Dispatchers.IO) { trekRepository.getImpressionEvent(url) }
                val body = data.body()
                if (null != body) {
                    // The response body is not used any further.
                }
            } catch (exception: java.lang.Exception) {
            }
        }
    }

    fun getClickEvent(url: String) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val data = withContext(Dispatchers.IO) { trekRepository.getClickEvent(url) }
                val body = data.body()
                if (null != body) {
                    // The response body is not used any further.
                }
            } catch (exception: java.lang.Exception) {
            }
        }
    }

    fun getUrlClcEvent(url: String) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    trekRepository.getUrlClcEvent(url)
                }
                val body = data.body()
                if (null != body) {
                    // Unlike the impression and click calls, this one logs when the body is
                    // non-null.
                    Log.e("getUrlClcEvent", "getUrlClcEvent success.")
                }
            } catch (exception: Exception) {
                exception.toString()
            }
        }
    }

    fun postMftcHouseAd(jsonString: String) {
        CoroutineScope(Dispatchers.Main).launch {

            try {
                val data = withContext(Dispatchers.IO) {
                    trekRepository.postMftcHouseAd(
                        jsonString
                    )
                }
                val body = data.body()
                if (null != body) {
                    // The response body is not used any further.
                }
            } catch (exception: Exception) {
            }
        }
    }

    /**
     * Invokes the listener at most once per call. Nothing is reported if both the body and the
     * error body are null.
     */
    fun postMftcAd(mftcAdBo: MftcAdBo) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    trekRepository.postMftcAd(mftcAdBo)
                }
                val body = data.body()
                if (null != body) {
                    // Only the body's success field is passed on, not the whole body.
                    onTrekAdListener?.onTrekAd(Resource.success(body.success))
                    Log.e("MftcAdBo", Gson().toJson(mftcAdBo))
                } else {
                    val errorBody = data.errorBody()
                    if (errorBody != null) {
                        val errorsString = errorBody.string()
                        val errors = Gson().fromJson(errorsString, Errors::class.java)
                        // Only the first error's message is reported. If the list is empty, the
                        // index throws and the catch below reports the exception text instead.
                        onTrekAdListener?.onTrekAd(Resource.error(errors.errors[0].message, null))
                    }
                }
            } catch (exception: Exception) {
                // Network failures and error-body parse failures both arrive here as an error
                // Resource carrying the exception's toString.
                onTrekAdListener?.onTrekAd(Resource.error(exception.toString(), null))
            }
        }
    }
}
