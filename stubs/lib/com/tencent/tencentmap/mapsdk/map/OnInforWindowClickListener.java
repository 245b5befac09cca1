// Stand-in for the Tencent map SDK's OnInforWindowClickListener.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.Marker;

public interface OnInforWindowClickListener {

    void onInforWindowClick(Marker marker);
}
