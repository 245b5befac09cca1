// Stand-in for the Tencent location SDK's TencentLocation: a fix's latitude and longitude.
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();
}
