// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps), which needs the
// renderer in Google Play services: a descriptor here holds the bitmap itself.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(ObjectWrapper.wrap(image));
    }
}
