// Stands in for play-services-maps' BitmapDescriptorFactory. Resources come from the context of the
// first MapView (the real one needs the maps to be initialised first as well).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private static Context context;

    private BitmapDescriptorFactory() {}

    public static void init(Context c) {
        if (context == null) context = c.getApplicationContext();
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        if (context == null) throw new IllegalStateException("no MapView created yet");
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
