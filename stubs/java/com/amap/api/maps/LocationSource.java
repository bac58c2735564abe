package com.amap.api.maps;

import android.location.Location;

/** Stand-in for AMap's source of the user's position on the map (see MapView). */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
