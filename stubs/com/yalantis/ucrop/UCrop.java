// Stand-in for uCrop (com.github.yalantis:ucrop, not served): starts UCropActivity, which crops the
// picked image to the centre square (no crop screen), and reads its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    public static final String EXTRA_MAX_SIZE = "com.yalantis.ucrop.MaxSize";

    public final Intent intent = new Intent();

    public static UCrop of(Uri source, Uri destination) {
        UCrop crop = new UCrop();
        crop.intent.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
        return crop;
    }

    public UCrop withOptions(Options options) {
        intent.putExtra(EXTRA_MAX_SIZE, options.maxBitmapSize);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * The crop screen's looks (title, colours, grid) have no screen here; the stand-in crops square
     * whatever the ratio and keeps the size limit.
     */
    public static class Options {
        public int maxBitmapSize;

        public void setToolbarTitle(String title) {
        }

        public void setCircleDimmedLayer(boolean circle) {
        }

        public void setShowCropGrid(boolean show) {
        }

        /**
         * This stub ignores the ratio and always crops square; uCrop's option sets the crop box's
         * ratio.
         */
        public void withAspectRatio(float x, float y) {
        }

        public void setMaxBitmapSize(int size) {
            maxBitmapSize = size;
        }

        public void setToolbarColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }

        public void setActiveWidgetColor(int color) {
        }
    }
}
