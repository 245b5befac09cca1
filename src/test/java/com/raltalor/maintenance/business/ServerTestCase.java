package com.raltalor.maintenance.business;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.maintenance.business.model.LocalUserInfo;
import com.raltalor.maintenance.business.model.StaffInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zongyou.library.util.storage.PreferenceUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.ApiServer;

/**
 * Runs the app in Robolectric against the stand-in API server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
        System.setProperty("api.server", "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("api.server");
    }

    /** Idles the main looper (where Volley delivers) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the toast with this text. */
    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Waits for the config that the Application asks for at start, and the token stored after it. */
    public static void waitForConfig() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "config", false)
                        && !PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "token", "").isEmpty();
            }
        });
    }

    /** Logs in on the server as that staff, storing what the login screen stores. */
    public static StaffInfo loginAs(String mobile) {
        waitForConfig();
        String token = PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "token", "");
        JsonObject answer = server.call("user.login", token,
                "{\"mobile\":\"" + mobile + "\",\"password\":\"123456\"}");
        StaffInfo staff = new Gson().fromJson(answer.get("data"), StaffInfo.class);
        LocalUserInfo user = new LocalUserInfo();
        user.staff = staff;
        PreferenceUtils.setObject(RuntimeEnvironment.getApplication(), staff);
        PreferenceUtils.setObject(RuntimeEnvironment.getApplication(), user);
        return staff;
    }

    /** Calls the server as the logged-in staff. */
    public static JsonObject call(String method, String body) {
        return server.call(method, PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "token", ""), body);
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts a user reads on the screen, in order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
