package co.obrovo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app the way a launcher does, against the stand-in shop server already running, and prints what the
 * screen shows, and the dialog over it, if any. With -Did_user=12 -Dtoken=tok12 it starts behind that login.
 */
@RunWith(RobolectricTestRunner.class)
public class MulaiAplikasi {

    @Test
    public void mulai() throws Exception {
        if (System.getProperty("id_user") != null) {
            UjiAplikasi.login(System.getProperty("id_user"), System.getProperty("token", "none"));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://co.obrovo/" + R.raw.wet), new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent launch = UjiAplikasi.app().getPackageManager().getLaunchIntentForPackage("co.obrovo");
        Class<? extends Activity> kelas = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(kelas, launch).setup().get();
        long akhir = System.currentTimeMillis() + 5000;
        UjiAplikasi.tunggu(() -> System.currentTimeMillis() > akhir);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println(UjiAplikasi.teksTerlihat(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            System.out.println(UjiAplikasi.teksTerlihat(dialog.getWindow().getDecorView()));
        }
    }
}
