// Stand-in for the Baidu geocoding SDK: reverse geocoding through Android's own Geocoder, off the
// main thread, with the result handed to the listener on the main thread (null when no address is
// found).
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener: a search still running reports to no one. */
    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult found = null;
                try {
                    List<Address> addresses = new Geocoder(SDKInitializer.getContext())
                            .getFromLocation(option.location.latitude, option.location.longitude, 1);
                    if (!addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                        found = new ReverseGeoCodeResult(option.location, addresses.get(0).getAddressLine(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A point without an address reaches the listener as null, whereas the Baidu SDK
                // sends a result whose error field names the failure.
                final ReverseGeoCodeResult result = found;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }
}
