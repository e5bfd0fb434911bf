// Stand-in for the AMap SDK's BitmapDescriptor (not served here): the image of a marker or of the
// my-location dot, from a bitmap or a drawable resource, kept as plain state.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
