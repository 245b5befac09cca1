/*
 * Robolectric tests for adding a staff address and for the order check-photo flow, run against the
 * test server from ServerTestCase. The Geo shadow makes every reverse lookup return one address
 * line built from the coordinates and every name search resolve to 23.1,113.3, so expected texts
 * can be written out in full. Helpers log in, switch the location providers, read and set views,
 * and check which activity was started for a result. Each test drives the screens with clicks and
 * simulated callbacks, then checks both the UI and what the server stored.
 */
package com.raltalor.maintenance.business;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.*;
import android.location.*;
import android.net.*;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.*;

import com.google.gson.Gson;
import com.raltalor.maintenance.business.model.*;
import com.raltalor.maintenance.business.ui.*;
import com.tencent.mapsdk.raster.model.*;
import com.tencent.tencentmap.mapsdk.map.*;
import com.zongyou.library.util.storage.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.*;

/**
 * Installs the Geo shadow for every test in this class.
 */
@Config(shadows = AddressPhotosTest.Geo.class)
public class AddressPhotosTest extends ServerTestCase {

    /** Geocoder for the app's own instances: a line per point; any query is found at 23.1,113.3. */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(null);
            a.setLatitude(lat);
            a.setLongitude(lng);
            // For example, the point 22.5,113.9 gets the line 街22.5,113.9.
            a.setAddressLine(0, "街" + lat + "," + lng);
            return Collections.singletonList(a);
        }

        @Implementation
        protected List<Address> getFromLocationName(String query, int max) {
            // Every query lands here, which is why the searched address in the tests is always
            // 街23.1,113.3.
            return getFromLocation(23.1, 113.3, max);
        }
    }

    /** The media store, asked to scan the camera's file (targetSdk 22). */
    public static class Media extends SearchRecentSuggestionsProvider {
        /**
         * Reports the provider as ready so it can be registered.
         */
        public boolean onCreate() { return true; }

        /**
         * Answers any call by echoing the path back as a file Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
    }

    /**
     * With provider false, both gps and network are disabled before setup, which is how
     * addressErrorsSendNothing gets the not-supported toast.
     */
    private static ActivityController<AddressAddActivity> openAddress(String mobile, boolean provider) {
        loginAs(mobile);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled("gps", provider);
        shadowOf(lm).setProviderEnabled("network", provider);
        return Robolectric.buildActivity(AddressAddActivity.class).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Renders cell i with no recycled view and returns its text as produced by texts.
     */
    private static String cell(AdapterView<?> grid, int i) {
        return texts(grid.getAdapter().getView(i, null, grid));
    }

    /**
     * Takes the next activity started for a result and fails unless it targets class c.
     */
    private static IntentForResult started(Activity a, Class<?> c) {
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(c.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    @Test
    public void mapTakesFixLongPressDragAndInfoWindowThenSaves() {
        AddressAddActivity a = openAddress("13800000001", true).get();
        MapView map = (MapView) a.findViewById(R.id.mapview);
        MapController c = map.getController();
        // The map opens at zoom level 15.
        assertEquals(15, c.getZoomLevel());
        Location fix = new Location("gps");
        fix.setLatitude(22.5);
        fix.setLongitude(113.9);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The overlay appears only after the location is turned into an address, so the test waits
        // for it instead of checking at once.
        waitFor(() -> map.getOverlays().size() == 1);
        // The location is also saved to preferences as the current point.
        assertEquals("22.5,113.9", PreferenceUtils.getObject(a, PointInfo.class).toString());
        assertEquals("街22.5,113.9 街22.5,113.9", map.getOverlays().get(0).getSnippet() + " " + text(a, R.id.address_tv));

        // Two long presses leave a single marker, at the second point, as the next assertion
        // checks.
        c.getOnMapPressClickLisener().onMapLongPress(new LatLng(22.6, 114.0));
        c.getOnMapPressClickLisener().onMapLongPress(new LatLng(22.7, 114.1));
        Marker m = map.getMarkers().get(0);
        assertEquals("1 22.7,114.1 街22.7,114.1", map.getMarkers().size() + " " + m.getPosition() + " " + m.getSnippet());
        // After the drag and the info-window click, both the snippet and the address text read
        // 22.8,114.2, the plain coordinates without the 街 prefix.
        m.setPosition(new LatLng(22.8, 114.2));
        c.getOnMarkerDragListener().onMarkerDragEnd(m);
        c.getOnInforWindowClickListener().onInforWindowClick(m);
        assertEquals("22.8,114.2 22.8,114.2", m.getSnippet() + " " + text(a, R.id.address_tv));

        type(a, R.id.address_detail_et, "3楼");
        click(a, R.id.address_save);
        waitForToast(string(R.string.msg_success_save));
        assertTrue(a.isFinishing());
        // The saved address is the shown address with the detail appended directly: 22.8,114.2
        // plus 3楼 gives 22.8,114.23楼. staffAddress(1) here and staffAddress(2) in
        // addressErrorsSendNothing match the two numbers logged in.
        assertEquals("{\"address\":\"22.8,114.23楼\",\"mapPoint\":\"22.8,114.2\"}", server.staffAddress(1).toString());
    }

    @Test
    public void leavingBeforeTheFirstFixStopsTheUpdates() {
        ActivityController<AddressAddActivity> c = openAddress("13800000001", true);
        LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested as soon as the activity is set up. Destroying it before any
        // location arrives must remove every listener.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        c.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void searchedPointReplacesPointAddressAndDetail() {
        AddressAddActivity a = openAddress("13800000001", true).get();
        // The old detail is typed first to show that picking a search result clears it.
        type(a, R.id.address_detail_et, "旧");
        click(a, R.id.address_tv);
        IntentForResult req = started(a, AddressSearchActivity.class);
        AddressSearchActivity s = Robolectric.buildActivity(AddressSearchActivity.class, req.intent).setup().get();
        type(s, R.id.search_et, "天河城");
        click(s, R.id.search_btn);
        ((AdapterView<?>) s.findViewById(R.id.search_lv)).performItemClick(null, 0, 0);
        // Hands the search screen's result code and intent back to the address screen, as if it
        // had returned.
        shadowOf(a).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // The address text comes from the searched point, and the detail field is now empty.
        assertEquals("街23.1,113.3|", text(a, R.id.address_tv) + "|" + text(a, R.id.address_detail_et));
        type(a, R.id.address_detail_et, "5号");
        click(a, R.id.address_save);
        waitFor(a::isFinishing);
        assertEquals("{\"address\":\"街23.1,113.35号\",\"mapPoint\":\"23.1,113.3\"}", server.staffAddress(1).toString());
    }

    @Test
    public void addressErrorsSendNothing() {
        // With the providers off, opening the screen alone must toast the not-supported message.
        AddressAddActivity a = openAddress("13800000002", false).get();
        assertEquals(string(R.string.msg_error_location_device_not_support), getTextOfLatestToast());
        // Saving with no point chosen is refused with the empty-address message.
        click(a, R.id.address_save);
        assertEquals(string(R.string.msg_error_address_empty), getTextOfLatestToast());

        ((MapView) a.findViewById(R.id.mapview)).getController().getOnMapPressClickLisener().onMapLongPress(new LatLng(22.6, 114.0));
        // Points the API at a local port where nothing listens, so the save fails. The finally
        // block puts the old property back even if the wait fails.
        String api = System.getProperty("api.server");
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            click(a, R.id.address_save);
            waitForToast(string(R.string.msg_error_location_save));
        } finally {
            System.setProperty("api.server", api);
        }
        // With no active network, the save stops at the network check, so no request is made and
        // the screen stays open.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(a, R.id.address_save);
        assertEquals(string(R.string.msg_error_network), getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // None of the three save attempts reached the server for this user.
        assertNull(server.staffAddress(2));
    }

    @Test
    public void checkPhotosTakesPhotosAndBarcodeThenAnswersOrder() {
        // Without an order extra, the check screen finishes at once.
        assertTrue(Robolectric.buildActivity(CheckPhotosActivity.class).setup().get().isFinishing());
        loginAs("13800000001");
        // The order comes from the server's order.details call for order 106, so the screen gets
        // real service rows.
        OrderInfo order = new Gson().fromJson(call("order.details", "{\"orderId\":106}").get("data"), OrderInfo.class);
        CheckPhotosActivity a = Robolectric.buildActivity(CheckPhotosActivity.class,
                new Intent().putExtra("data", order)).setup().get();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_photos);
        // Each cell shows the service name, then the photo count; there are two services, both at
        // 0 photos.
        assertEquals("更换插座\n0张\n更换水龙头\n0张\n", cell(grid, 0) + cell(grid, 1));
        // The first tap marks the cell checked without starting anything. The second tap opens
        // TakePhotosActivity.
        grid.performItemClick(null, 0, 0);
        assertEquals("更换插座\n已检验\n0张\n", cell(grid, 0));
        assertNull(nextStarted(a));
        grid.performItemClick(null, 0, 0);
        IntentForResult take = started(a, TakePhotosActivity.class);

        // Registers Media under the media store authority before the camera screen starts.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        TakePhotosActivity t = Robolectric.buildActivity(TakePhotosActivity.class, take.intent).setup().get();
        click(t, R.id.btn_take);
        IntentForResult camera = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // This is the path the camera would write to. RESULT_OK with a null intent is enough to
        // add it, since TakePhotosActivity uses the path it saved, not the intent.
        String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        shadowOf(t).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Done returns the list, which now holds just that photo.
        click(t, R.id.title_right);
        ArrayList<String> photos = shadowOf(t).getResultIntent().getStringArrayListExtra("data");
        assertEquals(Collections.singletonList(photo), photos);

        shadowOf(a).receiveResult(take.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        assertEquals("更换插座\n已检验\n1张\n", cell(grid, 0));
        // Tapping a cell that already has photos starts a screen with that list as "data".
        grid.performItemClick(null, 0, 0);
        assertEquals(photos, nextStarted(a).getStringArrayListExtra("data"));

        Button btn = (Button) a.findViewById(R.id.btn_commit);
        // The first commit marks the remaining service checked and switches the button to barcode
        // checking.
        btn.performClick();
        assertEquals("检验条形码", btn.getText().toString());
        assertEquals("更换水龙头\n已检验\n0张\n", cell(grid, 1));
        // The second click opens the scanner, and its result BC106 turns the button into the
        // confirm step.
        btn.performClick();
        shadowOf(a).receiveResult(started(a, MipcaActivityCapture.class).intent, Activity.RESULT_OK, new Intent().putExtra("result", "BC106"));
        assertEquals("确认", btn.getText().toString());
        // Confirm finishes with RESULT_OK and an order that carries the barcode and the first
        // service's local photo paths.
        btn.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        OrderInfo answer = (OrderInfo) shadowOf(a).getResultIntent().getSerializableExtra("data");
        assertEquals("BC106 " + photos, answer.barcode + " " + answer.orderServiceExpand.get(0).localImages);
    }
}
