package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import util.AppUtils;

/**
 * Process-wide helper for the location-based push: tells whether the device's location is
 * switched on, and starts / stops listening for location updates from the network provider. The
 * latest location received is kept here. start needs the location permission; without it the
 * LocationManager throws SecurityException, which the callers catch.
 */
public class LocationChecker {

    private static LocationChecker instance = new LocationChecker();

    // 위치 갱신 최소 간격 (10분, 100m)
    private static final long MIN_TIME_MS = 10 * 60 * 1000L;
    private static final float MIN_DISTANCE_M = 100f;

    private Location lastLocation;

    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            AppUtils.log(AppUtils.LogLevel.DEBUG, "onLocationChanged : " + location.getLatitude() + ", " + location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationChecker() {
    }

    public static LocationChecker getInstance() {
        return instance;
    }

    /**
     * True when either the GPS or the network location provider is switched on.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Listens for network-provider updates on the calling thread's looper. While location is
     * switched off no update arrives; they start once the user switches it on.
     */
    public void start(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, listener);
    }

    public void stopUpdates(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(listener);
    }
}
