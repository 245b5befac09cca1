// Stand-in for the Tencent map SDK's MapView: a plain View that draws no map but keeps its
// markers, overlays, centre and listeners.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends View {

    private final MapController mController = new MapController(this);
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private LatLng mCenter = new LatLng(0, 0);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method and the other lifecycle methods below are empty here, whereas the SDK's MapView
     * uses these calls from its host to manage its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public MapController getController() {
        return mController;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public void refreshMap() {
        invalidate();
    }

    public LatLng getMapCenter() {
        return mCenter;
    }

    void setCenter(double latitude, double longitude) {
        mCenter = new LatLng(latitude, longitude);
        invalidate();
    }

    public void clearAllOverlays() {
        mOverlays.clear();
        invalidate();
    }

    public void add(OverlayItem item) {
        mOverlays.add(item);
        invalidate();
    }

    public List<OverlayItem> getOverlays() {
        return Collections.unmodifiableList(mOverlays);
    }
}
