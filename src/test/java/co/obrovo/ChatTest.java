/*
 * Opens ChatActivity for item 15 as user 12, who is logged in before each test. The list is read
 * as rendered text after a forced measure and layout. Calls through kirim read back or add
 * messages on the server, so what the screen sent or received can be checked. Notifications are
 * passed to the activity directly.
 */
package co.obrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AKUN.CHAT.ChatActivity;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 20: a product chat: day headers, sending text and an image, older pages, add to cart, delete the discussion.
 */
public class ChatTest extends UjiAplikasi {

    /**
     * Set by mulai, or directly in the second test, and read by semuaTeks.
     */
    private ChatActivity chat;
    private RecyclerView rv;

    @Before
    public void buka() {
        login("12", "tok12");
    }

    private void mulai() {
        Intent intent = new Intent(app(), ChatActivity.class).putExtra("id_barang", "15").putExtra("nama_barang", "Kaos Katun");
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        rv = chat.findViewById(R.id.rv_chat);
        tunggu(() -> rv.getAdapter() != null);
    }

    private String semuaTeks() {
        // Lays the list out 1080 wide and up to 20000 tall, so rows beyond a normal screen get
        // laid out and their text can be read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 20000);
        return teksTerlihat(rv);
    }

    @Test
    public void chat_kirimTeksDanGambar() throws Exception {
        mulai();
        assertEquals(3, rv.getAdapter().getItemCount());
        // The first rendered text is the day header, followed by the first message.
        assertTrue(semuaTeks().startsWith("6 Mei 2024\nKaos merah M ready kak?"));
        ((EditText) chat.findViewById(R.id.isi_chat)).setText("Ukuran L ada?");
        chat.findViewById(R.id.kirim_chat).performClick();
        // The sent text shows a dikirim status, and the server's chat reply must then contain it.
        tunggu(() -> semuaTeks().contains("dikirim"));
        assertTrue(kirim("akun/chat.php", "id_user", "12", "token", "tok12", "id_barang", "15").contains("Ukuran L ada?"));

        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Picking the first option of the image dialog starts an activity whose result is a 60×40
        // bitmap. The positive button of the next dialog sends it.
        chat.findViewById(R.id.kirim_gambar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tunggu(() -> rv.getAdapter().getItemCount() == 6);
        String balasan = kirim("akun/chat.php", "id_user", "12", "token", "tok12", "id_barang", "15");
        // The reply must hold an upload path under the chat folder, with slashes escaped as JSON
        // encodes them.
        assertTrue(balasan, balasan.contains("https:\\/\\/storage1.upload.example\\/uploads\\/chat\\/c12_"));

        // The image opened from the chat is saved once the storage permission it asked for is granted.
        shadowOf(chat.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        baris(rv, 5).findViewById(R.id.gambar_chat).performClick();
        tunggu(() -> chat.getSupportFragmentManager().findFragmentByTag("detail_gambar") != null);
        View gambar = chat.getSupportFragmentManager().findFragmentByTag("detail_gambar").getView();
        tunggu(() -> ((ImageView) gambar.findViewById(R.id.iv_content)).getDrawable() instanceof BitmapDrawable);
        File unduhan = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file count is taken first, so the check does not depend on files left from other
        // runs.
        int sebelum = unduhan.exists() ? unduhan.list().length : 0;
        gambar.findViewById(R.id.save_preview).performClick();
        // The save button's permission request is answered by hand after granting the permission,
        // with result 0 (PERMISSION_GRANTED) for both entries. One new file in Downloads shows the
        // save ran.
        ShadowActivity.PermissionsRequest izin = shadowOf(chat).getLastRequestedPermission();
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.onRequestPermissionsResult(izin.requestCode, izin.requestedPermissions, new int[] {0, 0});
        assertEquals(sebelum + 1, unduhan.list().length);
    }

    @Test
    public void chat_kirimTanpaMuatanDanPesanMasuk() throws Exception {
        // The activity opens while the server is down. About one second later the server is
        // started again, and a message sent after that must still reach it.
        server.stop();
        Intent intent = new Intent(app(), ChatActivity.class).putExtra("id_barang", "15").putExtra("nama_barang", "Kaos Katun");
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        long akhir = System.currentTimeMillis() + 1000;
        tunggu(() -> System.currentTimeMillis() > akhir);
        server.start(18080, 443);
        EditText isi = chat.findViewById(R.id.isi_chat);
        isi.setText("Masih ada?");
        chat.findViewById(R.id.kirim_chat).performClick();
        // kirimDiam returns an empty string on failure, so the condition stays false instead of
        // throwing while the server refuses.
        tunggu(() -> kirimDiam().contains("Masih ada?"));

        // A push without data changes nothing; a reply from the shop keeps the text being typed.
        mulai();
        isi = chat.findViewById(R.id.isi_chat);
        isi.setText("Ukuran");
        OSNotification kosong = new OSNotification();
        kosong.payload = new OSNotificationPayload();
        chat.notificationReceived(kosong);
        // The shop's reply goes in through admin/chat.php. A payload carrying id_barang 15 must
        // then show it in the list.
        kirim("admin/chat.php", "id_user", "12", "id_barang", "15", "pesan_teks", "Ada kak");
        OSNotification masuk = new OSNotification();
        masuk.payload = new OSNotificationPayload();
        masuk.payload.additionalData = new JSONObject().put("id_barang", "15");
        chat.notificationReceived(masuk);
        tunggu(() -> semuaTeks().contains("Ada kak"));
        assertEquals("Ukuran", isi.getText().toString());
    }

    private static String kirimDiam() {
        try {
            return kirim("akun/chat.php", "id_user", "12", "token", "tok12", "id_barang", "15");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void chat_halamanLamaKeranjangHapus() throws Exception {
        // Thirty-five extra replies make the chat longer than one page. 31 rows load at first, and
        // scrolling to the top loads the rest, up to 40 rows, including the oldest message.
        for (int i = 0; i < 35; i++) {
            kirim("admin/chat.php", "id_user", "12", "id_barang", "15", "pesan_teks", "Balasan " + i);
        }
        mulai();
        assertEquals(31, rv.getAdapter().getItemCount());
        rv.scrollToPosition(0);
        semuaTeks();
        tunggu(() -> rv.getAdapter().getItemCount() == 40);
        assertTrue(semuaTeks().contains("Ready kak"));
        // endofline is expected once no older page remains.
        tunggu(() -> chat.endofline);

        shadowOf(chat).clickMenuItem(R.id.cart_menu_chat);
        tunggu(() -> server.state("keranjang").contains("1215"));
        // Deletion asks for confirmation, finishes the chat and opens Dashboard. The first server
        // message is then left with status none.
        shadowOf(chat).clickMenuItem(R.id.hapus);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tunggu(chat::isFinishing);
        assertEquals(Dashboard.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals("none", new JSONArray(new org.json.JSONObject(kirim("akun/chat.php", "id_user", "12", "token", "tok12", "id_barang", "15")).getString("data")).getJSONObject(0).getString("status"));
    }
}
