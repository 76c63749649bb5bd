/*
 * Static helpers shared by the app's screens, most of which read or write one entry of the private
 * "settings" SharedPreferences file; a few use a separate "popup" file. Reads return fixed
 * defaults such as "none", "0", "free" or false when nothing is stored. Other helpers format
 * prices and dates for display, read a status field from server JSON replies, and compute tiered
 * wholesale prices and shipping totals. Others open screens from notification payloads or login
 * prompts. A single progress dialog is kept in a static field so one screen can show it and
 * another can remove it, and a single Picasso target is kept while a downloaded image is written
 * to Downloads. Every write uses apply(), so the new value is readable at once from memory while
 * the disk write finishes in the background.
 */
package co.obrovo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import co.obrovo.AKUN.InformasiUser;
import co.obrovo.NOTIFIKASI.NotifikasiActivity;
import co.obrovo.RIWAYAT_TRANSAKSI.DetailPesanan;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GueUtils {

    /**
     * The one dialog shared by every caller; it outlives the screen that opened it, so
     * removeSimpleProgressDialog must be called by whichever code finishes the work.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Shows the shared dialog only when none is showing, so repeated calls during one load add no
     * extra dialogs. Any exception is swallowed and the call then does nothing, for example the
     * window error raised when the context's activity has already finished.
     */
    public static void showSimpleProgressDialog(Context context, String title,
                                                String msg, boolean isCancelable) {
        try {
            // A dialog no longer showing may belong to a screen that is gone: a new one is made
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {

                mProgressDialog = ProgressDialog.show(context, title, msg);
                // The cancelable setting applies only to a newly created dialog; a call that finds
                // one already showing leaves that dialog's setting unchanged.
                mProgressDialog.setCancelable(isCancelable);
            }




            if (!mProgressDialog.isShowing()) {

                mProgressDialog.show();
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    public void onCancel(DialogInterface dia) {
                        // can cancel
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    /**
     * Default wording, and the dialog cannot be closed by the back key or an outside touch.
     */
    public static void showSimpleProgressDialog(Context context) {
        showSimpleProgressDialog(context,"Tunggu sebentar","Loading...",false);
    }

    /**
     * Dismisses the shared dialog and drops the reference; a dialog that exists but is not showing
     * keeps its reference, which the next show call replaces anyway.
     */
    public static void removeSimpleProgressDialog() {
        try {
            if (mProgressDialog != null ) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a rupiah label from any text holding a whole amount; null, the literal text "null"
     * and an empty string are all treated as 0 and give "Rp0".
     */
    public static String getAngkaHarga(String angkaMentah) {
        if (angkaMentah == null || angkaMentah.equals("null") || angkaMentah.equals("")) {
            angkaMentah = "0";
        }
        // Every non-digit is dropped, so separators and decimals merge: "Rp 15,000" becomes
        // "15000", and "12.50" becomes "1250".
        String harga = angkaMentah.replaceAll("[^0-9]", "");
        // The remaining digits must exist and fit in an int (at most 2147483647); otherwise
        // parseInt throws NumberFormatException to the caller.
        int value = Integer.parseInt(harga);
        // German grouping puts a dot between thousands, so 15000 is shown as "Rp15.000" with no
        // space after the prefix.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
        return "Rp" + nf.format(value);
    }

    /**
     * Returns the stored user id, or "none" when no one is logged in.
     */
    public static String id_user(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String id = sharedpreferences.getString("<Xy3ggAI7g8uiHrK", "none");
        // Only an all-digit value counts as a logged-in id: "123" is returned as is, while "12a"
        // or an empty string become "none", the same marker logout writes.
        if (id.equals("") || !id.matches("[0-9]+")) {
            id = "none";
        }
        return id;
    }

    public static void setLatitude(Context context, double latitude) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        // SharedPreferences has no double type, so the coordinate's 64 bits are stored as a long;
        // putFloat would round it to float precision.
        et.putLong("latitude", Double.doubleToRawLongBits(latitude));
        et.apply();
    }

    public static void setLongitude(Context context, double longitude) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putLong("longitude", Double.doubleToRawLongBits(longitude));
        et.apply();
    }

    /**
     * Reverses the bit storage done by setLatitude and setLongitude.
     */
    public static LatLng getLatLng(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Each axis falls back on its own fixed default when never set, so a stored latitude can
        // end up paired with the default longitude.
        final double latitude = Double.longBitsToDouble(sp.getLong("latitude", Double.doubleToRawLongBits(-6.21462)));
        final double longitude = Double.longBitsToDouble(sp.getLong("longitude", Double.doubleToRawLongBits(106.84513)));


        LatLng latLng = new LatLng(latitude, longitude);
        return latLng;
    }

    public static void setGpsStatus(Context context, Boolean status) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("gps_member", status);
        et.apply();
    }

    /**
     * GPS use counts as on until setGpsStatus stores false.
     */
    public static Boolean getGpsStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return sp.getBoolean("gps_member", true);
    }

    /**
     * Raw value under a fixed key, "none" when absent or after logout; unlike id_user it is not
     * checked for form.
     */
    public static String token(Context context){
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("95FL>jRSp4u", "none");
    }

    /**
     * Read the same way as token, from its own key, with "none" as the default.
     */
    public static String foto(Context context){
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("uylfb67t8gvuig76b7", "none");
    }

    public static String nama(Context context){
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("c8742hrc4ifbcy4i3", "none");
    }

    public static void logout(Context context){
        SharedPreferences.Editor et = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        // The five account keys are overwritten with "none" rather than removed, so id_user,
        // token, foto, nama and getEmail return the same "none" they give on a fresh install.
        // Other entries such as status_akun, saldo or the caches are left as they are.
        et.putString("<Xy3ggAI7g8uiHrK","none");
        et.putString("95FL>jRSp4u","none");
        et.putString("uylfb67t8gvuig76b7","none");
        et.putString("c8742hrc4ifbcy4i3","none");
        et.putString("h8xofn32foci48","none");
        et.apply();
        // Detaches this device from the user in OneSignal and turns off its push subscription.
        OneSignal.removeExternalUserId();
        OneSignal.setSubscription(false);

        // initializeApp returns null when no Firebase options can be found in the app's resources,
        // and both sign-outs below are then skipped.
        FirebaseApp appFcb = FirebaseApp.initializeApp(context);
        if (appFcb != null) {
            FirebaseAuth.getInstance(appFcb).signOut();
            // Clears the Google account held by the sign-in client as well as the Firebase
            // session.
            GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();

        }

    }

    /**
     * Expects a reply shaped like {"data":[{"status":"ok"}]} and looks only at the first element.
     * A reply that is not a JSON object, lacks a "data" array, or has an empty array throws
     * JSONException and yields false. A missing status reads as "" through optString, which also
     * gives false.
     */
    public static boolean cek_status(Activity act,String respon) {

        try {
            JSONObject rootObject = new JSONObject(respon);
            JSONArray dataArray = rootObject.getJSONArray("data");//berdasarkan parent node response JSON yang akan di parsing

            JSONObject object = dataArray.getJSONObject(0);
            String status = object.optString("status");
            if (status.equals("ok")) {
                return true;

            }

        } catch (JSONException e) {
            return false;
        }
        return false;

    }



    /**
     * True only when all four Firebase resource strings are non-empty and differ from their fixed
     * sentinel values. A missing resource throws Resources.NotFoundException, which is caught and
     * read as false.
     */
    public static Boolean checkFirebaseValid(Context context) {
        try {

            if (!TextUtils.isEmpty(context.getString(R.string.default_web_client_id)) && !context.getString(R.string.default_web_client_id).equals("xxxwebclient")) {
                if (!TextUtils.isEmpty(context.getString(R.string.google_api_key)) && !context.getString(R.string.google_api_key).equals("xxxapikey")) {
                    if (!TextUtils.isEmpty(context.getString(R.string.google_app_id)) && !context.getString(R.string.google_app_id).equals("xxxappid")) {
                        if (!TextUtils.isEmpty(context.getString(R.string.project_id)) && !context.getString(R.string.project_id).equals("xxxprojectid")) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            return false;
        }
        return false;

    }

    /**
     * Same parsing as cek_status, but true only when the first element's status is exactly
     * "duplikat"; an "ok" reply gives false here.
     */
    public static boolean cek_duplikat(Activity act,String respon) {

        try {
            JSONObject rootObject = new JSONObject(respon);
            JSONArray dataArray = rootObject.getJSONArray("data");//berdasarkan parent node response JSON yang akan di parsing

            JSONObject object = dataArray.getJSONObject(0);
            String status = object.optString("status");
            if (status.equals("duplikat")) {
                return true;

            }

        } catch (JSONException e) {
            return false;
        }
        return false;

    }

    /**
     * Reads the address that logout resets to "none".
     */
    public static String getEmail(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String email = sharedpreferences.getString("h8xofn32foci48", "none");

        return email;
    }

    public static void setModerasi(Context context, Boolean isModer) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("moderasi", isModer);
        et.apply();
    }

    public static void setWajibLogin(Context context, Boolean login) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("login", login);
        et.apply();
    }

    /**
     * Moderation, required login and the other boolean getters below default to false until their
     * setter runs.
     */
    public static Boolean getModerasi(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean lock = sp.getBoolean("moderasi", false);
        return lock;
    }

    public static Boolean getWajibLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean lock = sp.getBoolean("login", false);
        return lock;
    }

    public static void setModerasiLihat(Context context, Boolean readable) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("moderasi_lihat", readable);
        et.apply();
    }

    public static Boolean getModerasiLihat(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean lock = sp.getBoolean("moderasi_lihat", false);
        return lock;
    }

    /**
     * True only when the stored Google-login flag is set and both resource strings differ from
     * "none".
     */
    public static Boolean getLoginGoogle(Context context) {

        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean google = sp.getBoolean("login_google", false);
        if (google) {
            // Nothing is caught here, so a missing resource string throws
            // Resources.NotFoundException to the caller.
            if (!context.getString(R.string.default_web_client_id).equals("none") && !context.getString(R.string.google_app_id).equals("none")) {
                return true;
            }
        }
        return false;
    }

    public static void setLoginGoogle(Context context, Boolean login) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("login_google", login);
        et.apply();
    }

    public static Boolean getVerifHp(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean lock = sp.getBoolean("verif_hp", false);
        return lock;
    }

    public static void setVerifHp(Context context, Boolean verif) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("verif_hp", verif);
        et.apply();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and builds an update label
     * from the day, the English month name, the year and the time. Any failure, including null or
     * text in another format, returns an empty string.
     */
    public static String getDateFromString(String dateInString){
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(dateInString);

            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Only the minute is padded to two digits, so nine past five reads "9:05" and the
            // "WIB" suffix follows with no space.
            return "Diupdate pada "+c.get(Calendar.DAY_OF_MONTH) +" "+ c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) +" "+c.get(Calendar.YEAR) +", jam "+c.get(Calendar.HOUR_OF_DAY)+":"+String.format(Locale.US, "%02d", c.get(Calendar.MINUTE))+"WIB";


        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Stored as raw text; getPengaturanLanjutanBool parses it as a JSON object when it needs a
     * single flag.
     */
    public static void setPengaturanLanjutan(Context context, String val) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("pengaturan_lanjutan",val);
        et.apply();
    }

    public static String getPengaturanLanjutan(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String val = sharedpreferences.getString("pengaturan_lanjutan", "none");
        return val;
    }

    public static void setTipePremium(Context context, String tipe_premium) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("tipe_premium",tipe_premium);
        et.apply();
    }

    /**
     * Defaults to "free" when no tier is stored.
     */
    public static String getTipePremium(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String tipe_premium = sharedpreferences.getString("tipe_premium", "free");
        return tipe_premium;
    }

    public static void setEmailVerifikasi(Context context, Boolean verifkasi) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("verif_email_member", verifkasi);
        et.apply();
    }

    /**
     * Reads the email verification flag, false until setEmailVerifikasi stores true.
     */
    public static Boolean getEmailVerifikasi(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean nomer_hp = sp.getBoolean("verif_email_member", false);
        return nomer_hp;
    }

    public static void setNomorHp(Context context, String nomer_hp) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("hp", nomer_hp);
        et.apply();
    }

    public static String getNomorHp(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String nomer_hp = sharedpreferences.getString("hp", "none");
        return nomer_hp;
    }

    public static void setShowEmpty(Context context, Boolean status) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("show_empty", status);
        et.apply();
    }

    public static Boolean getShowEmpty(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean status = sp.getBoolean("show_empty", false);
        return status;
    }

    /**
     * The code is an int and reads back as 0 when never set.
     */
    public static void setTopUpKodeUnik(Context context, int kode) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putInt("kode_unik_topup", kode);
        et.apply();
    }

    public static int getTopUpKodeUnik(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int status = sp.getInt("kode_unik_topup", 0);
        return status;
    }

    /**
     * Private, so other classes reach this flag only through onStatusAkunCheck; an unset flag
     * reads as an inactive account.
     */
    private static Boolean getStatusAkun(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean status = sp.getBoolean("status_akun", false);
        return status;
    }

    public static void setStatusAkun(Context context, Boolean status) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("status_akun", status);
        et.apply();
    }

    /**
     * Shares the "pencarian_data" key with getStatusPremium, which reads it back with false as the
     * default.
     */
    public static void setStatusPremium(Context context, Boolean status) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("pencarian_data", status);
        et.apply();
    }

    /**
     * Looks up one boolean in the stored advanced-settings JSON, returning false whenever the
     * value cannot be read.
     */
    public static Boolean getPengaturanLanjutanBool(Activity act, String key) {
        boolean bool = false;
        try {
            String settings = getPengaturanLanjutan(act);
            // Parsing is attempted only for text that begins with "{" and is not one of the
            // "none", "null" or empty markers; an error while parsing is caught and also gives
            // false.
            if (!settings.equals("none") && !settings.equals("null") && !settings.equals("") && settings.startsWith("{") ) {
                JSONObject rootObject = new JSONObject(settings);
                if (rootObject.has(key)) {
                    // optBoolean returns false for a value that is not a boolean; org.json also
                    // accepts the strings "true" and "false" in any case.
                    bool = rootObject.optBoolean(key);
                }
            }
        } catch (Exception e) {
        }
        return bool;
    }

    /**
     * Defaults to 0 and is written together with three other integers by setAllInteger.
     */
    public static int getWebsite(Context context){
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("website", 0);
    }

    /**
     * True only for the exact value 1, so an unset entry (0) hides the location.
     */
    public static Boolean getShowLokasi(Context context){

        if(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("show_lokasi", 0)==1){return true;}else{return false;}
    }

    /**
     * Rounds a count up to whole thousands, with a floor of 1: 1000 or less gives 1, 1001 gives 2,
     * 2500 gives 3, and zero or negatives also give 1.
     */
    public static Integer convertDouble(int convert){
        if (convert<=1000){
            return 1;
        }else {
            // Dividing by 1000.0 keeps the fraction for ceil; integer division would round 1001
            // down to 1.
            return (int) Math.ceil(convert / 1000.0);
        }

    }

    /**
     * Opposite default to getShowLokasi: products are shown unless the stored value is exactly 2,
     * so an unset entry (0) shows them.
     */
    public static Boolean getShowProduk(Context context){

        if(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("show_produk", 0)==2){return false;}else{return true;}
    }

    public static Boolean getStatusPremium(Context context){
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("pencarian_data", false);
    }

    /**
     * All four values go into one editor and one apply, so readers never see only part of this
     * update.
     */
    public static void setAllInteger(Context context, int showproduk, int website, int showlokasi, int dropship){
        SharedPreferences.Editor et = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        et.putInt("dropship", dropship);
        et.putInt("show_produk", showproduk);
        et.putInt("show_lokasi",showlokasi);
        et.putInt("website", website);
        et.apply();
    }

    /**
     * Defaults to 0 when setAllInteger has never run.
     */
    public static int getDropship(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int status = sp.getInt("dropship", 0);
        return status;
    }

    public static void setLibur(Context context, Boolean status) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("libur", status);
        et.apply();
    }

    public static Boolean getLibur(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean status = sp.getBoolean("libur", false);
        return status;
    }

    /**
     * The cache getters return "none" when nothing is stored, which callers can test before
     * parsing.
     */
    public static String getTampilanCache(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String list = sharedpreferences.getString("tampilan_cache", "none");
        return list;
    }

    public static void setTampilanCache(Context context, String cache){
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("tampilan_cache", cache);
        et.apply();
    }

    public static String getJelajahCache(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String list = sharedpreferences.getString("jelajah_cache", "none");
        return list;
    }

    public static void setJelajahCache(Context context, String cache){
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("jelajah_cache", cache);
        et.apply();
    }

    /**
     * Popup entries live in their own "popup" file, so logout and the "settings" keys never touch
     * them.
     */
    public static String getPopUpCache(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("popup", Context.MODE_PRIVATE);
        String list = sharedpreferences.getString("POPUP_cache", "none");
        return list;
    }

    public static void setPopUpCache(Context context, String cache){
        SharedPreferences sp = context.getSharedPreferences("popup", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("POPUP_cache", cache);
        et.apply();
    }

    public static String getVersiTampilan(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String list = sharedpreferences.getString("versi_tampilan", "none");
        return list;
    }

    public static void setVersiTampilan(Context context, String versi){
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("versi_tampilan", versi);
        et.apply();
    }

    public static String getVersiPopup(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("popup", Context.MODE_PRIVATE);
        String list = sharedpreferences.getString("versi_popup", "none");
        return list;
    }

    public static void setVersiPopup(Context context, String versi){
        SharedPreferences sp = context.getSharedPreferences("popup", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("versi_popup", versi);
        et.apply();
    }

    /**
     * Returns false at once while the dialog is still on screen, so a caller should stop its
     * action on false; a later tap starts the login, sign-up or contact screen. A logged-out user
     * (id_user gives "none") gets the sign-in prompt, and only a logged-in user is checked for an
     * active account. True means logged in and active, with nothing shown.
     */
    public static Boolean onStatusAkunCheck(Activity act) {
        if (id_user(act).equals("none")) {
            new AlertDialog.Builder(act)
                    .setMessage("Silahkan login atau daftar terlebih dulu")
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent toProfil = new Intent(act, LoginActivity.class);
                            act.startActivity(toProfil);
                        }
                    })
                    .setNeutralButton("Batal", null)
                    .setNegativeButton("Daftar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent toProfil = new Intent(act, DaftarActivity.class);
                            act.startActivity(toProfil);
                        }
                    }) .setIcon(R.drawable.ic_info_black_24dp)
                    .show();
            return false;
        }else if(!getStatusAkun(act)){
            new AlertDialog.Builder(act)
                    .setMessage("Saat ini akun anda belum aktif, silahkan kontak admin untuk mengaktifkan akun")
                    .setPositiveButton("Kontak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent toProfil = new Intent(act, KontakActivity.class);
                            act.startActivity(toProfil);
                        }
                    })
                    .setNegativeButton("Tutup", null) .setCancelable(false).setIcon(R.drawable.ic_info_black_24dp)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Maps the literal text "null" and an empty string to "0" and passes anything else through
     * unchanged; a Java null throws NullPointerException.
     */
    public static String getJumlah(String jumlah) {
        if (jumlah.equals("null")) {
            return "0";
        } else if (jumlah.equals("")) {
            return "0";
        } else {
            return jumlah;
        }
    }

    /**
     * Maps a notification's type to a screen, passing where as the id extra that screen reads. An
     * unknown type opens nothing, and a null type throws NullPointerException from the string
     * switch. judul and isi are read only by the "text" type.
     */
    public static void openNotification(Activity a, String what, String where,String judul,String isi) {
        Intent intent = null;

        switch (what) {
            case "barang":
                intent = new Intent(a, Detail_Barang.class);
                intent.putExtra("id_barang", where);

                break;
            case "kategori":
                intent = new Intent(a, KategoriActivity.class);
                intent.putExtra("id_kategori", where);
                break;
            case "url":
                // Differs from "kostum" only by the boolean url extra set to true.
                intent = new Intent(a, KostumPage.class);
                intent.putExtra("id_page", where);
                intent.putExtra("url", true);
                break;
            case "kostum":
                intent = new Intent(a, KostumPage.class);
                intent.putExtra("id_page", where);
                break;
            case "transaksi":
                intent = new Intent(a, DetailPesanan.class);
                intent.putExtra("nomor_pembayaran", where);
                break;
            case "kontak":
                intent = new Intent(a, KontakActivity.class);
                break;
                // Starts its own intent and leaves intent null, so the check after the switch does
                // not launch a second screen; as the last case it has nothing to fall into.
                case "text":
                Intent intents = new Intent(a, NotifikasiActivity.class);
                intents.putExtra("judul", judul);
                intents.putExtra("isi", isi);
                intents.putExtra("tujuan", where);
                a.startActivity(intents);

        }
        if (intent != null) {
            a.startActivity(intent);
        }
    }

    /**
     * Builds a digit string from each of twelve Build field lengths, then the SDK level.
     */
    public static String getUniqueIdentifier() {
        String devIDShort = "";
        try {
            // Because % binds tighter than + and the left operand is a String, each length's last
            // digit is appended, not summed: lengths 7 and 12 give "72", and SDK 30 then appends
            // "30". Any exception, such as a null Build field, switches to the fixed fallback
            // string.
            devIDShort += "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10 + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            devIDShort = "fag4h653mgi53nfi3y34aw3";
        }

        return devIDShort;
    }

    /**
     * True only for the exact string "utama"; a null argument throws NullPointerException.
     */
    public static Boolean cekVarianUtama(String varian_utama){
        if(!varian_utama.equals("utama")){
            return false;
        }
        return true;
    }

    // Picasso keeps its targets weakly: the download in progress is held here until it is saved
    private static Target targetUnduh;

    /**
     * Saves the image at url into Downloads once storage permission is granted.
     */
    public static void cekPermission(Activity act, String url) {
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // When either permission is missing this only requests both with request code 1 and
        // downloads nothing; the caller must call again once the grant arrives.
        if (!InformasiUser.hasPermissions(act, PERMISSIONS_STORAGE)) {
            ActivityCompat.requestPermissions(act, PERMISSIONS_STORAGE, 1);
        } else {
            // The target is stored in targetUnduh as it is created, under a random number plus
            // ".jpg" as its file name.
            Picasso.with(act).load(url).into(targetUnduh = getTarget(randomNumber() + ".jpg", act));
        }
    }

    /**
     * Returns 0 to 89999; two downloads can draw the same number, and the later one then replaces
     * the earlier file, since FileOutputStream truncates an existing file.
     */
    public static  String randomNumber() {
        Random r = new Random();
        return String.valueOf(r.nextInt(90000));
    }

    /**
     * True on the first call of each calendar day (default locale and time zone), recording that
     * day so later calls the same day return false. The first call ever also returns true, since
     * "none" never matches a formatted date.
     */
    public static Boolean checkPoint(Activity act){
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = Calendar.getInstance().getTime();
        SharedPreferences sharedpreferences = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor et = sharedpreferences.edit();
        String formattedDate = df.format(date);
        if (formattedDate.equals(sharedpreferences.getString("tanggal_checkpoint", "none"))) {
            return false;
        } else {
            et.putString("tanggal_checkpoint",formattedDate);
            et.apply();
            return true;
        }

    }

    /**
     * The url parameter is used only as the file name inside the public Downloads folder; the
     * image address itself is passed to Picasso by the caller.
     */
    public static Target getTarget(final String url, final Activity activity) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Picasso delivers onBitmapLoaded on the main thread, so compressing and writing
                // run on a new thread; toasts and the broadcast are posted back with
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + url;
                        final File file = new File(path);
                        try {
                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            // The file is JPEG at the highest quality setting, whatever format the
                            // source image had.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            ostream.flush();
                            ostream.close();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Uri u = Uri.fromFile(file);

                                    // The media scanner broadcast makes gallery apps list the new
                                    // file without waiting for a full rescan.
                                    Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, u);

                                    activity.sendBroadcast(i);
                                    Toasty.success(activity, "Gambar berhasil disimpan ke folder Downloads", Toast.LENGTH_LONG).show();

                                }
                            });



                        } catch (final Exception e) {
                            // Any failure, such as a missing folder or a denied write, shows the
                            // exception text as an error toast.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.error(activity, e.toString()).show();
                                }
                            });
                        }
                    }
                }).start();

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            // Both callbacks are empty, so a failed download produces no message at all.
            @Override
             public void onBitmapFailed(Drawable errorDrawable) {
            }
        };
        return target;
    }


    /**
     * Checks only the first and last characters: "[]" and "[x]" pass, the content between is not
     * validated, and null throws NullPointerException.
     */
    public static boolean cekList(String val) {
        if (val.startsWith("[") && val.endsWith("]")) {
            return true;
        }
        return false;
    }

    /**
     * True at most once per calendar day, and never on the very first call.
     */
    public static boolean loadJelajah(Context context) {
        boolean bool = false;
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = Calendar.getInstance().getTime();
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sharedpreferences.edit();
        String date_old = sharedpreferences.getString("date_jelajah", "none");

        // A missing date is first set to today; apply updates the in-memory copy at once, so the
        // read below already sees today and returns false.
        if (date_old.equals("none")) {
            et.putString("date_jelajah", df.format(date));
            et.apply();
        }

        String formattedDate = df.format(date);
        // On the first call of a later day the new date is stored and true returned; further calls
        // that day return false.
        if (!formattedDate.equals(sharedpreferences.getString("date_jelajah", "none"))) {
            et.putString("date_jelajah",formattedDate);
            et.apply();
            bool = true;
        }

        return bool;
    }

    public static String getJelajah(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String list = sharedpreferences.getString("list_jelajah", "none");
        return list;
    }

    /**
     * Converts density-independent pixels to whole pixels for the context's display.
     */
    public static int dpToPx(float dp, Context context){
        return dpToPx(dp, context.getResources());
    }

    private static int dpToPx(float dp, Resources resources) {
        // Scales by the display density and truncates toward zero: 10 dp at density 2.625 is 26.25
        // px, returned as 26.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Both formats use a US locale, so month and AM/PM names do not follow the device language:
     * "14:05" read with "HH:mm" and written with "hh:mm a" gives "02:05 PM". Unparseable input
     * returns an empty string, but an invalid pattern throws IllegalArgumentException, which is
     * not caught.
     */
    public static String parseDateTime(String dateStr, String inputPattern, String outputPattern) {

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);

        Date date = null;
        String str = "";

        try {
            date = inputFormat.parse(dateStr);

            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, new Locale("US"));
            str = outputFormat.format(date);
        } catch (ParseException e) {
        }

        return str;
    }

    /**
     * Turns a date into a zero-padded day plus an Indonesian short month, so day 5 of month 08
     * becomes "05 Ags". limit 1 expects "yyyy-MM-dd HH:mm" and any other value "yyyy-MM-dd".
     * Parsing reads only a leading match, so a time after the date still parses, and unparseable
     * input is returned unchanged.
     */
    public static String tanggaldikit(String tv, int limit) {
        SimpleDateFormat sdf_bulan;
        SimpleDateFormat sdf;
        if (limit == 1) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sdf_bulan = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }else{
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf_bulan = new SimpleDateFormat("yyyy-MM-dd");
        }

        Date stringDate = null;
        try {
            stringDate = sdf.parse(tv);
            // The two formatters are given new patterns after parsing, so they print only the
            // month and day parts of the parsed value.
            sdf_bulan.applyPattern("MM");
            sdf.applyPattern("dd");

        } catch (ParseException e1) {
            return tv;
        }
        String bulan = sdf_bulan.format(stringDate);

        // "MM" always gives two digits from 01 to 12, so one of the cases always replaces the
        // number with its name.
        switch(bulan) {
            case "01":
                bulan = "Jan";
                break;
            case "02":
                bulan = "Feb";
                break;
            case "03":
                bulan = "Mar";
                break;
            case "04":
                bulan = "Apr";
                break;
            case "05":
                bulan = "Mei";
                break;
            case "06":
                bulan = "Jun";
                break;
            case "07":
                bulan = "Jul";
                break;
            case "08":
                bulan = "Ags";
                break;
            case "09":
                bulan = "Sep";
                break;
            case "10":
                bulan = "Okt";
                break;
            case "11":
                bulan = "Nov";
                break;
            case "12":
                bulan = "Des";
                break;

        }
        String date = sdf.format(stringDate)+" "+bulan;
        return date;
    }

    /**
     * The flag and the amount are written in one apply, so they change together.
     */
    public static void setSaldo(Context context, Boolean value, String jumlah) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("saldo", value);
        et.putString("jumlah_saldo", jumlah);
        et.apply();
    }

    public static Boolean getStatusSaldo(Context context){
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("saldo", false);
    }

    /**
     * Reads a hold flag that defaults to false when nothing is stored.
     */
    public static Boolean getStatusTopup(Context context){
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("topup_hold", false);
    }

    /**
     * The amount is kept as text and defaults to "0".
     */
    public static String getSaldo(Context context){
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("jumlah_saldo", "0");
    }

    /**
     * Inclusive at both ends: for min 100 and max 999, a random value in [0,1) is scaled by 900
     * and truncated to 0 to 899, then shifted to 100 to 999.
     */
    public static  int generateAngka(int min, int max) {
        return min + (int) (Math.random() * ((max - min) + 1));
    }

    public static void setNamaSaldo(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("nama_saldo", value);
        et.apply();
    }

    /**
     * Defaults to the word "Saldo" when no custom name is stored.
     */
    public static String getNamaSaldo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String value = sp.getString("nama_saldo", "Saldo");
        return value;
    }

    public static void setSaldoUnik(Context context, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putBoolean("saldo_unik", value);
        et.apply();
    }

    public static Boolean getSaldoUnik(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean value = sp.getBoolean("saldo_unik", false);
        return value;
    }

    public static void setTotalSaldo(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor et;
        et = sp.edit();
        et.putString("total_saldo", value);
        et.apply();
    }

    public static String getTotalSaldo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String value = sp.getString("total_saldo", "0");
        return value;
    }

    /**
     * Returns quantity times a unit price plus shipping; the unit price comes from the tier table
     * in tvNilai when it is a JSON array and a tier applies, otherwise from harga. With tiers
     * [{"jumlah":1,"harga":10000},{"jumlah":10,"harga":9000}], jumlah 12 and ongkir 15000, the
     * unit price is 9000. The text view then shows "Rp9.000" and the result is 123000. The text
     * view, when given, shows the unit price, not the total.
     */
    public static int hitungHargaOngkir(String tvNilai, int jumlah, int harga, int ongkir, TextView tvTotalHarga) {
        String nilai = tvNilai;
        int hasil = 0;

        try {
            Object json = new JSONTokener(nilai).nextValue();
            // A valid JSON value that is not an array, such as a plain number, skips the tiers and
            // leaves the text view untouched.
            if (json instanceof JSONArray) {
                JSONArray jo_inside = new JSONArray(nilai);

                for (int i = 0; i < jo_inside.length(); i++) {
                    JSONObject likeObject = jo_inside.getJSONObject(i);
                    int inside = likeObject.optInt("jumlah");
                    int harga_inside = likeObject.optInt("harga");
                    // Each entry whose threshold the quantity reaches overwrites the price, so the
                    // last match in array order wins. The table must be in ascending jumlah order
                    // for the highest reached tier to apply, and optInt reads a missing field as
                    // 0.
                    if (jumlah >= inside) {
                        hasil = harga_inside;
                    }
                }
                // When no tier is reached, or the matching tier's price is 0, the base harga is
                // used.
                if (hasil > 0) {
                    if (tvTotalHarga != null) {
                        tvTotalHarga.setText(getAngkaHarga(String.valueOf(hasil)));
                    }
                    // The multiplication uses int arithmetic, so totals above 2147483647 wrap
                    // around.
                    hasil = jumlah * hasil;
                    hasil = hasil + ongkir;
                    return hasil;
                } else {
                    if (tvTotalHarga != null) {
                        tvTotalHarga.setText(getAngkaHarga(String.valueOf(harga)));
                    }
                    hasil = jumlah * harga;
                    hasil = hasil + ongkir;
                    return hasil;
                }
            } else {
                hasil = jumlah * harga;
                hasil = hasil + ongkir;
                return hasil;
            }
        } catch (JSONException e) {
            // Malformed or empty text lands here and is priced with the base harga, the same as
            // when no tier is reached.
            if (tvTotalHarga != null) {
                tvTotalHarga.setText(getAngkaHarga(String.valueOf(harga)));
            }
            hasil = jumlah * harga;
            hasil = hasil + ongkir;
            return hasil;
        }
    }

    /**
     * Joins a fixed prefix, both ids and "data" with no separator, so ids "12" and "3" give the
     * same string as "1" and "23".
     */
    public static String getDataFire(String id_barang,String id_varian){
        String data = "fbsakj3u";
        data = data + id_barang+id_varian+"data";
        return data;
    }

    /**
     * Runs the same tier scan as hitungHargaOngkir but returns the tier price alone. It returns 0
     * when the text is not a JSON array, cannot be parsed, or no tier is reached.
     */
    public static int hitungGrosir(String tvNilai, int jumlah) {
        String nilai = tvNilai;
        int hasil = 0;

        try {
            Object json = new JSONTokener(nilai).nextValue();
            if (json instanceof JSONArray) {
                JSONArray jo_inside = new JSONArray(nilai);

                for (int i = 0; i < jo_inside.length(); i++) {
                    JSONObject likeObject = jo_inside.getJSONObject(i);
                    int inside = likeObject.optInt("jumlah");
                    int harga_inside = likeObject.optInt("harga");
                    if (jumlah >= inside) {
                        hasil = harga_inside;
                    }
                }
            }
        } catch (JSONException e) {
        }

        return hasil;
    }

    /**
     * Reports true when a file named su exists in any of the listed directories; an exception
     * while checking ends the scan, and the method returns false.
     */
    public static boolean isRootedDevice() {
        try {
            String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
            for (String path : paths) {
                if (new File(path + "su").exists())
                    return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the same fixed string on every call.
     */
    public static String idReporting() {
        String hasil="id_reporting";
        return hasil;
    }

}
