/*
 * Bridges the Google Mobile Ads mediation API to Vpon SDK banner, interstitial and native ads.
 * Each load method reads the ad unit key, builds a VponAdRequest through a shared builder helper,
 * and creates the SDK ad object in an instance field. It then attaches a listener and starts the
 * load. SDK events are reposted to the main thread and passed on to the mediation callbacks, with
 * SDK error codes translated on the way. The per-ad callback returned on load success is kept so
 * later click, impression and open events reach it, and the lifecycle methods pause, resume or
 * destroy whichever ad objects are held.
 */
package com.pelvarix.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.pelvarix.ads.PelvarixAdRequest;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponNativeAd;
import com.vpon.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as banner, interstitial and native adapter at once; the three ad fields are
 * independent, and a new load of the same kind overwrites that field.
 */
public class PelvarixAdapter extends Adapter
		implements CustomEventNative, MediationBannerAd, MediationInterstitialAd
{
	/**
	 * Mediation extras key for the content URL
	 */
	public static final String AD_CONTENT_URL = "contentURL";
	/**
	 * Mediation extras key for the content data
	 */
	public static final String AD_CONTENT_DATA = "contentData";
	/**
	 * Domain for VPON
	 */
	public static final String domain = "com.vpon";
	/**
	 * Adapter version
	 */
	private static final String ADAPTER_VERSION = "2.0.5";
	/**
	 * Adapter key word
	 */
	private static final String LT = "PELVARIX_ADAPTER(" + ADAPTER_VERSION + ")";
	/**
	 * Server parameter that holds the ad unit key; when it is absent, banner and interstitial
	 * loads report failure code 1 without creating an SDK object.
	 */
	private static final String AD_UNIT_KEY = "pubid";
	/**
	 * Banner size of admob , which used for revert the AdSize
	 * for {@link #getVponAdSizeByAdSize(AdSize)}
	 */
	public static final AdSize admobBannerSize =
		new AdSize(320, 50);
	/**
	 * Static, so one obstruction registry is shared by every adapter instance;
	 * getGeneralVponBuilder looks up views in it by the ad unit key.
	 */
	private static VponObstruction vponObstruction = new VponObstruction();
	/**
	 * The vpon banner object.
	 */
	private VponBanner vponBanner = null;
	/**
	 * The mediation banner callback
	 */
	private MediationBannerAdCallback mediationBannerAdCallback = null;
	/**
	 * The vpon interstitial object.
	 */
	private VponInterstitialAd interstitialAd = null;
	/**
	 * The mediation interstitial callback
	 */
	private MediationInterstitialAdCallback mediationInterstitialAdCallback = null;
	/**
	 * The vpon native ad object.
	 */
	VponNativeAd vponNativeAd = null;


	/**
	 * Gives app code access to the shared registry so it can register views before a request is
	 * built; views registered after a build are not added to that request.
	 */
	public static VponObstruction getVponObstruction() {

		return vponObstruction;
	}

	public PelvarixAdapter() {

		super();
	}

	@Override
	public void initialize(final Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> configurations) {

	}

	/**
	 * Called at the start of every request build, so an SDK version below 5 makes the load method
	 * itself throw IllegalArgumentException instead of reporting a load failure. It reads
	 * PelvarixAdRequest.VERSION, not the VponAdRequest.VERSION that getSDKVersionInfo reports.
	 */
	private void checkVersionValidation() {

		String pelvarixVersion = PelvarixAdRequest.VERSION.substring(1);

		String[] pelvarixVersionNum = pelvarixVersion.split("\\.");

		int major = Integer.parseInt(pelvarixVersionNum[0]);

		int minor = Integer.parseInt(pelvarixVersionNum[1]);

		int micro = Integer.parseInt(pelvarixVersionNum[2]);

		// Strips the first character of the SDK version and splits the rest on dots. It throws
		// for any major part below 5; for example "v4.9.9" and "v4.10.0" throw, while "v5.0.0"
		// passes. A version with fewer than three dot parts, or with a non-numeric part, also
		// throws, either on the index or in parseInt.
		if (major < 5)
			throw new IllegalArgumentException("Current mediation adapter("
			    + ADAPTER_VERSION + ") only support to v5.0.0 and above");
	}

	@Override
	public VersionInfo getSDKVersionInfo() {
		// Splits VponAdRequest.VERSION on dots and uses the first three parts; extra parts are
		// ignored, fewer than three give 0.0.0, and a non-numeric part such as a leading letter
		// makes parseInt throw NumberFormatException.
		String versionString = VponAdRequest.VERSION;
		String[] splits = versionString.split("\\.");

		if (splits.length >= 3) {
			int major = Integer.parseInt(splits[0]);
			int minor = Integer.parseInt(splits[1]);
			int micro = Integer.parseInt(splits[2]);
			return new VersionInfo(major, minor, micro);
		}

		return new VersionInfo(0, 0, 0);
	}

	@Override
	public VersionInfo getVersionInfo() {
		// With ADAPTER_VERSION "2.0.5" the split yields 2, 0 and 5, so this returns VersionInfo(2,
		// 0, 5); the 0.0.0 fallback is reached only if the constant has fewer than three parts.
		String versionString = ADAPTER_VERSION;
		String[] splits = versionString.split("\\.");

		if (splits.length >= 3) {
			int major = Integer.parseInt(splits[0]);
			int minor = Integer.parseInt(splits[1]);
			int micro = Integer.parseInt(splits[2]);
			return new VersionInfo(major, minor, micro);
		}

		return new VersionInfo(0, 0, 0);
	}

	/**
	 * Returns the banner from the latest loadBannerAd, or null before any banner load or after
	 * onDestroy.
	 */
	@Override
	public View getView() {
		return vponBanner;
	}

	/**
	 * Builds the request and banner on the calling thread, then delivers every SDK event through a
	 * Handler on the context's main looper, so mediation callbacks run on the main thread
	 * whichever thread the SDK calls from.
	 */
	@Override
	public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {

		final WeakReference<Context> context = new WeakReference<Context>(mediationBannerAdConfiguration.getContext());
		// The configuration's context must be non-null here, as its main looper is read before the
		// key is checked.
		final Handler mainHandler = new Handler(mediationBannerAdConfiguration.getContext().getMainLooper());

		if (mediationBannerAdConfiguration.getServerParameters().containsKey(AD_UNIT_KEY)) {

			String pubid = mediationBannerAdConfiguration.getServerParameters().getString(AD_UNIT_KEY);

			// Unknown sizes fall back to the standard banner; see getVponAdSizeByAdSize.
			VponAdSize vponAdSize = getVponAdSizeByAdSize(mediationBannerAdConfiguration.getAdSize());

			VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(mediationBannerAdConfiguration, context.get(), mediationBannerAdConfiguration.getMediationExtras(), pubid);

			vponBanner = new VponBanner(context.get(), pubid, vponAdSize);

			// The listener is attached before loadAd, so even an immediate load result reaches it.
			vponBanner.setAdListener(new VponAdListener() {

				@Override
				public void onAdClicked() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Events that arrive before onAdLoaded has stored the banner callback
							// are dropped by this null check.
							if (mediationBannerAdCallback != null) {
								mediationBannerAdCallback.reportAdClicked();
							}
						}
					});
				}

				@Override
				public void onAdClosed() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mediationBannerAdCallback != null) {
								mediationBannerAdCallback.onAdClosed();
							}
						}
					});
				}

				@Override
				public void onAdFailedToLoad(final int errorCode) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Failure goes to the load callback, a final parameter captured here,
							// with the SDK code translated by mapVponErrorCodeToAdMopErrorCode.
							mediationAdLoadCallback.onFailure(new AdError(mapVponErrorCodeToAdMopErrorCode(errorCode), "onAdFailedToLoad", domain));
						}
					});

				}

				@Override
				public void onAdImpression() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mediationBannerAdCallback != null) {
								mediationBannerAdCallback.reportAdImpression();
							}
						}
					});
				}

				@Override
				public void onAdLeftApplication() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mediationBannerAdCallback != null) {
								mediationBannerAdCallback.onAdLeftApplication();
							}
						}
					});
				}

				@Override
				public void onAdLoaded() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// onSuccess returns the per-ad callback; storing it is what lets
							// click, impression, open, close and leave events through afterwards,
							// and a later successful load replaces it.
							mediationBannerAdCallback = mediationAdLoadCallback.onSuccess(PelvarixAdapter.this);
						}
					});
				}

				@Override
				public void onAdOpened() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mediationBannerAdCallback != null) {
								mediationBannerAdCallback.onAdOpened();
							}
						}
					});
				}
			});

			vponBanner.loadAd(vponAdRequest);
		}
		else {
			// Even the missing-key failure is posted rather than called directly, so the load
			// callback is delivered asynchronously on the main thread in both branches.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// 1: invalid request
					mediationAdLoadCallback.onFailure(new AdError(1, "vpon license key null", domain));
				}
			});
		}
	}

	/**
	 * Follows the same steps as loadBannerAd but creates an interstitial with no size; showing it
	 * is left to showAd after the success callback.
	 */
	@Override
	public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {

		final WeakReference<Context> context = new WeakReference<Context>(mediationInterstitialAdConfiguration.getContext());
		final Handler mainHandler = new Handler(mediationInterstitialAdConfiguration.getContext().getMainLooper());

		if (mediationInterstitialAdConfiguration.getServerParameters().containsKey(AD_UNIT_KEY)) {

			String pubid = mediationInterstitialAdConfiguration.getServerParameters().getString(AD_UNIT_KEY);

			VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(mediationInterstitialAdConfiguration, context.get(), mediationInterstitialAdConfiguration.getMediationExtras(), pubid);

			interstitialAd = new VponInterstitialAd(context.get(), pubid);

			interstitialAd.setAdListener(new VponAdListener() {

				@Override
				public void onAdClicked() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Dropped until onAdLoaded has stored the interstitial callback.
							if (mediationInterstitialAdCallback != null)
								mediationInterstitialAdCallback.reportAdClicked();
						}
					});

				}

				@Override
				public void onAdClosed() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mediationInterstitialAdCallback != null) {
								mediationInterstitialAdCallback.onAdClosed();
							}
						}
					});
				}

				@Override
				public void onAdFailedToLoad(final int errorCode) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// The SDK code is mapped as for banners; this AdError carries an empty
							// message and domain.
							mediationAdLoadCallback.onFailure(new AdError(mapVponErrorCodeToAdMopErrorCode(errorCode), "", ""));
						}
					});
				}

				@Override
				public void onAdImpression() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mediationInterstitialAdCallback != null)
								mediationInterstitialAdCallback.reportAdImpression();
						}
					});

				}

				@Override
				public void onAdLeftApplication() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mediationInterstitialAdCallback != null) {
								mediationInterstitialAdCallback.onAdLeftApplication();
							}
						}
					});

				}

				@Override
				public void onAdLoaded() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Stores the callback that the events following showAd, such as open
							// and close, are then sent to.
							mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(PelvarixAdapter.this);
						}
					});
				}

				@Override
				public void onAdOpened() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mediationInterstitialAdCallback != null) {
								mediationInterstitialAdCallback.onAdOpened();
							}
						}
					});
				}
			});

			interstitialAd.loadAd(vponAdRequest);
		}
		else {
			// Missing key: failure code 1 is posted to the main thread, as in the banner path.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// 1: invalid request
					mediationAdLoadCallback.onFailure(new AdError(1, "INVALID REQUEST", "Fail to get vpon license key."));
				}
			});
		}
	}

	/**
	 * Destroys and clears each held ad, so later getView, showAd, onPause and onResume calls see
	 * null and do nothing.
	 */
	@Override
	public void onDestroy() {

		if (vponBanner != null) {
			vponBanner.destroy();
			vponBanner = null;
		}

		if (interstitialAd != null) {

			interstitialAd.destroy();
			interstitialAd = null;
		}

		if (vponNativeAd != null) {
			vponNativeAd.destroy();
			vponNativeAd = null;
		}
	}

	/**
	 * Only the banner and interstitial are paused; the native ad is left as is.
	 */
	@Override
	public void onPause() {

		if (vponBanner != null) {
			vponBanner.pause();
		}

		if (interstitialAd != null) {
			interstitialAd.pause();
		}
	}

	/**
	 * Resumes the same two ads that onPause pauses.
	 */
	@Override
	public void onResume() {

		if (vponBanner != null) {
			vponBanner.resume();
		}

		if (interstitialAd != null) {
			interstitialAd.resume();
		}
	}

	/**
	 * The native path uses the custom event API: the ad unit key arrives directly as pubid, and
	 * request data comes from NativeMediationAdRequest. The listener hears of a load only after
	 * both images are downloaded.
	 */
	@Override
	public void requestNativeAd(final Context context, final CustomEventNativeListener customEventNativeListener, String pubid, NativeMediationAdRequest nativeMediationAdRequest, Bundle bundle) {

		final WeakReference<Context> contextReference = new WeakReference<Context>(context);
		final Handler mainHandler = new Handler(context.getMainLooper());

		// A non-Activity context fails at once with code 1, called synchronously rather than
		// posted; the image callbacks below use the Activity's isFinishing and runOnUiThread.
		if (context instanceof Activity) {

			final Activity activity = (Activity) context;

			vponNativeAd = new VponNativeAd(context, pubid);

			vponNativeAd.setAdListener(new VponAdListener() {
				@Override
				public void onAdClosed() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							customEventNativeListener.onAdClosed();
						}
					});
				}

				@Override
				public void onAdFailedToLoad(final int errorCode) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							customEventNativeListener.onAdFailedToLoad(mapVponErrorCodeToAdMopErrorCode(errorCode));
						}
					});
				}

				@Override
				public void onAdLeftApplication() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							customEventNativeListener.onAdLeftApplication();
						}
					});

				}

				@Override
				public void onAdOpened() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							customEventNativeListener.onAdOpened();
						}
					});

				}
			});


			// Successful loads arrive here rather than through an onAdLoaded override, and the ad
			// is reported loaded only once its images are ready.
			vponNativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
				@Override
				public void onNativeAdLoaded(final VponNativeAd.NativeAdData nativeAdData) {

					// getCoverImage and getIcon must both be non-null or this throws; the two URLs
					// are downloaded together and the resulting drawable map is passed on to
					// VponUnifiedNativeAdMapper.
					HashMap<String, String> imageUrls = new HashMap<String, String>();
					imageUrls.put("_vpon_cover_image", nativeAdData.getCoverImage().getUrl());
					imageUrls.put("_vpon_icon", nativeAdData.getIcon().getUrl());

					VponNativeAd.DownloadImagesTask task = new VponNativeAd.DownloadImagesTask(new VponNativeAd.ImageDownloadListener() {
						@Override
						public void onDownloadFailed() {
							// If the Activity is finishing, neither success nor failure is
							// reported, so the listener gets no result for this load.
							if (!activity.isFinishing())
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 2: network error
										customEventNativeListener.onAdFailedToLoad(2);
									}
								});
						}

						@Override
						public void onDownloadSuccess(final HashMap<String, Drawable> drawableHashMap) {
							if (!activity.isFinishing())
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Wraps the SDK ad, its data and the downloaded drawables
										// in the mapper that is handed to the mediation layer as
										// the loaded ad.
										customEventNativeListener.onAdLoaded(new VponUnifiedNativeAdMapper(contextReference.get(), vponNativeAd, nativeAdData, drawableHashMap));
									}
								});
						}
					});
					task.execute(imageUrls);

				}
			});

			// The request is built after both listeners are set, using the overload for the older
			// request type that also copies birthday and keywords.
			VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(nativeMediationAdRequest, context, bundle, pubid);
			vponNativeAd.loadAd(vponAdRequest);
		}
		else {
			// Native ads require an Activity context; 1: invalid request
			customEventNativeListener.onAdFailedToLoad(1);
		}
	}

	/**
	 * Shows only when an interstitial exists and reports ready; otherwise the call does nothing
	 * and no callback fires.
	 */
	@Override
	public void showAd(Context context) {

		if (interstitialAd != null) {
			if (interstitialAd.isReady()) {
				interstitialAd.show();
			}
		}
	}

	/**
	 * Shared by every request build. It runs the version check first, copies the two optional
	 * extras only when they have the expected types, adds obstructions registered for this key,
	 * and turns auto-refresh off.
	 */
	private VponAdRequest.Builder getGeneralVponBuilder(Context context, Bundle mediationExtras, String key) {

		checkVersionValidation();

		VponAdRequest.Builder builder = new VponAdRequest.Builder();

		// A missing content URL, or one of any other type, is skipped silently.
		if (mediationExtras != null && mediationExtras.get(AD_CONTENT_URL) instanceof String) {
			builder.setContentUrl((String) mediationExtras.get(AD_CONTENT_URL));
		}

		// Only a HashMap value is accepted; any other type under this key is ignored.
		if (mediationExtras != null && mediationExtras.get(AD_CONTENT_DATA) instanceof HashMap) {
			builder.setContentData((HashMap) mediationExtras.get(AD_CONTENT_DATA));
		}

		// Obstructions are looked up by the same ad unit key passed to the SDK ad object; a null
		// list adds none.
		List<VponObstructView> viewList = getVponObstruction().getViewsByLicenseKey(key);
		if (viewList != null) {
			for (VponObstructView vponObstructView : viewList) {
				builder.addFriendlyObstruction(vponObstructView.getObstructView(), vponObstructView.getPurpose(), vponObstructView.getDescription());
			}
		}

		builder.setAutoRefresh(false); // turn off auto-refresh mode.
		return builder;
	}

	/**
	 * Overload for the older request type used by native ads; each optional field is copied only
	 * when non-null.
	 */
	private VponAdRequest getVponAdRequestByMediationAdRequest(MediationAdRequest mediationAdRequest, Context context, Bundle mediationExtras, String key) {

		VponAdRequest.Builder builder = getGeneralVponBuilder(context, mediationExtras, key);

		if (mediationAdRequest.getBirthday() != null) {
			builder.setBirthday(mediationAdRequest.getBirthday());
		}

		if (mediationAdRequest.getKeywords() != null) {
			builder.addKeywords(mediationAdRequest.getKeywords());
		}

		if (mediationAdRequest.getLocation() != null) {
			builder.setLocation(mediationAdRequest.getLocation());
		}

		// The child-directed value is forwarded as is, whatever it is.
		builder.tagForChildDirectedTreatment(mediationAdRequest.taggedForChildDirectedTreatment());
		return builder.build();
	}

	/**
	 * Overload for banner and interstitial configurations, which add only location and the
	 * child-directed value here.
	 */
	private VponAdRequest getVponAdRequestByMediationAdRequest(MediationAdConfiguration mediationAdConfiguration, Context context, Bundle mediationExtras, String key) {

		VponAdRequest.Builder builder = getGeneralVponBuilder(context, mediationExtras, key);

		if (mediationAdConfiguration.getLocation() != null) {
			builder.setLocation(mediationAdConfiguration.getLocation());
		}

		builder.tagForChildDirectedTreatment(mediationAdConfiguration.taggedForChildDirectedTreatment());
		return builder.build();
	}

	/**
	 * Matches by equality: AdSize.BANNER, a size equal to the 320x50 admobBannerSize, and
	 * SMART_BANNER all give BANNER. FULL_BANNER, MEDIUM_RECTANGLE, LEADERBOARD and LARGE_BANNER
	 * map to their SDK counterparts, and any other size, such as 300x600, falls back to BANNER.
	 */
	private VponAdSize getVponAdSizeByAdSize(AdSize adSize) {

		if (adSize.equals(AdSize.BANNER) || adSize.equals(admobBannerSize)) {
			return VponAdSize.BANNER;
		}
		else if (adSize.equals(AdSize.SMART_BANNER)) {
			return VponAdSize.BANNER;
		}
		else if (adSize.equals(AdSize.FULL_BANNER)) {
			return VponAdSize.IAB_BANNER;
		}
		else if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
			return VponAdSize.IAB_MRECT;
		}
		else if (adSize.equals(AdSize.LEADERBOARD)) {
			return VponAdSize.IAB_LEADERBOARD;
		}
		else if (adSize.equals(AdSize.LARGE_BANNER)) {
			return VponAdSize.LARGE_BANNER;
		}
		return VponAdSize.BANNER;
	}


	/**
	 * The error code we get from VPON is different from AdMob's. To match those values, we use this
	 * method to map those values by our own.
	 *
	 * @param vponErrorCode : the error code we get from VPON
	 * @return AdMob's error code
	 */
	private int mapVponErrorCodeToAdMopErrorCode(int vponErrorCode) {

		// For example, an SDK NETWORK_ERROR code becomes 2 and NO_FILL becomes 9, while
		// INTERNAL_ERROR and any unlisted code both become 0.
		if (vponErrorCode == VponAdRequest.VponErrorCode.NO_FILL.getErrorCode())
			return 9;
		else if (vponErrorCode ==
			VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode())
			return 2;
		else if (vponErrorCode ==
			VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode())
			return 0;
		else if (vponErrorCode ==
			VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode())
			return 1;
		else
			return 0;
	}
}
