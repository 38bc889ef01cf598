/*
 * Stand-in for Google Maps' UiSettings: the map's controls, kept as set.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControls, tiltGestures, compass, myLocationButton;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
