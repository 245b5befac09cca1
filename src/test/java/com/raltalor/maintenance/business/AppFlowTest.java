/*
 * Robolectric tests that drive the app's main flows against the test server from ServerTestCase:
 * fetching config and retrying it, login, the main tabs with their stat and push calls, upgrade
 * prompts and the download they start, location posting, and logout. Each test checks results in
 * the UI, through PreferenceUtils via stored(), and by calling the server. Most helpers first wait
 * for the startup ConfigInfo write, so that a late write cannot overwrite what the test clears or
 * stores next. settle moves the main looper's clock between real sleeps, so background threads and
 * delayed main-thread posts can both run.
 */
package com.raltalor.maintenance.business;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.net.*;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.raltalor.maintenance.business.model.*;
import com.raltalor.maintenance.business.service.O2OService;
import com.raltalor.maintenance.business.ui.*;
import com.zongyou.library.platform.*;
import com.zongyou.library.util.storage.PreferenceUtils;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

public class AppFlowTest extends ServerTestCase {

    /**
     * Download link for every ConfigInfo that config() builds; the upgrade test expects the first
     * DownloadManager request to carry exactly this URI.
     */
    private static final String URL = "http://127.0.0.1/new.apk";
    /**
     * Read when each test instance is created, so it is the Robolectric application of the running
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configIsStoredAndRetriedEvery3sWithoutNetworkOrServer() throws Exception {
        // The device id is fixed so the server's device record and the app.init answer can be
        // looked up under it at the end.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-flow");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the mend lambda can restore the real connection after a fetch has been
        // attempted without one.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertRetried(() -> shadowOf(cm).setActiveNetworkInfo(network));
        // Read before it is overwritten, because the mend lambda puts this value back.
        String real = System.getProperty("api.server");
        // Port 1 on loopback has no listener, so the config request fails while a network is
        // present.
        System.setProperty("api.server", "http://127.0.0.1:1");
        assertRetried(() -> System.setProperty("api.server", real));

        // Only checked after both retried runs, so it confirms that the fetch which finally
        // succeeded reported platform, OS release and version 1.0.
        assertArrayEquals(new String[] {"android", Build.VERSION.RELEASE, "1.0"}, server.device("dev-flow"));
        // The test expects the server to hand back the same token and key the app stored, so they
        // can be compared field by field.
        JsonObject init = server.call("app.init", null, "{\"deviceId\":\"dev-flow\"}");
        for (String key : new String[] {"token", "key"}) {
            assertEquals(init.get(key).getAsString(), PreferenceUtils.getValue(app, key, ""));
        }
        // The service phone number from the config answer is stored under its own preference key,
        // apart from the ConfigInfo object.
        assertEquals("400-820-8820", PreferenceUtils.getValue(app, "service_tel", ""));
        assertEquals("http://127.0.0.1/about.html", stored(ConfigInfo.class).aboutUrl);
    }

    /** Config asked for while it can't be had, then mended: stored after 3 s, not before. */
    private void assertRetried(Runnable mend) throws Exception {
        // Lets any fetch still running finish first, so its write cannot land after the clear
        // below and fake a success.
        waitForConfigInfo();
        PreferenceUtils.clearSettings(app, ConfigInfo.class.getName());
        // Both the stored object and the boolean flag are reset, so a new successful fetch is the
        // only way either can reappear.
        PreferenceUtils.setValue(app, "config", false);
        O2OService.initConfig(app);
        // Mended only after the failing attempt has started, so success can come only from a
        // retry.
        mend.run();
        // 2.9 s of looper time is short of the 3 s retry, so the flag must still be false here;
        // the 0.2 s that follows brings the total to 3.1 s and lets the retry run.
        settle(Duration.ofMillis(2900));
        assertFalse(PreferenceUtils.getValue(app, "config", false));
        settle(Duration.ofMillis(200));
        waitForConfigInfo();
    }

    private static void settle(Duration clock) throws Exception {
        Thread.sleep(500);
        // Advances the main looper's clock by the given duration. The real sleeps around it let
        // background request threads finish before delayed posts are released and again after.
        shadowOf(Looper.getMainLooper()).idleFor(clock);
        Thread.sleep(500);
        waitFor(() -> true);
        Thread.sleep(200);
    }

