/*
 * Creates Typefaces through a provider that is chosen once by SDK level, and caches results by
 * resource. createFromResult handles two kinds of result. A provider font is resolved by system
 * name or else fetched through FontFamilyLoader; a resource font is built by the provider. Either
 * way the optional callback is notified. Results go into typefaceCache under a key from
 * createCacheKey, and getCachedTypeface reads them back with the same key. Below Lollipop,
 * createTypeface first tries a provider fallback before Typeface.create.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

@SuppressLint("NewApi")
public class TypefaceHelper {

    public static TypefaceProvider provider;

    static {
        // Checks run from newest to oldest, so the first match wins. On API 24 and 25 the API 24
        // provider is used only if it reports support; otherwise the API 21 provider is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            provider = new TypefaceProviderApi29();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            provider = new TypefaceProviderApi28();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            provider = new TypefaceProviderApi26();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && TypefaceProviderApi24.isSupported()) {
            provider = new TypefaceProviderApi24();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            provider = new TypefaceProviderApi21();
        } else {
            provider = new TypefaceProvider();
        }
    }

    /**
     * Shared by all calls; every put and get builds its key with createCacheKey.
     */
    public static final LruBitmapCache<String, Typeface> typefaceCache =
            new LruBitmapCache<>(16);

    /**
     * Passes FontFamilyLoader's fetch results on to a ResultCallback, and drops them when the
     * callback is null.
     */
    public static class ResultCallbackAdapter extends FontFamilyLoader.FontFetchCallback {

        public FontResources.ResultCallback callback;

        public ResultCallbackAdapter(final FontResources.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFontFetched(final Typeface typeface) {
            if (callback != null) {
                callback.onTypefaceRetrieved(typeface);
            }
        }

        @Override
        public void onFontFetchFailed(final int reason) {
            if (callback != null) {
                callback.onTypefaceRequestFailed(reason);
            }
        }
    }

    public static Typeface createTypeface(
            final Context context, final Typeface base, final int style) {
        // A null context is rejected up front, even on platforms where the context would not be
        // used.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Below Lollipop, the provider's resource for base is tried first. If none is found, or it
        // yields null, the plain Typeface.create result is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Typeface result = createFromFallback(context, base, style);
            if (result != null) {
                return result;
            }
        }

        return Typeface.create(base, style);
    }

    public static Typeface createFontFamily(
            final Context context,
            final CancellationSignal signal,
            final FontFamilyLoader.FontRequestInfo[] request,
            final int style) {
        return provider.createFromRequests(context, signal, request, style);
    }

    public static Typeface createFromResult(
            final Context context,
            final FontRequestResult.FontResult result,
            final Resources resources,
            final int value,
            final int style,
            final FontResources.ResultCallback resultCallback,
            final Handler handler,
            final boolean isRequestFetch) {
        Typeface typeface;
        if (result instanceof FontRequestResult.ProviderFontResult) {
            FontRequestResult.ProviderFontResult fontProviderResult =
                    (FontRequestResult.ProviderFontResult) result;
            // A name that matches a real system family resolves at once, and this early return
            // skips typefaceCache.
            typeface = createFromSystemName(fontProviderResult.getSystemName());
            if (typeface != null) {
                if (resultCallback != null) {
                    resultCallback.onTypefaceResolved(typeface, handler);
                }
                return typeface;
            }
            final boolean isBlockingFetch;
            final int timeout;
            // For a request fetch, the result's timeout policy decides blocking (policy 0 blocks)
            // and its own timeout is used. Otherwise the fetch blocks only when there is no
            // callback, with a timeout of -1.
            if (isRequestFetch) {
                isBlockingFetch = fontProviderResult.getTimeoutPolicy() == 0;
                timeout = fontProviderResult.getTimeoutMs();
            } else {
                isBlockingFetch = resultCallback == null;
                timeout = -1;
            }
            final Handler finalHandler = ((FontResources.ResultCallback) null).createHandler(handler);
            // The adapter accepts a null resultCallback, so a blocking fetch without a callback
            // still goes through.
            final ResultCallbackAdapter finalCallback = new ResultCallbackAdapter(resultCallback);
            typeface =
                    FontFamilyLoader.fetchFamily(
                            context,
                            fontProviderResult.getRequests(),
                            style,
                            isBlockingFetch,
                            timeout,
                            finalHandler,
                            finalCallback);
        } else {
            FontRequestResult.ResourceFontResult resourceWrapper =
                    (FontRequestResult.ResourceFontResult) result;
            typeface = provider.createFromResource(context, resourceWrapper, resources, style);
            if (resultCallback != null) {
                if (typeface != null) {
                    resultCallback.onTypefaceResolved(typeface, handler);
                } else {
                    // Failure is reported with code -3 when the provider returns null.
                    resultCallback.onFailure(-3, handler);
                }
            }
        }
        // Only non-null results are cached, under the resource package, id and style of this
        // request.
        if (typeface != null) {
            String key = createCacheKey(resources, value, style);
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }

    public static Typeface createFromProvider(
            final Context context,
            final Resources resources,
            final int resourceId,
            final String path,
            final int style) {
        // Same caching rule as createFromResult: a null from the provider is returned but not
        // stored.
        Typeface typeface = provider.createFromFontInfo(context, resources, resourceId, path, style);
        if (typeface != null) {
            final String key = createCacheKey(resources, resourceId, style);
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }

    public static String createCacheKey(
            final Resources resources, final int resourceId, final int style) {
        // Example: id 42 whose package is "app", with style 1, gives the key "app-42-1".
        return resources.getResourcePackageName(resourceId) + "-" + resourceId + "-" + style;
    }

    public static Typeface getCachedTypeface(
            final Resources resources, final int resourceId, final int style) {
        return typefaceCache.get(createCacheKey(resources, resourceId, style));
    }

    public static Typeface createFromFallback(
            final Context context, final Typeface base, final int style) {
        TypefaceProvider fallbackProvider = provider;
        // Returns null when the provider has no resource for base, so createTypeface falls back to
        // Typeface.create.
        FontRequestResult.ResourceFontResult resourceWrapper = fallbackProvider.findResource(base);
        if (resourceWrapper == null) {
            return null;
        }
        return fallbackProvider.createFromResource(
                context, resourceWrapper, context.getResources(), style);
    }

    public static Typeface createFromSystemName(final String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        // Typeface.create returns a default family for unknown names. A result equal to the normal
        // default therefore means no match, and null is returned.
        Typeface custom = Typeface.create(name, Typeface.NORMAL);
        Typeface np = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        return custom == null || custom.equals(np) ? null : custom;
    }
}
