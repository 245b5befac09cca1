// Stand-in for the Tencent map SDK's Marker: a marker placed on the map, built from MarkerOptions.
package com.tencent.mapsdk.raster.model;

public class Marker {

    private LatLng mPosition;
    private String mSnippet;
    private final String mTitle;
    private final boolean mDraggable;
    private final BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mSnippet = options.getSnippet();
        mTitle = options.getTitle();
        mDraggable = options.isDraggable();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    /**
     * Only sets a flag that isInfoWindowShown reads back, whereas the SDK's Marker opens the info
     * window on the map.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
