// Stand-in for the Baidu map SDK's map: keeps its overlays, its status (centre, zoom) and the
// device's location layer, and reports long presses on its MapView as coordinates.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final View view;
    private final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private OnMapLongClickListener longClickListener;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    BaiduMap(View view) {
        this.view = view;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    void longClick(LatLng point) {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(point);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Ignored, unlike the Baidu SDK: the location dot looks the same whatever mode or marker is
     * given.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    /**
     * Jumps at once, unlike the Baidu SDK's animated move.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
        view.invalidate();
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public List<MarkerOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }
}
