// Stand-in for the Tencent location SDK's TencentLocationManager: reports the device's location
// through Android's LocationManager (GPS and network providers).
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER
    };

    private static final Map<Context, TencentLocationManager> sInstances =
            new HashMap<Context, TencentLocationManager>();

    private final LocationManager mLocationManager;
    private final Map<TencentLocationListener, List<Forwarder>> mRegistered =
            new HashMap<TencentLocationListener, List<Forwarder>>();

    private TencentLocationManager(Context appContext) {
        mLocationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One manager per application. */
    public static TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (sInstances) {
            TencentLocationManager manager = sInstances.get(app);
            if (manager == null) {
                manager = new TencentLocationManager(app);
                sInstances.put(app, manager);
            }
            return manager;
        }
    }

    /**
     * Starts updates: 0 when registered, 1 while no location provider is enabled,
     * 2 when location permission is missing.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        if (mLocationManager == null) {
            return 1;
        }
        try {
            List<String> enabled = new ArrayList<String>();
            for (String provider : PROVIDERS) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    enabled.add(provider);
                }
            }
            if (enabled.isEmpty()) {
                return 1;
            }
            removeUpdates(listener);
            List<Forwarder> forwarders = new ArrayList<Forwarder>();
            synchronized (mRegistered) {
                mRegistered.put(listener, forwarders);
            }
            for (String provider : enabled) {
                Forwarder forwarder = new Forwarder(listener);
                forwarders.add(forwarder);
                mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0f,
                        forwarder, Looper.getMainLooper());
            }
            return 0;
        } catch (SecurityException e) {
            removeUpdates(listener);
            return 2;
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        List<Forwarder> forwarders;
        synchronized (mRegistered) {
            forwarders = mRegistered.remove(listener);
        }
        if (forwarders == null) {
            return;
        }
        for (Forwarder forwarder : forwarders) {
            forwarder.mActive = false;
            mLocationManager.removeUpdates(forwarder);
        }
    }

    private static class Forwarder implements LocationListener {

        private final TencentLocationListener mListener;
        volatile boolean mActive = true;

        Forwarder(TencentLocationListener listener) {
            mListener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!mActive) {
                return;
            }
            // In this stub every fix arrives with error 0 and reason "OK", and onStatusUpdate is
            // never called, whereas the Tencent SDK reports failures through that code and status
            // changes through onStatusUpdate.
            mListener.onLocationChanged(new Fix(location.getLatitude(), location.getLongitude()), 0, "OK");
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
    }

    private static class Fix implements TencentLocation {

        private final double mLatitude;
        private final double mLongitude;

        Fix(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        public double getLatitude() {
            return mLatitude;
        }

        @Override
        public double getLongitude() {
            return mLongitude;
        }
    }
}