    @Test
    public void loginRefusesEmptyAndWrongStoresStaffNextStartSkipsIt() throws Exception {
        waitForConfigInfo();
        LoginActivity login = login(null);
        // Two submissions, one without a password and one without a mobile number; the count of 2
        // below shows that each one is refused with its own toast.
        type(login, "13800000001", "");
        type(login, "", "123456");
        settle(Duration.ZERO);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(string(R.string.msg_login_empty), ShadowToast.getTextOfLatestToast());
        type(login, "13800000001", "654321");
        // A wrong password gets the server's error text as a toast, and the screen stays open with
        // no user stored.
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(stored(LocalUserInfo.class));

        // The correct password finishes the activity and stores both the StaffInfo and the
        // LocalUserInfo for staff 1.
        type(login, "13800000001", "123456");
        waitFor(login::isFinishing);
        assertEquals("广东省", stored(StaffInfo.class).province.name);
        assertEquals(1, stored(LocalUserInfo.class).staff.id);

        // With a user now stored, a new LoginActivity finishes at once and goes straight to
        // MainActivity.
        LoginActivity again = login(null);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    private static LoginActivity login(Intent intent) {
        // setup() runs create, start and resume; a null intent is passed through to buildActivity.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Every call fills both fields and submits, even when one of them is empty.
     */
    private static void type(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void mainTabsSetFragmentAndTitlePushAnalyticsAndBackGoesHome() {
        ActivityController<MainActivity> c = main(null);
        MainActivity main = c.get();
        // The stat hook records the resume event as soon as setup finishes.
        assertEquals("resume:MainActivity", ZYStatConfig.getLastEvent());
        // Push tags come from the role, the platform and the staff's province; the alias is built
        // from staff id 1.
        assertEquals(new HashSet<>(Arrays.asList("staff", "android", "广东省")), ZYPushConfig.getTags());
        assertEquals("staff_1", ZYPushConfig.getAlias());

        Class<?>[] fragments = {NewScheduleFragment.class, OrderContainerFragment.class, MoreFragment.class};
        int[] titles = {R.string.schedule, R.string.order, R.string.more};
        // Tab widget indexes in the order of the fragments above: schedule is tab 1, order is tab
        // 0 and more is tab 2. Clicking 1, 0, 2 means every click changes the current tab.
        int[] tabs = {1, 0, 2};
        for (int i = 0; i < 3; i++) {
            tab(main, tabs[i]);
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
            assertEquals(string(titles[i]), ((TextView) main.findViewById(R.id.title)).getText().toString());
        }
        c.pause();
        assertEquals("pause:MainActivity", ZYStatConfig.getLastEvent());
        main.onBackPressed();
        // Back from the main screen starts an activity with the HOME category.
        assertTrue(nextStarted(main).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void upgradeNowEnqueuesTheDownloadAndOpensOnlyIt() {
        // Version 2.0 against the installed 1.0 triggers the prompt; with force false the cancel
        // button shows and the dialog can be dismissed.
        MainActivity main = main(config("2.0", false)).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The positive button queued exactly one request, with id 0, for URL.
        assertEquals(Uri.parse(URL), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        // An unrelated download gets id 1, so a completion broadcast can arrive for something the
        // app did not request.
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.apk")));
        // Completes id 1 first and id 0 second. Only the app's own download, id 0, may open an
        // installer view, and the null check below shows that id 1 opened nothing.
        for (long id : new long[] {1, 0}) {
            shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            waitFor(() -> true);
        }
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(dm.getUriForDownloadedFile(0), open.getData());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpgradeCannotBeIgnoredAndTheSameVersionAsksNothing() {
        // Same version as installed: no dialog is shown at all.
        main(config("1.0", false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main(config("2.0", true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forced upgrade hides the cancel button and cannot be dismissed.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void locationIsPostedOrToastedWithoutProvider() {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, the main screen toasts the location error instead of asking for
        // updates.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main(null);
        assertEquals(string(R.string.msg_error_location), ShadowToast.getTextOfLatestToast());

        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> c = main(null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.125);
        fix.setLongitude(113.25);
        lm.simulateLocation(fix);
        // The server stores staff 1's position as "lat,lng" text, here 23.125 and 113.25 from the
        // simulated GPS fix.
        waitFor(() -> "23.125,113.25".equals(server.staffLocation(1)));
        c.pause().stop().destroy();
        // Destroying the activity removes every location listener it registered.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void logoutClearsTheUserUntiesTheTokenAndShowsLogin() {
        MainActivity main = main(null).get();
        tab(main, 2);
        main.findViewById(R.id.new_more_logout).performClick();
        // Logout asks for confirmation in a popup window, and the sure button inside it confirms.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
        assertTrue(ShadowToast.showedToast(string(R.string.msg_success_logout)));
        for (Class<?> c : new Class<?>[] {LocalUserInfo.class, UserInfo.class, StaffInfo.class}) {
            assertNull(stored(c));
        }
        assertTrue(main.isFinishing());
        // Polled rather than asserted once, since the server answer only has to arrive after the
        // activity has already finished.
        waitFor(() -> call("staff.get", "{}").get("code").getAsInt() == 1);

        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the start after a login, a LoginActivity opened after logout stays open because
        // no user is stored.
        assertFalse(login(next).isFinishing());
    }

    private static void tab(MainActivity main, int i) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(i).performClick();
        // The always-true waitFor follows the click, as after other clicks in these tests.
        waitFor(() -> true);
    }

    private ActivityController<MainActivity> main(ConfigInfo config) {
        // Waits for the startup config before storing the test's own, so the startup write cannot
        // replace it afterwards.
        waitForConfigInfo();
        loginAs("13800000001");
        PreferenceUtils.setObject(app, config);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * An upgrade config with the given version and force flag, the fixed URL and a fixed message
     * that the dialog must show.
     */
    private static ConfigInfo config(String version, boolean force) {
        ConfigInfo config = new ConfigInfo();
        config.appVersion = version;
        config.appDownUrl = URL;
        config.upgradeInfo = "修复问题";
        config.forceUpgrade = force;
        return config;
    }

    private <T> T stored(Class<T> c) {
        // Returns null when nothing of that class is stored, which the login and logout checks
        // depend on.
        return PreferenceUtils.getObject(app, c);
    }

    /** ConfigInfo is the config answer's last write. */
    private void waitForConfigInfo() {
        waitFor(() -> stored(ConfigInfo.class) != null);
    }
}
