/*
 * Reads and writes single values in the private "oblavex_data" SharedPreferences file. The type of
 * the value, or of the default, picks the typed putter or getter. Writes are finished through
 * ApplyCompat, which prefers apply and falls back to commit.
 */
package com.oblavex.smartdevice.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferencesHelper {
    /**
     * Writes to the private "oblavex_data" file. Types other than the five listed are stored via
     * toString(), and a null value throws NullPointerException.
     */
    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("oblavex_data", Context.MODE_PRIVATE).edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        ApplyCompat.applyEditor(editor);
    }

    /**
     * A null default, or one of a type not listed, returns null without reading. If a key holds a
     * different type than the default's, SharedPreferences throws ClassCastException.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("oblavex_data", Context.MODE_PRIVATE);

        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }

    /**
     * Looks up Editor.apply once, when the class is first used, through reflection. A lookup that
     * finds nothing leaves the method null.
     */
    private static class ApplyCompat {
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * Invokes the asynchronous apply when it was found. If it is missing, or the call throws
         * one of the caught exceptions, it falls through to the synchronous commit, so the edit is
         * still written.
         */
        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
