// Stand-in for the Tencent map SDK's OnMapLongPressListener.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public interface OnMapLongPressListener {

    void onMapLongPress(LatLng latLng);
}
