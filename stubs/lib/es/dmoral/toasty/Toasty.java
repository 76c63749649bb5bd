/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: only the members the app calls.
 * Each call builds a plain Toast that shows its text; the type is written before the text.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    /**
     * Every kind gives a plain Toast with the type word before the text, and withIcon has no
     * effect; Toasty itself colours the toast by type and can add an icon.
     */
    private static Toast make(Context context, String type, CharSequence message, int duration) {
        return Toast.makeText(context, type + ": " + message, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, LENGTH_SHORT, true);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, "Error", message, duration);
    }

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, LENGTH_SHORT, true);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return success(context, message, duration, true);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, "Sukses", message, duration);
    }

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, LENGTH_SHORT, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return warning(context, message, duration, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, "Peringatan", message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return info(context, message, duration, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, "Info", message, duration);
    }
}
