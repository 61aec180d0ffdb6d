/*
 * Wraps LocationManager for both a one-shot read and continuous tracking. getLocation registers
 * this object for updates and returns the newest cached fix. Later fixes go through
 * onLocationChanged to the listener set by setLocationChangeListener, until stopUsingGPS
 * unregisters them. getAddress is independent of that flow and turns coordinates into an
 * AddressModel through Geocoder.
 */
package com.ixronix.coffee.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixronix.coffee.model.AddressModel;

import java.util.List;
import java.util.Locale;

/**
 * Location from the GPS and network providers. getLocation starts updates, which reach the
 * LocationChangeListener until stopUsingGPS. The callers check the permission first.
 */
public class LocationUtils implements LocationListener {

    /**
     * Minimum time between updates, in milliseconds: 10 seconds.
     */
    private static final long MIN_TIME_UPDATES = 10 * 1000;
    /**
     * Minimum movement between updates, in metres.
     */
    private static final float MIN_DISTANCE_UPDATES = 10;

    /**
     * Kept only so getAddress can build a Geocoder.
     */
    private Context context;
    private LocationManager locationManager;
    private LocationChangeListener locationChangeListener;

    public interface LocationChangeListener {
        void onLocationUpdate(Location location);
    }

    public LocationUtils(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Requests updates from each enabled provider and returns the newest last known fix, or null
     * when there is none yet.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        Location location = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        try {
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Each call registers this object again for every enabled provider. Updates
                    // keep arriving until stopUsingGPS is called.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
                    Location last = locationManager.getLastKnownLocation(provider);
                    // Keeps the fix with the later time. If the GPS fix has time 1000 and the
                    // network fix has time 2000, the network fix is returned. A provider with no
                    // cached fix is skipped.
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
            }
        } catch (SecurityException e) {
            // A denied permission ends the loop, and whatever fix was found before it is returned,
            // possibly null.
            e.printStackTrace();
        }
        return location;
    }

    public void setLocationChangeListener(LocationChangeListener locationChangeListener) {
        this.locationChangeListener = locationChangeListener;
    }

    /**
     * Reverse geocoding; null when no address is found or the service fails.
     */
    public AddressModel getAddress(double latitude, double longitude) {
        try {
            // Asks for at most one match. An IOException from an unavailable service, or an
            // IllegalArgumentException for out-of-range coordinates, is caught below, and the
            // method returns null.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                return new AddressModel(address.getAddressLine(0), address.getCountryName(),
                        address.getLocality(), address.getFeatureName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void stopUsingGPS() {
        // Removes this listener from every provider it was registered with by getLocation.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates that arrive before a listener is set are dropped.
        if (locationChangeListener != null) {
            locationChangeListener.onLocationUpdate(location);
        }
    }

    /**
     * These three callbacks must exist to implement LocationListener. Provider status changes are
     * not acted on.
     */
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
