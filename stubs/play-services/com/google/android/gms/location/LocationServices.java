/*
 * Stand-in for Google Play services, which only runs against the Play services app on a device
 * (Robolectric has none). Only the members this app calls; see the README.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    /** The location API, as added to a GoogleApiClient.Builder. */
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    /** Hands on to Android's LocationManager: the last known fix of its enabled providers. */
    public static class FusedLocationProviderApi {
        @SuppressWarnings("MissingPermission")
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager)
                    client.getContext().getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
            return null;
        }

        /**
         * Delivers the last known fix, when there is one, to the listener on the main thread, then
         * each update of the enabled providers until the client disconnects.
         */
        @SuppressWarnings("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            final LocationManager manager = (LocationManager)
                    client.getContext().getSystemService(Context.LOCATION_SERVICE);
            final android.location.LocationListener updates = listener::onLocationChanged;
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0, updates, Looper.getMainLooper());
            }
            client.onDisconnect(() -> manager.removeUpdates(updates));
            final Location location = getLastLocation(client);
            if (location != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationChanged(location);
                    }
                });
            }
        }
    }
}
