/*
 * Stores and reads branding values, as strings and one int, in the private "settings" preferences.
 * URL and list getters fall back to "none". The text-and-icon getters return null when nothing is
 * stored or the text is not valid JSON. Setters write with apply, so later reads in the same
 * process see the value at once.
 */
package co.obrovo;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's branding from the popup reply, kept in the "settings" preferences like the settings of GueUtils.
 */
public class BrandUtls {

    /**
     * DialogTopup also writes its top-up keys to this file, so new keys must not reuse those
     * names.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns 0 when it was never set.
     */
    public static int getTipeTampilanUtama(Context context) {
        return prefs(context).getInt("tipe_tampilan_utama", 0);
    }

    public static void setTipeTampilanUtama(Context context, int tipe) {
        prefs(context).edit().putInt("tipe_tampilan_utama", tipe).apply();
    }

    public static String getHeaderUrl(Context context) {
        return prefs(context).getString("brand_header", "none");
    }

    public static void setHeaderUrl(Context context, String url) {
        putString(context, "brand_header", url);
    }

    public static String getAkunUrl(Context context) {
        return prefs(context).getString("brand_akun", "none");
    }

    public static void setAkunUrl(Context context, String url) {
        putString(context, "brand_akun", url);
    }

    public static String getListAkun(Context context) {
        return prefs(context).getString("brand_list_akun", "none");
    }

    public static void setListAkun(Context context, String list) {
        putString(context, "brand_list_akun", list);
    }

    /**
     * Parses the stored text again on every call, and the keyed overload below does the same.
     */
    public static JSONObject getTeksnIcon(Context context) {
        try {
            String teks = prefs(context).getString("brand_teks_icon", null);
            return teks == null ? null : new JSONObject(teks);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when nothing is stored, when the stored text fails to parse, or when the key is
     * missing.
     */
    public static String getTeksnIcon(Context context, String key) {
        JSONObject teks = getTeksnIcon(context);
        return teks != null && teks.has(key) ? teks.optString(key) : null;
    }

    public static void setTeksnIcon(Context context, JSONObject teks) {
        putString(context, "brand_teks_icon", teks.toString());
    }

    /**
     * The "none" default is not JSON, so an unset value ends in the catch and returns null, as
     * does a missing or non-object key.
     */
    public static JSONObject getUlasan(Context context, String key) {
        try {
            return new JSONObject(prefs(context).getString("brand_ulasan", "none")).optJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Takes raw text, unlike setTeksnIcon, so getUlasan can read something back only if this is a
     * JSON object string.
     */
    public static void setUlasan(Context context, String ulasan) {
        putString(context, "brand_ulasan", ulasan);
    }
}
