package com.raltalor.maintenance.business;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the stand-in server, then the app as the manifest joins it (its Application, made by
 * Robolectric, then its launcher activity), printing the texts of the first screen.
 * Run with the README's start command.
 */
public class StartApp extends ServerTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Waits first, so the launcher starts with the config and the token already stored.
        waitForConfig();
        // The launcher comes from the manifest. A package without a launcher activity gives null
        // here, and the next line then fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launcher: " + launcher.getName() + "\n--- first screen ---");
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}
