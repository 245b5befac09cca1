// Stand-in for the Tencent map SDK's MapController: zoom, centre and the map's listeners.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.GeoPoint;

public class MapController {

    private final MapView mMapView;
    private int mZoomLevel = 10;
    private OnMarkerPressListener mMarkerClickListener;
    private OnMarkerDragedListener mMarkerDragListener;
    private OnInforWindowClickListener mInforWindowClickListener;
    private OnMapLongPressListener mMapLongPressListener;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setZoom(int zoom) {
        mZoomLevel = zoom;
        mMapView.invalidate();
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    /** Moves the map's centre to the point. */
    public void animateTo(GeoPoint point) {
        // Moves the centre at once, without animation, unlike the SDK.
        mMapView.setCenter(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
    }

    /**
     * Only stored here; the stub map never calls its listeners, whereas the SDK calls them on user
     * touches.
     */
    public void setOnMarkerClickListener(OnMarkerPressListener listener) {
        mMarkerClickListener = listener;
    }

    public OnMarkerPressListener getOnMarkerClickListener() {
        return mMarkerClickListener;
    }

    public void setOnMarkerDragListener(OnMarkerDragedListener listener) {
        mMarkerDragListener = listener;
    }

    public OnMarkerDragedListener getOnMarkerDragListener() {
        return mMarkerDragListener;
    }

    public void setOnInforWindowClickListener(OnInforWindowClickListener listener) {
        mInforWindowClickListener = listener;
    }

    public OnInforWindowClickListener getOnInforWindowClickListener() {
        return mInforWindowClickListener;
    }

    public void setOnMapPressClickLisener(OnMapLongPressListener listener) {
        mMapLongPressListener = listener;
    }

    public OnMapLongPressListener getOnMapPressClickLisener() {
        return mMapLongPressListener;
    }
}
