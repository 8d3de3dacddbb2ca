package com.dropbox.core.v2.account;

import android.content.SharedPreferences;

/**
 * The app's own preference and string helpers under the short name its callers use
 * (ClassCalendarWidget, DataEntry, IndividualDayView, SettingsStandardsView, ViewClassSchedule).
 */
public final class a_2 {

    /** The string stored under prefix + index, or def. */
    public static String l(String prefix, int index, SharedPreferences prefs, String def) {
        return prefs.getString(prefix + index, def);
    }

    /** The string stored under prefix + index, or def, split on separator. */
    public static String[] u(String prefix, int index, SharedPreferences prefs, String def, String separator) {
        return l(prefix, index, prefs, def).split(separator);
    }

    /** The string stored under the builder's text followed by index, or def. */
    public static String p(StringBuilder prefix, int index, SharedPreferences prefs, String def) {
        return prefs.getString(prefix.append(index).toString(), def);
    }

    public static String n(String first, String second) {
        return first + second;
    }
}
