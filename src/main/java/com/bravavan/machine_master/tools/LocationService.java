/*
 * Gets one location from the system LocationManager, turns it into a province and city with
 * Geocoder on a background thread, and posts them to the registered listeners on the main thread.
 * start uses the provider chosen by the current Criteria: it prefers that provider's last known
 * location and otherwise requests one update. The started flag is checked when an update arrives
 * and again before listeners are called, so stop discards results still in flight.
 */
package com.bravavan.machine_master.tools;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类    名:    LocationService
 * 功    能:     定位：取一次位置，反查出省、市后通知监听者（主线程）
 *
 * Uses the device's LocationManager for the fix and Geocoder for the province and city. Each
 * start() uses the last known fix or asks for one; a fix whose address has no province or city
 * is not reported.
 */
public class LocationService {

    /**
     * 定位结果回调
     */
    public interface OnLocationListener {
        void onReceiveLocation(String province, String city);
    }

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Delivery iterates over a copy, so a listener may register or unregister during its callback
     * without disturbing the loop.
     */
    private final List<OnLocationListener> listeners = new ArrayList<>();
    private Criteria option;
    private boolean started = false;

    /**
     * Removes itself on the first update, so a request yields at most one reverse lookup.
     */
    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // 只要一次定位
            locationManager.removeUpdates(this);
            if (started) {
                reverseGeocode(location);
            }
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

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.CHINA);
        option = getDefaultLocationClientOption();
    }

    public void registerListener(OnLocationListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnLocationListener listener) {
        listeners.remove(listener);
    }

    public Criteria getDefaultLocationClientOption() {
        Criteria criteria = new Criteria();
        // Coarse accuracy lets the network provider qualify; setCostAllowed(false) excludes
        // providers that may incur charges.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setCostAllowed(false);
        return criteria;
    }

    public void setLocationOption(Criteria option) {
        this.option = option;
    }

    public void start() {
        // started is set even when no provider is found or permission is missing, so isStart can
        // report true while nothing is being located.
        started = true;
        try {
            // Passing true limits the choice to enabled providers; null means none fits, and start
            // returns with no result.
            String provider = locationManager.getBestProvider(option, true);
            if (provider == null) {
                return;
            }
            // 有现成的位置就直接用
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                reverseGeocode(last);
                return;
            }
            // A minimum time and distance of 0 ask for the first update as soon as possible;
            // callbacks arrive on the main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // 没有定位权限：不定位
            e.printStackTrace();
        }
    }

    public void stop() {
        started = false;
        // Removing the listener cancels a pending request; a lookup already running still
        // finishes, but the started check drops its result.
        locationManager.removeUpdates(fixListener);
    }

    public boolean isStart() {
        return started;
    }

    /**
     * Geocoder 可能联网，放到子线程；结果回到主线程通知。
     */
    private void reverseGeocode(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one address for the coordinates; an IOException when no
                    // geocoding service answers lands in the catch below and yields no result.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    Address address = addresses.get(0);
                    final String province = address.getAdminArea();
                    // Falls back to the sub-admin area when the address has no locality; without a
                    // province or either city value, nothing is reported.
                    final String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    if (province == null || city == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!started) {
                                return;
                            }
                            for (OnLocationListener listener : new ArrayList<>(listeners)) {
                                listener.onReceiveLocation(province, city);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
