// Stand-in for the Baidu map SDK's map view: no tiles, a plain surface that draws the markers and
// the device's location around the map's centre, and turns a long press into a coordinate.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX, touchY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 238, 226));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                map.longClick(fromPixels(touchX, touchY));
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Ignored; no zoom buttons are drawn, whereas the Baidu SDK shows or hides them.
     */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** Degrees per pixel at the current zoom (256-pixel world at zoom 0). */
    private double scale() {
        return 360.0 / (256 * Math.pow(2, map.getMapStatus().zoom));
    }

    private LatLng centre() {
        LatLng target = map.getMapStatus().target;
        return target != null ? target : new LatLng(0, 0);
    }

    /**
     * Latitude maps linearly like longitude, unlike the Mercator projection of Baidu's maps, so
     * points far from the centre land elsewhere.
     */
    LatLng fromPixels(float x, float y) {
        return new LatLng(centre().latitude - (y - getHeight() / 2f) * scale(),
                centre().longitude + (x - getWidth() / 2f) * scale());
    }

    private float toX(LatLng point) {
        return (float) (getWidth() / 2f + (point.longitude - centre().longitude) / scale());
    }

    private float toY(LatLng point) {
        return (float) (getHeight() / 2f - (point.latitude - centre().latitude) / scale());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MarkerOptions marker : map.getOverlays()) {
            if (marker.getIcon() != null && !marker.getIcon().getBitmap().isRecycled()) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), toX(marker.getPosition()) - marker.getIcon().getBitmap().getWidth() / 2f,
                        toY(marker.getPosition()) - marker.getIcon().getBitmap().getHeight(), paint);
            }
        }
        MyLocationData location = map.getLocationData();
        if (map.isMyLocationEnabled() && location != null) {
            paint.setColor(Color.rgb(30, 110, 220));
            canvas.drawCircle(toX(new LatLng(location.latitude, location.longitude)), toY(new LatLng(location.latitude, location.longitude)), 12, paint);
        }
    }
}
