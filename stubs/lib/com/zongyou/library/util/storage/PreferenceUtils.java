// Stand-in for the zongyou library's PreferenceUtils: values in the package's preferences file,
// objects as Gson JSON in a preferences file named after their class.
package com.zongyou.library.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PreferenceUtils {

    private static final String OBJECT_KEY = "value";
    private static final Gson GSON = new Gson();

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getValue(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static String getValue(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static int getValue(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void setValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void setValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void setValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /** Returns the stored object of this class, or null when none is stored. */
    public static <T> T getObject(Context context, Class<T> clazz) {
        String json = context.getSharedPreferences(clazz.getName(), Context.MODE_PRIVATE)
                .getString(OBJECT_KEY, null);
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    public static void setObject(Context context, Object object) {
        if (object == null) {
            return;
        }
        context.getSharedPreferences(object.getClass().getName(), Context.MODE_PRIVATE)
                .edit().putString(OBJECT_KEY, GSON.toJson(object)).commit();
    }

    public static void clearSettings(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
