// Stands in for play-services-maps' UiSettings: keeps the gesture and control switches the app sets.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean compass = true, rotateGestures = true, scrollGestures = true, zoomControls, zoomGestures = true;

    UiSettings() {}

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
}
