// Stand-in for the Tencent map SDK's OverlayItem: a pin with title, snippet and drawable.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.drawable.Drawable;

import com.tencent.mapsdk.raster.model.GeoPoint;

public class OverlayItem {

    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;
    private final Drawable mMarker;
    private boolean mDragable;

    public OverlayItem(GeoPoint point, String title, String snippet, Drawable marker) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
        mMarker = marker;
    }

    public void setDragable(boolean dragable) {
        mDragable = dragable;
    }

    public boolean isDragable() {
        return mDragable;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public Drawable getMarker() {
        return mMarker;
    }
}
