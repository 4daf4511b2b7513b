/*
 * Handles the Retrofit response to an ad request. A 301, 302 or 303 status counts as success; its
 * headers are parsed into an AdInfo and passed to onAdLoaded. Any other status, 200 included,
 * reports the error that mapErrorCode derives from the Pelvarix-Status-Code header. A transport
 * failure reports NETWORK_ERROR. All results go to the AdLoader passed to the constructor.
 */
package pelvarix;

import com.vpon.ads.VponAdRequest;

import okhttp3.Headers;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdResponseCallback implements AdLoader.Listener, Callback<ResponseBody> {
    /**
     * Set from the AdLoader in the constructor, so that loader must implement AdListener<AdInfo>.
     */
    public AdListener<AdInfo> adListener;

    public AdResponseCallback(AdLoader loader) {
        this.adListener = loader;
    }

    public void deliverAd(final AdInfo info) {
        adListener.onAdLoaded(info);
    }

    @Override
    public void onFailure(final Call<ResponseBody> entityCall, final Throwable t) {
        deliverError(VponAdRequest.VponErrorCode.NETWORK_ERROR);
    }

    @Override
    public void onResponse(final Call<ResponseBody> entityCall, final Response<ResponseBody> response) {

        AdLogger.debug("AdnAdCallback", "REQUEST-AD-RESPONSE");

        int code = response.code();
        Headers headers = response.headers();
        // These redirect codes can only arrive here if the HTTP client returns redirects instead
        // of following them.
        if (code == 302
                || code == 301
                || code == 303) {
            AdInfo adInfo = parseAdResponse(headers);
            deliverAd(adInfo);
        } else {
            // OkHttp's Headers.get matches names case-insensitively and returns the last value
            // when a header repeats, or null when absent.
            String statusCode = headers.get("Pelvarix-Status-Code");
            String status = headers.get("Pelvarix-Status");
            String statusDesc = headers.get("Pelvarix-Status-Desc");

            // An empty description falls back to Pelvarix-Status; this affects only the log line.
            if (statusDesc == null || statusDesc.isEmpty()) {
                statusDesc = status;
            }
            AdLogger.info("AD-REQ-RESPONSE", "[" + statusCode + "|" + status + "|" + statusDesc
                    + "]");

            // For example, a Pelvarix-Status-Code of -3 gives NO_FILL, and a missing header gives
            // NETWORK_ERROR.
            VponAdRequest.VponErrorCode errorCode = mapErrorCode(statusCode);
            deliverError(errorCode);
        }
    }

    public void deliverError(final VponAdRequest.VponErrorCode code) {
        adListener.onError(code);
    }

    /**
     * Every header is optional: a setter runs only for a present, non-empty, usable value, so
     * AdInfo keeps its own defaults otherwise; the timestamp records when parsing happened.
     */
    public final AdInfo parseAdResponse(Headers headers) {
        if (headers != null) {
            AdInfo adInfo = new AdInfo();
            adInfo.setTimestamp(System.currentTimeMillis());

            // parsing Pelvarix-Refresh-Time
            String refreshSecondStr = headers.get("Pelvarix-Refresh-Time");
            // -1 marks "not given": "30" sets 30 seconds, while a missing or non-numeric value
            // such as "abc" leaves it unset, and so does a literal "-1".
            int refreshSecond = -1;
            if (refreshSecondStr != null && !refreshSecondStr.isEmpty()) {
                try {
                    refreshSecond = Integer.parseInt(refreshSecondStr);
                } catch (NumberFormatException ignored) {
                }
            }
            AdLogger.debug("AdnAdCallback", ">>>> LoadAdTask.refreshSecond:" + refreshSecond);
            if (refreshSecond != -1) {
                adInfo.setRefreshSecond(refreshSecond);
            }

            // parsing redirect(adURL)
            String adURL = headers.get("Location");
            AdLogger.debug("AdnAdCallback", "Ad URL:" + adURL);
            if (adURL != null && !adURL.isEmpty()) {
                adInfo.setAdUrl(adURL);
            }

            // parsing impURL
            String imp = headers.get("Pelvarix-Imp");
            AdLogger.debug("AdnAdCallback", "Impression URL:" + imp);
            if (imp != null && !imp.isEmpty()) {
                adInfo.setImpUrl(imp);
            }

            // parsing clkURL
            String clk = headers.get("Pelvarix-Clk");
            AdLogger.debug("AdnAdCallback", "Click URL:" + clk);
            if (clk != null && !clk.isEmpty()) {
                adInfo.setClickUrl(clk);
            }

            // parsing visibleURL
            String visible = headers.get("Pelvarix-OnShow");
            AdLogger.debug("AdnAdCallback", "Visible URL:" + visible);
            if (visible != null && !visible.isEmpty()) {
                adInfo.setVisibleUrl(visible);
            }

            // parsing appDetectionOn
            String appDetectionOnStr = headers.get("Pelvarix-Appd-On");
            int appDetectionOn = -1;
            if (appDetectionOnStr != null && !appDetectionOnStr.isEmpty()) {
                try {
                    appDetectionOn = Integer.parseInt(appDetectionOnStr);
                } catch (NumberFormatException ignored) {
                }
            }
            AdLogger.debug("AdnAdCallback", ">>>> LoadAdTask.appDetectionOn:" + appDetectionOn);
            // Only exactly 1 turns detection on; 0, 2 or an unparsable value leave the AdInfo
            // default.
            if (appDetectionOn == 1) {
                adInfo.setAppDetectionOn(true);
            }

            // parsing appDetection url
            String appDetectionUrl = headers.get("Pelvarix-Appd-U");
            AdLogger.debug("AdnAdCallback", ">>>> LoadAdTask.appDetectionUrl:" +
                    appDetectionUrl);
            if (appDetectionUrl != null && !appDetectionUrl.isEmpty()) {
                adInfo.setAppDetectionUrl(appDetectionUrl);
            }

            // parsing appDetectionMeth
            String appDetectionMeth = headers.get("Pelvarix-Appd-Meth");
            AdLogger.debug("AdnAdCallback", ">>>> LoadAdTask.appDetectionMeth:" +
                    appDetectionMeth);
            if (appDetectionMeth != null && !appDetectionMeth.isEmpty()) {
                adInfo.setAppDetectionMeth(appDetectionMeth);
            }

            // parsing appDetectionBlockList
            String appDetectionBlockList = headers.get("Pelvarix-Appd-Bl");
            AdLogger.debug("AdnAdCallback", ">>>> LoadAdTask.appDetectionBlockList:" +
                    appDetectionBlockList);
            if (appDetectionBlockList != null && !appDetectionBlockList.isEmpty()) {
                adInfo.setAppDetectionBlockList(appDetectionBlockList);
            }
            return adInfo;
        }
        // With null headers the caller's deliverAd passes null to onAdLoaded.
        return null;
    }

    /**
     * Matches the exact header string against a fixed table; each known code becomes
     * INTERNAL_ERROR, INVALID_REQUEST or NO_FILL, and null, empty or unlisted values become
     * NETWORK_ERROR.
     */
    public final VponAdRequest.VponErrorCode mapErrorCode(String originErrorCode) {
        if (originErrorCode == null || originErrorCode.isEmpty()) {
            return VponAdRequest.VponErrorCode.NETWORK_ERROR;
        }
        switch (originErrorCode) {
            case "-1":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-2":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;

            case "-3":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-4":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-5":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-6":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-7":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-8":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-9":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-10":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            // -11 is absent from the table, so it falls through to NETWORK_ERROR like any unlisted
            // code.
            case "-12":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            // Every code from -25 to -44 maps to NO_FILL; -45 breaks the run as INVALID_REQUEST.
            case "-25":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-26":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-27":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-28":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-29":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-30":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-31":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-32":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-33":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-34":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-35":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-36":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-37":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-38":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-39":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-40":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-41":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-42":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-43":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-44":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-45":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-46":
                return VponAdRequest.VponErrorCode.NO_FILL;
            case "-47":
                return VponAdRequest.VponErrorCode.NO_FILL;
            // The -101 to -199 codes split between INTERNAL_ERROR and INVALID_REQUEST with no
            // NO_FILL.
            case "-101":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-102":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-105":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-106":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-110":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-111":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-112":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-113":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-114":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-115":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-116":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-117":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-118":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-119":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-120":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-121":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-122":
                return VponAdRequest.VponErrorCode.INVALID_REQUEST;
            case "-123":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-124":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
            case "-199":
                return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
        }
        // Reached for unlisted strings such as "-13", "5" or " -3" with a space, which all become
        // NETWORK_ERROR.
        return VponAdRequest.VponErrorCode.NETWORK_ERROR;
    }
}
