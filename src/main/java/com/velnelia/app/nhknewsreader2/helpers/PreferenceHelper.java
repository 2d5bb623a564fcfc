/*
 * Reads and writes app settings in the default shared preferences, using its own keys or those
 * defined on MyPreferenceFragment. Getters that take a Context return their default when it is
 * null. getShowFurigana, getDictionaryLanguage and setLongPreference use the application context
 * from MyApp instead. The boolean, int and string setters commit synchronously, while the long
 * setter uses apply.
 */
package com.velnelia.app.nhknewsreader2.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.main.MyPreferenceFragment;

/**
 * Get user preference.
 */
public class PreferenceHelper {
    /**
     * These strings are the stored key names, so renaming one loses any value saved under the old
     * name.
     */
    private static String PREF_ITEM_PER_PAGE = "PREF_ITEM_PER_PAGE";
    /**
     * Public so other code can use the same read-count key.
     */
    public static String READ_NEWS_COUNT = "READER2_READ_NEWS_COUNT";
    private static String REFRESH_DATETIME = "REFRESH_DATETIME";

    /**
     * Get last refresh data time
     *
     * @return last refresh data time
     */
    public static Long getRefreshDatetime(Context context) {
        // Returns 0 when no refresh time has been stored yet.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(
                REFRESH_DATETIME, 0L);
    }

    /**
     * Set last refresh data time
     */
    public static void setRefreshDatetime(Long refreshDatetime) {
        // Goes through apply, so the new value is visible to readers at once but is written to
        // disk in the background.
        PreferenceHelper.setLongPreference(REFRESH_DATETIME, refreshDatetime);
    }

    public static int getWebViewFontSize(Context context) {
        // 16 is returned both when context is null and when no font size was ever saved.
        int fontSize = 16;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            fontSize = prefs.getInt(
                    MyPreferenceFragment.PREF_FONT_SIZE, 16);
        }
        return fontSize;
    }

    public static boolean getShowFurigana() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        return prefs.getBoolean(
                MyPreferenceFragment.PREF_SHOW_FURIGANA, false);
    }

    public static int getItemPerPage(Context context) {
        // The default of 200 applies when context is null or nothing has been saved.
        int itemPerPage = 200;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            itemPerPage = prefs.getInt(
                    PREF_ITEM_PER_PAGE, 200);
        }
        return itemPerPage;
    }

    public static boolean getChangedDisplaySetting(Context context) {
        boolean isChange = false;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            isChange = prefs.getBoolean(
                    MyPreferenceFragment.PREF_IS_CHANGE_DISPLAY_SETTING, false);
        }
        return isChange;
    }

    public static String getDictionaryLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        // The value is stored as a string, so the default is the string "0", not a number.
        return prefs.getString(MyPreferenceFragment.PREF_DICTIONARY_LANGUAGE, "0");
    }

    public static void setBooleanPreference(Context context, String preferenceKey, boolean value) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(preferenceKey, value);
            // commit writes on the calling thread, and its success result is ignored.
            edit.commit();
        }
    }

    public static void setIntegerPreference(Context context, String preferenceKey, int value) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(preferenceKey, value);
            edit.commit();
        }
    }

    public static void setLongPreference(String preferenceKey, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(preferenceKey, value);
        edit.apply();
    }

    public static void setStringPreference(Context context, String preferenceKey, String value) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(preferenceKey, value);
            edit.commit();
        }
    }

    /**
     * Returns 0 for a null context or a count that was never saved.
     */
    public static Integer getReadNewsCount(Context context) {
        Integer count = 0;
        if (context == null) {
            return count;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        count = prefs.getInt(READ_NEWS_COUNT, 0);
        return count;
    }

    public static void setReadNewsCount(Context context, Integer count) {
        // Goes through setIntegerPreference, so nothing is written when context is null.
        setIntegerPreference(context, READ_NEWS_COUNT, count);
    }

    public static void setChangedDisplaySetting(Context context, boolean isChanged) {
        // Uses the same key as getChangedDisplaySetting, which reads the flag back with false as
        // its default.
        setBooleanPreference(
                context,
                MyPreferenceFragment.PREF_IS_CHANGE_DISPLAY_SETTING,
                isChanged);
    }

}
