/*
 * Static helpers: bit tests for flag numbers that start at 1, fixed lookups from small integer
 * codes to parity, bit size, support and charset name, a linear mapping, StringBuilder append
 * shortcuts, and an alignment-name lookup. Where a lookup rejects its input, throw null raises a
 * NullPointerException; alignName instead returns the text "null".
 */
package app.listeners;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;

import com.apps.ips.classplanner2.SettingsBackup;

import util.FlagArrays;

public final class ValueHelper {

    /**
     * Flag n maps to bit n - 1. Example: hasFlag(3, 5) tests 1 << 2 = 4 against 5 = 0b101, which
     * is true. Java masks the shift count to its low 5 bits, so flag 33 tests bit 0 again.
     */
    public static boolean hasFlag(int flag, int value) {
        // zero is not a valid flag
        if (flag == 0) {
            throw null;
        }
        return (value & 1 << (flag - 1)) != 0;
    }

    /**
     * Same mapping as hasFlag: flag 1 gives 1 and flag 4 gives 8. Combining flags with | gives a
     * value that hasFlag can test.
     */
    public static int flagBit(int flag) {
        // zero is not a valid flag
        if (flag == 0) {
            throw null;
        }
        return 1 << (flag - 1);
    }

    public static int[] createFlags() {
        return FlagArrays.create(4);
    }

    /**
     * Odd codes give false and even codes give true for 1 to 5. These even codes are the
     * big-endian entries of charsetName.
     */
    public static boolean isEvenCode(int code) {
        switch (code) {
            case 1:
                return false;
            case 2:
                return true;
            case 3:
                return false;
            case 4:
                return true;
            case 5:
                return false;
            default:
                throw null;
        }
    }

    /**
     * Codes 1 to 5 give 8, 16, 16, 32 and 32, the code-unit bit widths of the charset that
     * charsetName returns for the same code.
     */
    public static int sizeForCode(int code) {
        switch (code) {
            case 1:
                return 8;
            case 2:
                return 16;
            case 3:
                return 16;
            case 4:
                return 32;
            case 5:
                return 32;
            default:
                throw null;
        }
    }

    /**
     * Codes 1 to 4 are true. Code 5 throws instead of returning false, even though the other
     * lookups accept it.
     */
    public static boolean isSupportedCode(int code) {
        switch (code) {
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            default:
                throw null;
        }
    }

    public static String charsetName(int code) {
        switch (code) {
            case 1:
                return "UTF-8";
            case 2:
                return "UTF-16BE";
            case 3:
                return "UTF-16LE";
            case 4:
                return "UTF-32BE";
            case 5:
                return "UTF-32LE";
            default:
                throw null;
        }
    }

    /**
     * Shifts value by start, scales it by ratio and adds offset. Example: value 15, start 10,
     * ratio 2 and offset 1 give 11.
     */
    public static float lerp(float value, float start, float ratio, float offset) {
        return (value - start) * ratio + offset;
    }

    /**
     * The colour is appended as a decimal int, followed by the label. The result is the context's
     * Resources, not the resources argument.
     */
    public static Resources appendColorResources(
            Resources resources,
            int input,
            StringBuilder builder,
            String label,
            Context context) {
        builder.append(resources.getColor(input));
        builder.append(label);
        return context.getResources();
    }

    /**
     * The File from getExternalFilesDir is appended as its path text, or as "null" when no
     * directory is returned.
     */
    public static String appendExternalDir(
            SettingsBackup settingsBackup,
            String type,
            StringBuilder builder,
            String directory) {
        builder.append(settingsBackup.getExternalFilesDir(type));
        builder.append(directory);
        return builder.toString();
    }

    /**
     * This and the other append helpers change the caller's builder. The returned string is the
     * builder's whole content, not only the appended parts.
     */
    public static String appendIntText(
            StringBuilder builder,
            int value,
            String text) {
        builder.append(value);
        builder.append(text);
        return builder.toString();
    }

    public static String appendTwoStrings(
            StringBuilder builder,
            String text,
            String suffix) {
        builder.append(text);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Html.toHtml turns the spans of text into HTML markup, which goes between hwColor and label.
     */
    public static String appendHtmlText(
            StringBuilder builder,
            String intro,
            String periodLabel,
            String hwColor,
            SpannableString text,
            String label) {
        builder.append(intro);
        builder.append(periodLabel);
        builder.append(hwColor);
        builder.append(Html.toHtml(text));
        builder.append(label);
        return builder.toString();
    }

    /**
     * Returns nothing; the caller reads the result from its own builder.
     */
    public static void appendThreeStrings(
            StringBuilder builder,
            String first,
            String second,
            String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
    }

    /**
     * Codes 1 to 8 map to fixed names. Any other value returns the four-letter string "null", not
     * a null reference.
     */
    public static String alignName(int alignment) {
        switch (alignment) {
            case 1:
                return "UNKNOWN";
            case 2:
                return "HORIZONTAL_DIMENSION";
            case 3:
                return "VERTICAL_DIMENSION";
            case 4:
                return "LEFT";
            case 5:
                return "RIGHT";
            case 6:
                return "TOP";
            case 7:
                return "BOTTOM";
            case 8:
                return "BASELINE";
            default:
                return "null";
        }
    }
}
