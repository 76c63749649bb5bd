package co.obrovo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.ShopServer;

/**
 * Base of the app's tests: a fresh stand-in shop server per test (helpclient's port and the HTTPS hosts), the
 * sound of the chat registered with Robolectric's media player, and helpers to log in and wait for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UjiAplikasi {

    protected ShopServer server;

    @Before
    public void mulaiServer() throws Exception {
        server = new ShopServer(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        server.start(18080, 443);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://co.obrovo/" + R.raw.wet), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void hentikanServer() {
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores what a login leaves, for a user the stand-in knows. */
    public static void login(String idUser, String token) {
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("<Xy3ggAI7g8uiHrK", idUser)
                .putString("95FL>jRSp4u", token)
                .putBoolean("status_akun", true)
                .commit();
    }

    /** Starts an activity with its extras (String or int), as a screen that starts it does. */
    public static <T extends Activity> T buka(Class<T> kelas, Object... extra) {
        Intent intent = new Intent(app(), kelas);
        for (int i = 0; i < extra.length; i += 2) {
            if (extra[i + 1] instanceof Integer) {
                intent.putExtra((String) extra[i], (int) (Integer) extra[i + 1]);
            } else {
                intent.putExtra((String) extra[i], (String) extra[i + 1]);
            }
        }
        return Robolectric.buildActivity(kelas, intent).setup().get();
    }

    /** The fragment of exactly this class that an activity holds. */
    public static <T extends Fragment> T fragmen(FragmentActivity activity, Class<T> kelas) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == kelas) {
                return kelas.cast(f);
            }
        }
        throw new AssertionError("no " + kelas.getName());
    }

    /** A row of a list, laid out. */
    public static View baris(RecyclerView rv, int posisi) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(posisi).itemView;
    }

    /** The class of the next activity started. */
    public static String kelasBerikut(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Posts form fields to the stand-in, as the app sends them, and returns the reply. */
    public static String kirim(String path, String... kunciNilai) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kunciNilai.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kunciNilai[i]).append('=').append(URLEncoder.encode(kunciNilai[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper (and the clock) until the condition holds, at most 15 seconds. */
    public static void tunggu(BooleanSupplier kondisi) {
        long akhir = System.currentTimeMillis() + 15000;
        while (!kondisi.getAsBoolean()) {
            assertTrue("waited 15 s in vain", System.currentTimeMillis() < akhir);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts a person sees under a view, one a line: of a pager, only the page in view. */
    public static String teksTerlihat(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View anak = ((ViewGroup) view).getChildAt(i);
                if (!(view instanceof ViewPager) || anak.getLeft() == view.getScrollX()) {
                    out.append(teksTerlihat(anak));
                }
            }
        }
        return out.toString();
    }
}
