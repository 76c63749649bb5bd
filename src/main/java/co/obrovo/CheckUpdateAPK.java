package co.obrovo;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

/**
 * The update check of the account menu. No update source exists in this code, so it tells the installed version.
 */
public class CheckUpdateAPK {

    private final Activity activity;

    public CheckUpdateAPK(Activity activity) {
        this.activity = activity;
    }

    public void checkUpdateAPK() {
        String versi;
        try {
            versi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versi = "-";
        }
        new AlertDialog.Builder(activity)
                .setMessage("Versi aplikasi " + activity.getString(R.string.app_name) + " yang terpasang: " + versi)
                .setPositiveButton("Tutup", null)
                .show();
    }
}
