/*
 * Drives the account screens against the test server through Robolectric. Each test logs in with
 * an id and token, builds an activity, then clicks and types. It checks views, started intents and
 * the server's stored state. Conditions that depend on network replies are handed to tunggu before
 * the assertions that rely on them.
 */
package co.obrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AKUN.AlamatSaya;
import co.obrovo.AKUN.FavoriteActivity;
import co.obrovo.AKUN.InformasiUser;
import co.obrovo.AKUN.ListHalamanActivity;
import co.obrovo.AKUN.TambahAlamat;
import co.obrovo.FRAGMENT_UTAMA.AkunFragment;
import co.obrovo.KONFIRMASI.KonfirmasiTranskasiSingle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 15-19 and 21: the account tab, addresses, favourites, the profile, info pages and phone verification.
 */
public class AkunTest extends UjiAplikasi {

    @Test
    public void tabAkun_dataDanMenu() {
        login("12", "tok12");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        View akun = fragmen(dashboard, AkunFragment.class).getView();
        // The invoice count reading 1 is the condition that the account data has loaded. The other
        // counters and the stored phone number are read only after it.
        tunggu(() -> ((TextView) akun.findViewById(R.id.invoice)).getText().toString().equals("1"));
        assertEquals("Budi", ((TextView) akun.findViewById(R.id.nama_user)).getText().toString());
        assertEquals("1", ((TextView) akun.findViewById(R.id.status_pengiriman)).getText().toString());
        assertEquals("1", ((TextView) akun.findViewById(R.id.status_sukses)).getText().toString());
        assertEquals("081234567890", GueUtils.getNomorHp(dashboard));
        RecyclerView menu = akun.findViewById(R.id.rv_akun);
        // Menu rows are chosen by adapter position: row 3 opens addresses, row 11 opens reviews
        // and row 16 shows the version dialog. Any change to the menu order shifts these indices.
        baris(menu, 3).findViewById(R.id.linier_list).performClick();
        assertEquals(AlamatSaya.class.getName(), kelasBerikut(dashboard));
        baris(menu, 11).findViewById(R.id.linier_list).performClick();
        assertEquals(co.obrovo.ULASAN.TestimoniActivity.class.getName(), kelasBerikut(dashboard));
        baris(menu, 16).findViewById(R.id.linier_list).performClick();
        assertEquals("Versi aplikasi Obrovo yang terpasang: 1.0",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tabAkun_akunModerasiDanSesiHabis() {
        login("14", "tok14");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // For account 14 the condition needs the moderation flag set and the settings preference
        // status_akun false. Only then does the cart button show the inactive-account dialog.
        tunggu(() -> GueUtils.getModerasiLihat(dashboard) && !app().getSharedPreferences("settings", 0).getBoolean("status_akun", true));
        dashboard.findViewById(R.id.cart).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("belum aktif"));

        // A token other than the one the server holds for user 12 ends the session. The stored id
        // becomes none and LoginActivity is the next activity.
        login("12", "token-lama");
        Dashboard lagi = Robolectric.buildActivity(Dashboard.class).setup().get();
        tunggu(() -> GueUtils.id_user(lagi).equals("none"));
        assertEquals(LoginActivity.class.getName(), kelasBerikut(lagi));
    }

    @Test
    public void alamat_tambahUtamaHapus() throws Exception {
        login("12", "tok12");
        AlamatSaya alamat = buka(AlamatSaya.class);
        RecyclerView rv = alamat.findViewById(R.id.rv_alamat_saya);
        // User 12 starts with two addresses, so the count is 2 before anything is added.
        tunggu(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);

        alamat.findViewById(R.id.fab_add_alamat).performClick();
        // This intent is kept so that the result can be fed back to AlamatSaya later through
        // receiveResult.
        Intent tambahIntent = shadowOf(alamat).getNextStartedActivity();
        TambahAlamat tambah = Robolectric.buildActivity(TambahAlamat.class, tambahIntent).setup().get();
        Spinner provinsi = tambah.findViewById(R.id.provinsi);
        Spinner kota = tambah.findViewById(R.id.kota);
        Spinner kecamatan = tambah.findViewById(R.id.kecamatan);
        // The province is chosen only once the city spinner has data. Province 1 is then expected
        // to bring the city and district selections with it.
        tunggu(() -> kota.getAdapter() != null && kota.getAdapter().getCount() > 0);
        provinsi.setSelection(1);
        tunggu(() -> "Jakarta Pusat".equals(kota.getSelectedItem()) && "Gambir".equals(kecamatan.getSelectedItem()));
        ((EditText) tambah.findViewById(R.id.nama_penerima)).setText("Sari");
        ((EditText) tambah.findViewById(R.id.nomor_telepon)).setText("081311112222");
        ((EditText) tambah.findViewById(R.id.kode_pos)).setText("10110");
        ((EditText) tambah.findViewById(R.id.alamat_lengkap)).setText("Jl. Merdeka 5");
        tambah.findViewById(R.id.simpan_alamat).performClick();
        tunggu(tambah::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tambah).getResultCode());
        // The two activities were built separately, so RESULT_OK is delivered by hand. That
        // delivery reloads the list to three addresses.
        shadowOf(alamat).receiveResult(tambahIntent, Activity.RESULT_OK, null);
        tunggu(() -> rv.getAdapter().getItemCount() == 3);
        // The new address sits at position 1, with its parts joined as district, city, province
        // and postal code.
        assertTrue(teksTerlihat(baris(rv, 1)).contains("Gambir, Jakarta Pusat, Provinsi DKI Jakarta, pos 10110"));

        // Making it the primary address moves it to position 0, with the primary label.
        baris(rv, 1).findViewById(R.id.utama_alamat).performClick();
        tunggu(() -> teksTerlihat(baris(rv, 0)).contains("Sari"));
        assertTrue(teksTerlihat(baris(rv, 0)).contains("Alamat utama"));

        // Deleting row 1 leaves two rows, and the server's alamat array then has length 1.
        baris(rv, 1).findViewById(R.id.hapus_alamat).performClick();
        tunggu(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(1, new JSONArray(server.state("alamat")).length());
    }

    @Test
    public void favorit_daftarDanBeli() throws Exception {
        login("12", "tok12");
        // The favorite.php request for item 15 is sent before the screen opens, so row 0 is that
        // item.
        kirim("akun/favorite.php", "r", "obrovo", "id_barang", "15", "id_user", "12", "token", "tok12");
        FavoriteActivity favorit = buka(FavoriteActivity.class);
        RecyclerView rv = favorit.findViewById(R.id.rv_fav);
        tunggu(() -> rv.getAdapter() != null);
        View kaos = baris(rv, 0);
        assertTrue(teksTerlihat(kaos).contains("Kaos Katun"));
        kaos.findViewById(R.id.beli_favorit).performClick();
        Dialog beli = ShadowDialog.getLatestDialog();
        assertEquals("Kaos Katun", ((TextView) beli.findViewById(R.id.nama_barang_add)).getText().toString());
        // Buying from the dialog is expected to start the single-item checkout, with the item id
        // as an extra.
        beli.findViewById(R.id.beli).performClick();
        Intent checkout = shadowOf(favorit).getNextStartedActivity();
        assertEquals(KonfirmasiTranskasiSingle.class.getName(), checkout.getComponent().getClassName());
        assertEquals("15", checkout.getStringExtra("id_barang"));
    }

    @Test
    public void profil_ubahDanFoto() throws Exception {
        login("12", "tok12");
        InformasiUser profil = buka(InformasiUser.class);
        EditText nama = profil.findViewById(R.id.i_nama);
        tunggu(() -> nama.getText().toString().equals("Budi"));
        nama.setText("Budi Santoso");
        // The permissions are granted first, so choosing the first photo option starts an activity
        // whose result the test can supply.
        shadowOf(profil.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        profil.findViewById(R.id.i_foto_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The camera result arrives as a 40×40 bitmap in the data extra.
        shadowOf(profil).receiveResult(shadowOf(profil).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        profil.findViewById(R.id.simpan_info).performClick();
        // Saving is checked through the server's user state: the new name, a photo path under the
        // profile upload folder, and a birth date the test never typed.
        tunggu(() -> server.state("user").contains("Budi Santoso"));
        JSONObject budi = new JSONArray(server.state("user")).getJSONObject(0);
        assertTrue(budi.getString("foto_profil").startsWith("https://storage1.upload.example/uploads/profil/"));
        assertEquals("1990-05-01", budi.getString("tanggal_lahir"));
    }

    @Test
    public void halamanInfo_bukaKostumPage() {
        login("12", "tok12");
        ListHalamanActivity halaman = buka(ListHalamanActivity.class);
        RecyclerView rv = halaman.findViewById(R.id.rv_halaman);
        tunggu(() -> rv.getAdapter() != null);
        // Two pages are listed. Row 0 opens KostumPage with its id. Row 1 passes a web address in
        // id_page, with the url flag true.
        assertEquals(2, rv.getAdapter().getItemCount());
        baris(rv, 0).findViewById(R.id.linier_halaman).performClick();
        Intent kostum = shadowOf(halaman).getNextStartedActivity();
        assertEquals(KostumPage.class.getName(), kostum.getComponent().getClassName());
        assertEquals("3", kostum.getStringExtra("id_page"));
        baris(rv, 1).findViewById(R.id.linier_halaman).performClick();
        Intent situs = shadowOf(halaman).getNextStartedActivity();
        assertEquals("https://shop.example/", situs.getStringExtra("id_page"));
        assertTrue(situs.getBooleanExtra("url", false));
    }

    @Test
    public void verifikasi_nomorDanReferral() throws Exception {
        login("15", "tok15");
        VerifyActivity verif = buka(VerifyActivity.class, "tipeDaftar", 1, "tipe", 1);
        // With these extras, the referral row is expected to become visible.
        tunggu(() -> verif.findViewById(R.id.linier_referral).getVisibility() == View.VISIBLE);
        ((EditText) verif.findViewById(R.id.nomor_hp)).setText("0813");
        verif.findViewById(R.id.btn_simpan_verif).performClick();
        // A four-digit number is rejected at once: the error is checked right after the click,
        // with no tunggu.
        assertTrue(((EditText) verif.findViewById(R.id.nomor_hp)).getError() != null);
        ((EditText) verif.findViewById(R.id.nomor_hp)).setText("081355556666");
        ((EditText) verif.findViewById(R.id.v_referral)).setText("SALAH1");
        verif.findViewById(R.id.btn_simpan_verif).performClick();
        // An unknown referral code is rejected only after a reply arrives, so its error goes
        // through tunggu.
        tunggu(() -> ((EditText) verif.findViewById(R.id.v_referral)).getError() != null);
        ((EditText) verif.findViewById(R.id.v_referral)).setText("ANI13");
        verif.findViewById(R.id.btn_simpan_verif).performClick();
        tunggu(verif::isFinishing);
        // A valid code finishes the screen and opens Dashboard. It also stores the number and the
        // upline on user record index 3.
        assertEquals(Dashboard.class.getName(), kelasBerikut(verif));
        JSONObject dodi = new JSONArray(server.state("user")).getJSONObject(3);
        assertEquals("081355556666", dodi.getString("nomor_telepon"));
        assertEquals("ANI13", dodi.getString("upline"));
    }

    /** The last SMS code the phone sign-in sent, from its log line. */
    private static String kodeSms() {
        java.util.List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // Keeps the text after the last ": " in the newest log item, because the greedy .* runs up
        // to the final colon-space. For example, "sent: 123456" gives "123456". If the tag has no
        // log items, get(-1) throws.
        return log.get(log.size() - 1).msg.replaceAll(".*: ", "");
    }

    @Test
    public void verifikasiSms_kodeSalahDitolakKodeBenarTersimpan() throws Exception {
        server.setStatusPremium("bisnis");
        // With premium status bisnis and verif_hp true, the button is expected to offer sending an
        // SMS code.
        server.toko().getJSONObject("setting_aplikasi").put("verif_hp", true);
        login("13", "tok13");
        VerifyActivity verif = buka(VerifyActivity.class, "tipeDaftar", 1, "tipe", 1);
        Button tombol = verif.findViewById(R.id.btn_simpan_verif);
        tunggu(() -> tombol.getText().toString().trim().equals("Kirim Kode SMS"));
        ((EditText) verif.findViewById(R.id.nomor_hp)).setText("081377778888");
        tombol.performClick();
        tunggu(() -> tombol.getText().toString().trim().equals("Konfirmasi Kode SMS"));
        String kode = kodeSms();
        ((EditText) verif.findViewById(R.id.txt_kode)).setText(kode.equals("111111") ? "222222" : "111111");
        tombol.performClick();
        tunggu(() -> tombol.getText().toString().trim().equals("Kirim Kode SMS"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Kode SMS salah"));
        // After the failed try, no_valid on user record index 1 stays "1" and the button returns
        // to sending.
        assertEquals("1", new JSONArray(server.state("user")).getJSONObject(1).getString("no_valid"));

        // A new code is requested, so kodeSms is read again instead of reusing the first code.
        tombol.performClick();
        tunggu(() -> tombol.getText().toString().trim().equals("Konfirmasi Kode SMS"));
        ((EditText) verif.findViewById(R.id.txt_kode)).setText(kodeSms());
        tombol.performClick();
        tunggu(verif::isFinishing);
        JSONObject ani = new JSONArray(server.state("user")).getJSONObject(1);
        assertEquals("081377778888", ani.getString("nomor_telepon"));
        // Success stores the number and raises no_valid to "2".
        assertEquals("2", ani.getString("no_valid"));
    }
}
