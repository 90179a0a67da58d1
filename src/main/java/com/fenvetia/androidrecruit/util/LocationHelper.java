/*
 * Returns the last location the network provider knows, or null when coarse-location permission is
 * missing or the provider is off. A static ForwardingLocationListener relays each location update
 * to the static callback field and does nothing while that field is null.
 */
package com.fenvetia.androidrecruit.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 通过LocationManager获取网络定位的最后已知位置
 */
public class LocationHelper {
    private static LocationListener locationListener = new ForwardingLocationListener();
    private static LocationCallback listener;



    /**
     * The platform can also return null here when the provider has no fix yet.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locManager = getLocationManager(context);

        //检查定位权限
        int permissionCheck = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // The permission is checked before the provider is queried; if permission is not granted,
        // the method returns null without touching the provider.
        if(permissionCheck != PackageManager.PERMISSION_GRANTED || !locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return null;
        }

        return locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }


    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public interface LocationCallback {
        void onLocation(Location location);
    }

    /**
     * Being a static nested class, it holds no reference to an outer instance. Status and provider
     * events are ignored; only location changes are forwarded.
     */
    private static class ForwardingLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                LocationHelper.listener.onLocation(location);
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
    }

}
