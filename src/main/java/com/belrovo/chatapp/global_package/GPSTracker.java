package com.belrovo.chatapp.global_package;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

public class GPSTracker implements LocationListener {

    private Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // Without the location permission there is no fix to read, as when no provider has one.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Registers this object for GPS updates at most every 5000 ms or 10 m of movement, and
        // removes it again below. The value returned still comes only from the last cached fix,
        // which may be absent on the first call.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // Fall back to the network provider when GPS has no fix yet
        if (loc == null) {

            loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        locationManager.removeUpdates(this);
        return loc;
    }

    public String getLatLong() {
        Location location = getLocation();
        if (location == null) {
            // With no fix from either provider, or no location permission, the result is
            // "0.0,0.0", which a caller cannot tell apart from a real position at that point.
            return "0.0,0.0";
        } else {
            double lg = location.getLatitude();
            double ln = location.getLongitude();
            return lg + "," + ln;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
