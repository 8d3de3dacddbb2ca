package androidx.activity;

/**
 * The app's own helper under the short name SettingsStandardsView and IndividualDayView use: a new
 * builder holding the given text.
 */
public final class b_2 {

    public static StringBuilder j(String text) {
        return new StringBuilder(text);
    }
}
