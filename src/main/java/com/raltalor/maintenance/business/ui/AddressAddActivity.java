/*
 * Screen where a staff address is picked on a Tencent map and saved to the server. onCreate asks
 * for a single location fix; onLocationChanged stores it, and refreshMap centres the map on it and
 * reverse-geocodes it. The user can instead long-press to place a draggable marker, tap its info
 * window to take its text, or pick a result from AddressSearchActivity. mPoint holds the current
 * choice throughout. The save button posts its address, plus the typed detail, together with its
 * point text.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapController;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OnInforWindowClickListener;
import com.tencent.tencentmap.mapsdk.map.OnMapLongPressListener;
import com.tencent.tencentmap.mapsdk.map.OnMarkerDragedListener;
import com.tencent.tencentmap.mapsdk.map.OnMarkerPressListener;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.raltalor.maintenance.business.model.PointInfo;
import com.raltalor.maintenance.business.model.result.BaseResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.LogUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 员工地址信息添加
 */
public class AddressAddActivity extends BaseActivity implements BaseActivity.TitleListener,
        TencentLocationListener, OnMarkerDragedListener, OnMarkerPressListener,
        OnInforWindowClickListener, View.OnClickListener {

    private static final String  TAG             = AddressAddActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to recognise the search result.
     */
    private static final int     REQUEST_ADDRESS_SEARCH = 0x0B;

    private TencentLocationManager mLocationManager;

    /**
     * This activity's matching callbacks send the map view onCreate, onResume, onPause, onStop and
     * onDestroy.
     */
    MapView                      mapview         = null;
    private MapController        mapController;
    // 选择地址
    private TextView             mAddressSelectTV;
    // 地址详情
    private EditText             mAddressDetailET;
    // 点击点
    private Marker               markerLongPress;

    /**
     * The current selection: latitude in x, longitude in y, plus the address text. Geocoding,
     * marker taps and search results all write here, and save reads it.
     */
    private PointInfo mPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_add);
        setTitleListener(this);

        // Created before any callback can write into it.
        mPoint = new PointInfo();
        // 布局初始化
        initView();

        mapview = (MapView) findViewById(R.id.mapview);
        // The map view needs its own onCreate with the saved state before its controller is used.
        mapview.onCreate(savedInstanceState);

        mapController = mapview.getController();
        mapController.setZoom(15);
        mapController.setOnMarkerClickListener(this);
        mapController.setOnMarkerDragListener(this);
        mapController.setOnInforWindowClickListener(this);
        // Long presses go to mapLongPressListener, which places or moves the marker.
        mapController.setOnMapPressClickLisener(mapLongPressListener);

        //获取定位信息
        TencentLocationRequest request = TencentLocationRequest.create();
        // The admin-area level asks the Tencent SDK for a result with address detail.
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);

        mLocationManager = TencentLocationManager.getInstance(getApplicationContext());
        //开始定位
        int error = mLocationManager.requestLocationUpdates(request, this);
        // Codes 1 and 2 show a message and stop the request at once; any other value leaves
        // updates running until onLocationChanged removes them.
        switch (error) {
            case 1:
                ToastUtils.show(getApplicationContext(), R.string.msg_error_location_device_not_support);
                mLocationManager.removeUpdates(this);
                break;
            case 2:
                ToastUtils.show(getApplicationContext(), R.string.msg_error_location);
                mLocationManager.removeUpdates(this);
                break;
        }
    }

    private void initView() {
        mAddressSelectTV  = (TextView) findViewById(R.id.address_tv);
        mAddressDetailET  = (EditText) findViewById(R.id.address_detail_et);
        mAddressSelectTV.setOnClickListener(this);
        findViewById(R.id.address_save).setOnClickListener(this);
    }

    /**
     * 在地图上标记位置
     *
     * @param position
     */
    private void marker(LatLng position, String address) {
        // The first call creates the one draggable marker, using the passed address or, when that
        // is empty, a geocoded one. Later calls move the marker and always geocode again, ignoring
        // the address argument.
        if (markerLongPress == null) {
            markerLongPress = mapview.addMarker(new MarkerOptions()
                    .draggable(true)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_marker)))
                    .position(position)
                    .title("选择地址")
                    .snippet(TextUtils.isEmpty(address)?getAddress(position.getLatitude(), position.getLongitude()):address));
        } else {
            markerLongPress.setPosition(position);
            markerLongPress.setSnippet(getAddress(position.getLatitude(), position.getLongitude()));
        }

        // The info window is opened after every placement, so the address shows without a tap.
        markerLongPress.showInfoWindow();
        mapview.refreshMap();
    }

    /**
     * 通过经纬度获取地址信息
     *
     * @param latitude
     * @param longitude
     * @return
     */
    private String getAddress(double latitude, double longitude) {
        //获取地址信息
        Geocoder geocoder = new Geocoder(getApplicationContext());
        try {
            // A synchronous lookup that asks for at most one match and uses its first address
            // line.
            List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
            if (!ArraysUtils.isEmpty(address)) {
                String addressLine = address.get(0).getAddressLine(0);
                // Besides returning the line, this updates the address label and mPoint, so every
                // caller that geocodes also changes the saved selection.
                mAddressSelectTV.setText(addressLine);
                mPoint.x = latitude;
                mPoint.y = longitude;
                mPoint.address = addressLine;
                return addressLine;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }
        // Null when nothing matched or the lookup threw an IOException.
        return null;
    }

    @Override
    public void setTitle(TextView title, ImageButton left, View right) {
        title.setText(R.string.label_permanent_address_add);
    }

    /**
     * 销毁地图可以释放mapview 占用的大部分资源
     */
    protected void onDestroy() {
        // Stops location updates in case no fix arrived before leaving, then frees the map.
        mLocationManager.removeUpdates(this);
        mapview.onDestroy();
        super.onDestroy();

    }

    /**
     * 暂停地图的绘制
     */
    protected void onPause() {
        // Forwarded to the map view, as are the resume and stop calls below.
        mapview.onPause();
        super.onPause();
    }

    /**
     * 重新绘制加载地图
     */
    protected void onResume() {
        mapview.onResume();
        super.onResume();
    }

    /**
     * 停止地图
     */
    protected void onStop() {
        mapview.onStop();
        super.onStop();
    }

    /**
     * 刷新地图信息
     */
    private void refreshMap() {
        // Reads back the point that onLocationChanged just stored; an exact match with the map
        // centre means there is nothing to redraw.
        PointInfo point = PreferenceUtils.getObject(this, PointInfo.class);
        LatLng now = mapview.getMapCenter();
        if (now.getLatitude() == point.x &&
                now.getLongitude() == point.y){
            return;
        }
        //刷新地图
        GeoPoint geo = new GeoPoint((int)(point.x*1e6), (int)(point.y*1e6));
        mapview.getController().animateTo(geo);

        //搜索地址
        mPoint.address = getAddress(point.x, point.y);
        // 将地点及图标传给overlayItem
        OverlayItem oiFixed = new OverlayItem(geo, "定位地址", mPoint.address,
                getResources().getDrawable(R.drawable.ic_location));
        oiFixed.setDragable(false);
        // Clears earlier overlays, so repeated fixes leave a single non-draggable location item.
        mapview.clearAllOverlays();
        mapview.add(oiFixed);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Removed first, so only one fix is taken, whether or not it succeeded.
        mLocationManager.removeUpdates(this);
        if (error == TencentLocation.ERROR_OK) {
            mPoint.x = location.getLatitude();
            mPoint.y = location.getLongitude();
            // Stored so that refreshMap, which reads the point from preferences, sees this fix.
            PreferenceUtils.setObject(getApplicationContext(), mPoint);
            refreshMap();
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String reason) {
    }

    OnMapLongPressListener mapLongPressListener = new OnMapLongPressListener() {
        @Override
        public void onMapLongPress(LatLng latLng) {
            // A null address makes marker geocode the pressed point.
            marker(latLng, null);
        }
    };

    @Override
    public void onMarkerPressed(Marker marker) {
        marker.showInfoWindow();
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // After a drag the snippet becomes the coordinate text, not a geocoded address; a later
        // info-window tap copies that text into mPoint.address.
        marker.setSnippet(marker.getPosition().toString());
        marker.showInfoWindow();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onInforWindowClick(Marker marker) {
        // Tapping the info window is how a marker position becomes the selection; the label is
        // updated to match.
        mPoint.address = marker.getSnippet();
        mPoint.x = marker.getPosition().getLatitude();
        mPoint.y = marker.getPosition().getLongitude();
        mAddressSelectTV.setText(mPoint.address);
        marker.showInfoWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 输入地址
            case R.id.address_tv:
                // The pick comes back in onActivityResult under REQUEST_ADDRESS_SEARCH.
                startActivityForResult(new Intent(this, AddressSearchActivity.class), REQUEST_ADDRESS_SEARCH);
                break;
            case R.id.address_save:
                AppUtils.hideSoftInput(this);
                if (!NetworkUtils.isNetworkAvaiable(this)) {
                    ToastUtils.show(getApplicationContext(), R.string.msg_error_network);
                    return;
                }
                if (mPoint != null) {
                    // Coordinates alone are not enough; address text must have come from
                    // geocoding, a marker tap or a search.
                    if (TextUtils.isEmpty(mPoint.address)) {
                        ToastUtils.show(getApplicationContext(), R.string.msg_error_address_empty);
                        return;
                    }
                    // Both callbacks below dismiss this loading dialog.
                    CustomDialogFragment.show(getSupportFragmentManager(),
                            R.string.msg_loading_save, AddressAddActivity.class.getName());
                    HashMap<String, String> data = new HashMap<String, String>(2);
                    // The selected address and the typed detail are joined without a separator:
                    // address "Road 5" and detail "Unit 2" give "Road 5Unit 2".
                    data.put("address",  mPoint.address + mAddressDetailET.getText().toString());
                    // The point is sent in PointInfo's own string form.
                    data.put("mapPoint", mPoint.toString());
                    ApiUtils.post(getApplicationContext(), "https://api.repairshop.example/staff/v1/staff.address", data, BaseResult.class,
                            new Response.Listener<BaseResult>() {
                                @Override
                                public void onResponse(BaseResult response) {
                                    CustomDialogFragment.dismissDialog();
                                    // Only a response that passes O2OUtils.checkResponse shows a
                                    // message and closes the screen; otherwise the screen stays
                                    // open with the dialog dismissed.
                                    if (O2OUtils.checkResponse(getApplicationContext(), response)) {
                                        // An empty msg shows the generic saved text; a server msg
                                        // is shown in its place.
                                        if (TextUtils.isEmpty(response.msg)) {
                                            ToastUtils.show(getApplicationContext(), R.string.msg_success_save);
                                            finishActivity();
                                        } else {
                                            ToastUtils.show(getApplicationContext(), response.msg);
                                        }
                                        finishActivity();
                                    }
                                }
                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    CustomDialogFragment.dismissDialog();
                                    ToastUtils.show(getApplicationContext(), R.string.msg_error_location_save);
                                }
                    });
                } else {
                    ToastUtils.show(getApplicationContext(), R.string.msg_error_location_select);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 地址搜索
            case REQUEST_ADDRESS_SEARCH:
                // A cancelled search or a missing extra leaves the current selection untouched.
                if (resultCode == RESULT_OK && data != null) {
                    PointInfo point = (PointInfo) data.getSerializableExtra("point");
                    if (point != null) {
                        // The marker moves only when the pick differs from the map centre by more
                        // than 0.0009 degrees on either axis. With centre latitude 30.5000 and
                        // pick 30.5005, the gap is 0.0005, so no marker is placed.
                        LatLng now = mapview.getMapCenter();
                        //地址不同的时候修改
                        if (Math.abs(now.getLatitude() - point.x) > 0.0009 ||
                            Math.abs(now.getLongitude() - point.y) > 0.0009){
                            marker(new LatLng(point.x, point.y), point.address);
                        }
                        mAddressSelectTV.setText(point.address);
                        mAddressDetailET.setText(point.detailAddress == null ? "" : point.detailAddress);
                        // The search result replaces the whole selection, including its
                        // detailAddress.
                        mPoint = point;
                        // GeoPoint takes microdegrees, so latitude 30.5 becomes 30500000. The map
                        // animates even when the marker was not moved, so it always centres on the
                        // pick.
                        GeoPoint geo = new GeoPoint((int)(point.x*1e6), (int)(point.y*1e6));
                        mapview.getController().animateTo(geo);
                    }
                }
                break;
        }
    }
}
