/*
 * Stand-in for Google Maps' OnMapReadyCallback (the served maps package needs Google Play services).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
