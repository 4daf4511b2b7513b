/*
 * Maps a Vpon native ad's data onto AdMob's unified native assets. Headline, body and call to
 * action are copied as they are. The icon and one cover image become NativeAd.Image objects, each
 * pairing a downloaded drawable with the URL it came from.
 */
package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.vpon.ads.VponNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps a loaded native ad onto AdMob's native assets, with the images already downloaded and
 * keyed "_vpon_cover_image" and "_vpon_icon".
 */
public class VponUnifiedNativeAdMapper extends UnifiedNativeAdMapper
{
	public VponUnifiedNativeAdMapper(Context context, VponNativeAd vponNativeAd, VponNativeAd.NativeAdData nativeAdData, HashMap<String, Drawable> drawableHashMap) {

		setHeadline(nativeAdData.getTitle());
		setBody(nativeAdData.getBody());
		setCallToAction(nativeAdData.getCallToAction());
		// If the map has no "_vpon_icon" entry, the image holds a null drawable but still keeps
		// the parsed URL.
		setIcon(new VponNativeMappedImage(drawableHashMap.get("_vpon_icon"), Uri.parse(nativeAdData.getIcon().getUrl())));

		List<NativeAd.Image> images = new ArrayList<NativeAd.Image>();
		// Only the cover image is added, so the images list always has exactly one entry.
		images.add(new VponNativeMappedImage(drawableHashMap.get("_vpon_cover_image"), Uri.parse(nativeAdData.getCoverImage().getUrl())));
		setImages(images);
	}

	public static class VponNativeMappedImage extends NativeAd.Image
	{
		private final Drawable drawable;
		private final Uri uri;

		public VponNativeMappedImage(Drawable drawable, Uri uri) {

			this.drawable = drawable;
			this.uri = uri;
		}

		@Override
		public Drawable getDrawable() {
			return drawable;
		}

		@Override
		public Uri getUri() {
			return uri;
		}

		@Override
		public double getScale() {
			// Every mapped image reports a scale of 1.
			return 1;
		}
	}
}
