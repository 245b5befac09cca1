/*
 * Starts the app the way the launcher does: it resolves the package's launch intent, logs in on
 * that activity and follows the started intent to MainActivity. It then checks that the main
 * screen has three tabs, each with its label and icon.
 */
package com.raltalor.maintenance.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.raltalor.maintenance.business.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class AppStartTest extends ServerTestCase {

    @Test
    public void launcherLogsInToMainWithItsThreeTabs() throws Exception {
        // The test runs with the manifest's application class, not a plain Application.
        assertEquals(O2OApplication.class, RuntimeEnvironment.getApplication().getClass());
        waitForConfig();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is read from the manifest's launch intent instead of being named, so
        // the test follows whatever activity is declared as the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity login = Robolectric.buildActivity(launcher, launch).setup().get();

        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login request finishes asynchronously, so the test polls until the login screen
        // finishes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });

        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Tab order is order, schedule, more; the labels and icons are paired by index.
        String[] labels = {"订单", "日程", "更多"};
        int[] icons = {R.drawable.tab_order_selector, R.drawable.tab_schedule_selector, R.drawable.tab_more_selector};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textview)).getText().toString());
            // Icons are compared by the resource id each background drawable was inflated from.
            assertEquals(icons[i], shadowOf(tabs.getChildTabViewAt(i).findViewById(R.id.imageview).getBackground()).getCreatedFromResId());
        }
    }
}
