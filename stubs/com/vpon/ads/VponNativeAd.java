// Stand-in for the Vpon ad SDK (not served here): a plain ad service. An ad loads, or fails with
// no fill, by the request; nothing is fetched but the native ad's images.
package com.vpon.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import pelvarix.AbstractVponDownloadTask;
import pelvarix.ConfigHelper;
import pelvarix.DownloadCallback;

/**
 * A native ad: a load answers with the ad's text and the addresses of its cover image and icon,
 * which the ad server serves; DownloadImagesTask fetches them.
 */
public class VponNativeAd {
    public final Context context;
    public final String licenseKey;
    public VponAdListener adListener;
    public OnNativeAdLoadedListener nativeAdLoadedListener;

    public VponNativeAd(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public VponNativeAd withNativeAdLoadedListener(OnNativeAdLoadedListener listener) {
        this.nativeAdLoadedListener = listener;
        return this;
    }

    public void loadAd(VponAdRequest request) {
        VponAdRequest.post(new Runnable() {
            @Override
            public void run() {
                VponAdRequest.VponErrorCode error = VponAdRequest.checkFill(licenseKey);
                if (error != null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error.getErrorCode());
                    }
                    return;
                }
                String images = ConfigHelper.getBaseUrl(context) + "images/";
                // The native ad's title, body and call to action are fixed text built from the
                // license key, and the two images are the stub's own fixed sizes, unlike the real
                // SDK, whose native ad content comes from its ad server.
                NativeAdData data = new NativeAdData("Vpon test ad", "Test ad for " + licenseKey, "Learn more",
                        new Image(images + "cover.png?width=1200&height=628", 1200, 628),
                        new Image(images + "icon.png?width=128&height=128", 128, 128));
                if (nativeAdLoadedListener != null) {
                    nativeAdLoadedListener.onNativeAdLoaded(data);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
        nativeAdLoadedListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData nativeAdData);
    }

    public interface ImageDownloadListener {
        void onDownloadFailed();

        void onDownloadSuccess(HashMap<String, Drawable> drawables);
    }

    public static class Image {
        public final String url;
        public final int width;
        public final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class NativeAdData {
        public final String title;
        public final String body;
        public final String callToAction;
        public final Image coverImage;
        public final Image icon;

        public NativeAdData(String title, String body, String callToAction, Image coverImage, Image icon) {
            this.title = title;
            this.body = body;
            this.callToAction = callToAction;
            this.coverImage = coverImage;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public Image getCoverImage() {
            return coverImage;
        }

        public Image getIcon() {
            return icon;
        }
    }

    /**
     * Downloads each named image URL and hands back the images as drawables under the same names;
     * any image that fails fails the whole task.
     */
    public static class DownloadImagesTask extends AsyncTask<HashMap<String, String>, Void, HashMap<String, Drawable>> {
        public final ImageDownloadListener listener;

        public DownloadImagesTask(ImageDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        protected HashMap<String, Drawable> doInBackground(HashMap<String, String>... imageUrls) {
            final HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
            DownloadCallback callback = new DownloadCallback() {
                @Override
                public boolean store(String name, InputStream stream) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    if (bitmap == null) {
                        return false;
                    }
                    drawables.put(name, new BitmapDrawable(Resources.getSystem(), bitmap));
                    return true;
                }

                @Override
                public File getCacheDir() {
                    return new File(System.getProperty("java.io.tmpdir"));
                }
            };
            for (Map.Entry<String, String> image : imageUrls[0].entrySet()) {
                AbstractVponDownloadTask download = new AbstractVponDownloadTask(null, callback) {
                    @Override
                    public InputStream openStream(Object... params) throws IOException {
                        return new URL((String) params[1]).openStream();
                    }
                };
                if (!download.doInBackground(image.getKey(), image.getValue())) {
                    return null;
                }
            }
            return drawables;
        }

        @Override
        protected void onPostExecute(HashMap<String, Drawable> drawables) {
            if (drawables == null) {
                listener.onDownloadFailed();
            } else {
                listener.onDownloadSuccess(drawables);
            }
        }
    }
}
