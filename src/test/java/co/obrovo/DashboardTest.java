/*
 * Drives the Dashboard screen under Robolectric against the shop server from UjiAplikasi. It
 * covers the balance card, tab switching, the Home and Jelajah product lists, layout-version
 * reloads, the closed, disabled and forced-login states, badges and shortcuts, the promo popup,
 * push routing and a full balance top-up. Most tests log in as user 12, may change server.toko()
 * first so the settings Dashboard fetches differ, then open the screen through buka. Each test
 * passes a condition to tunggu so asynchronous loads land before it asserts. Started activities
 * are read back in order with getNextStartedActivity, which consumes each one, or with
 * peekNextStartedActivity, which does not.
 */
package co.obrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import co.obrovo.AKUN.CHAT.SemuaChatActivity;
import co.obrovo.FRAGMENT_UTAMA.HomeFragmentNew;
import co.obrovo.FRAGMENT_UTAMA.JelajahFragmentNew;
import co.obrovo.KONFIRMASI.KeranjangBelanja;
import co.obrovo.NOTIFIKASI.NotifikasiActivity;
import co.obrovo.RIWAYAT_TRANSAKSI.DetailPesanan;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.nikartm.support.ImageBadgeView;

/**
 * Jobs 1-5: the main screen, its badges and shortcuts, popups and branding, a push opened, a balance top-up.
 */
public class DashboardTest extends UjiAplikasi {

    /**
     * Builds Dashboard with the package's launcher intent, so the activity receives the same
     * intent a launcher would send. setup() runs create, start and resume before the instance is
     * returned.
     */
    private Dashboard buka() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage("co.obrovo");
        return (Dashboard) Robolectric.buildActivity(Dashboard.class, launch).setup().get();
    }

    /**
     * With user 12 logged in, the balance card shows Rp15.000 once loaded, and GueUtils keeps the
     * raw string 15000 with the balance flag on and the premium flag off. The transaction menu
     * moves the pager to page 2 and the account menu to page 3, where the search field is gone.
     */
    @Test
    public void bukaAplikasi_tabBerpindahDanSaldoTersimpan() {
        login("12", "tok12");
        Dashboard dashboard = buka();
        TextView saldo = dashboard.findViewById(R.id.saldo_info);
        // The visibility and stored-value checks that follow are only meaningful after the balance
        // text has arrived, so the formatted amount is the condition.
        tunggu(() -> saldo.getText().toString().contains("Rp15.000"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.linier_saldo).getVisibility());
        assertTrue(GueUtils.getStatusSaldo(dashboard));
        assertEquals("15000", GueUtils.getTotalSaldo(dashboard));
        assertFalse(GueUtils.getStatusPremium(dashboard));
        ViewPager pager = dashboard.findViewById(R.id.viewpager);
        dashboard.findViewById(R.id.menu_transaksi).performClick();
        assertEquals(2, pager.getCurrentItem());
        dashboard.findViewById(R.id.akun_menu).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, dashboard.findViewById(R.id.cari).getVisibility());
    }

    /** The list of products on the Home or Jelajah page. */
    private static LinearLayout halaman(Dashboard dashboard, Class<? extends Fragment> kelas) {
        // linier_tampilan is the container the fragment fills with one row per product, so its
        // child count equals the number of products shown.
        return fragmen(dashboard, kelas).getView().findViewById(R.id.linier_tampilan);
    }

    /**
     * Home lists three products and Jelajah two, in a different order. The expected strings put
     * each visible text on its own line, so a discounted product gives two prices, such as
     * Rp50.000 then the original Rp65.000. Clicking Home's second row opens Detail_Barang with
     * id_barang 16.
     */
    @Test
    public void homeDanJelajah_produkPilihanToko() {
        Dashboard dashboard = buka();
        LinearLayout home = halaman(dashboard, HomeFragmentNew.class);
        LinearLayout jelajah = halaman(dashboard, JelajahFragmentNew.class);
        tunggu(() -> home.getChildCount() == 3 && jelajah.getChildCount() == 2);
        assertEquals("Kaos Katun\nRp50.000\nRp65.000\nKemeja Flanel\nRp120.000\nVoucher Pulsa\nRp25.000\n", teksTerlihat(home));
        assertEquals("Voucher Pulsa\nRp25.000\nKaos Katun\nRp50.000\nRp65.000\n", teksTerlihat(jelajah));
        home.getChildAt(1).performClick();
        Intent barang = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Detail_Barang.class.getName(), barang.getComponent().getClassName());
        assertEquals("16", barang.getStringExtra("id_barang"));
    }

    /**
     * Both tab caches hold one product named Lama, and the stored layout version is 1. While the
     * server also reports version 1, the cached rows stay. Raising the server's versi_tampilan to
     * 2 makes a fresh Dashboard drop the caches, reload both tabs from the server and store the
     * new version.
     */
    @Test
    public void versiTampilan_berubahMemuatUlangKeduaTab() throws Exception {
        String lama = "[{\"id_barang\":\"99\",\"nama_barang\":\"Lama\",\"harga_barang\":\"1000\",\"harga_asli\":\"0\",\"url_gambar_barang\":\"https://storage1.upload.example/uploads/produk/k1.png\"}]";
        GueUtils.setTampilanCache(app(), lama);
        GueUtils.setJelajahCache(app(), lama);
        GueUtils.setVersiTampilan(app(), "1");
        Dashboard tetap = buka();
        // The popup version reaching 1 is the sign used here that the store settings have been
        // handled.
        tunggu(() -> GueUtils.getVersiPopup(tetap).equals("1"));
        // This is a one-second pause built from tunggu. It gives any reload triggered by the
        // settings time to replace the cached rows, so the asserts below would catch an unwanted
        // reload rather than passing before it ran.
        long akhir = System.currentTimeMillis() + 1000;
        tunggu(() -> System.currentTimeMillis() > akhir);
        assertEquals("Lama\nRp1.000\n", teksTerlihat(halaman(tetap, HomeFragmentNew.class)));
        assertEquals("Lama\nRp1.000\n", teksTerlihat(halaman(tetap, JelajahFragmentNew.class)));

        // A new Dashboard is opened after the change because the version is compared when the
        // screen loads its settings.
        server.toko().put("versi_tampilan", "2");
        Dashboard baru = buka();
        tunggu(() -> teksTerlihat(halaman(baru, HomeFragmentNew.class)).startsWith("Kaos Katun")
                && teksTerlihat(halaman(baru, JelajahFragmentNew.class)).startsWith("Voucher Pulsa"));
        assertEquals("2", GueUtils.getVersiTampilan(baru));
    }

    /**
     * Layout type 1 plus a header URL selects the second main layout, so tampilanV2 is set. The
     * header image shows on Home, hides on the account tab and shows again on returning to Home.
     */
    @Test
    public void tampilanV2_kartuSaldoDanHeader() {
        login("12", "tok12");
        BrandUtls.setTipeTampilanUtama(app(), 1);
        BrandUtls.setHeaderUrl(app(), "https://storage1.upload.example/uploads/produk/promo.png");
        Dashboard dashboard = buka();
        assertNotNull(dashboard.tampilanV2);
        View header = dashboard.findViewById(R.id.img_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        tunggu(() -> dashboard.findViewById(R.id.linier_saldo).getVisibility() == View.VISIBLE);
        dashboard.findViewById(R.id.akun_menu).performClick();
        assertEquals(View.GONE, header.getVisibility());
        dashboard.findViewById(R.id.home_menu).performClick();
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    /**
     * With toko_buka set to 2 inside setting_aplikasi, the closed banner appears with a sedang
     * tutup message, and GueUtils stores the holiday flag.
     */
    @Test
    public void tokoTutup_bannerTampil() throws Exception {
        server.toko().getJSONObject("setting_aplikasi").put("toko_buka", "2");
        Dashboard dashboard = buka();
        TextView tutup = dashboard.findViewById(R.id.tutup);
        tunggu(() -> tutup.getVisibility() == View.VISIBLE);
        assertTrue(tutup.getText().toString().contains("sedang tutup"));
        assertTrue(GueUtils.getLibur(dashboard));
    }

    /**
     * With jenkins set to 155 in the store data, Dashboard shows a disabled-app alert. Pressing
     * its TUTUP button is expected to finish the activity.
     */
    @Test
    public void aplikasiNonaktif_tutup() throws Exception {
        server.toko().put("jenkins", "155");
        Dashboard dashboard = buka();
        // The null check skips dialogs with custom layouts that have no android.R.id.message. Only
        // the dialog with this exact text is matched, even if other dialogs are open at the same
        // time.
        java.util.function.Predicate<Dialog> pesan = d -> d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals("Maaf, Aplikasi ini telah di nonaktifkan.");
        tunggu(() -> ShadowDialog.getShownDialogs().stream().anyMatch(pesan));
        Dialog nonaktif = ShadowDialog.getShownDialogs().stream().filter(pesan).findFirst().get();
        Button tutup = ((androidx.appcompat.app.AlertDialog) nonaktif).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("TUTUP", tutup.getText().toString());
        tutup.performClick();
        tunggu(dashboard::isFinishing);
    }

    /**
     * With login set to wajib and no login in this test, Dashboard finishes itself, starts
     * LoginActivity and persists the forced-login flag.
     */
    @Test
    public void wajibLogin_keLogin() throws Exception {
        server.toko().getJSONObject("setting_aplikasi").put("login", "wajib");
        Dashboard dashboard = buka();
        tunggu(dashboard::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GueUtils.getWajibLogin(dashboard));
    }

    /**
     * The server reports premium type bisnis for user 12. Once the premium flag is stored, the
     * info icon opens FavoriteActivity.
     */
    @Test
    public void premium_tombolFavorit() throws Exception {
        server.setStatusPremium("bisnis");
        login("12", "tok12");
        Dashboard dashboard = buka();
        tunggu(() -> GueUtils.getStatusPremium(dashboard));
        assertEquals("bisnis", GueUtils.getTipePremium(dashboard));
        dashboard.findViewById(R.id.info_dashboard).performClick();
        assertEquals("co.obrovo.AKUN.FavoriteActivity", shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two cart posts through kirim put products 15 and 17 in user 12's cart before the screen
     * opens, so the cart badge reads 2. Chat and notification badges read 1 from the server's
     * data. Each shortcut then starts its own activity, consumed one at a time.
     */
    @Test
    public void badgeDanPintasan() throws Exception {
        login("12", "tok12");
        kirim("transaksi/cart.php", "id_user", "12", "token", "tok12", "id_barang", "15");
        kirim("transaksi/cart.php", "id_user", "12", "token", "tok12", "id_barang", "17");
        Dashboard dashboard = buka();
        ImageBadgeView chat = dashboard.findViewById(R.id.chat_dashboard);
        ImageBadgeView notif = dashboard.findViewById(R.id.notif_dashboard);
        tunggu(() -> chat.getBadgeValue() == 1);
        assertEquals(1, notif.getBadgeValue());
        assertEquals(2, ((ImageBadgeView) dashboard.findViewById(R.id.cart)).getBadgeValue());
        dashboard.findViewById(R.id.cart).performClick();
        assertEquals(KeranjangBelanja.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        chat.performClick();
        assertEquals(SemuaChatActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        notif.performClick();
        assertEquals(NotifikasiActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Without a login, the cart shortcut shows a dialog instead of opening the cart. Its positive
     * button leads to LoginActivity. The test peeks first, which leaves the intent in the queue,
     * because the start may come later.
     */
    @Test
    public void belumLogin_pintasanMintaLogin() {
        Dashboard dashboard = buka();
        dashboard.findViewById(R.id.cart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        tunggu(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Both branding lookups must load: the icon texts, which supply txt_6 Stok, and the review
     * texts. The latest dialog is the promo popup. Its Lihat button opens product 15, and the
     * popup JSON cached by GueUtils carries a brand key.
     */
    @Test
    public void popupDanBranding() throws Exception {
        login("12", "tok12");
        Dashboard dashboard = buka();
        tunggu(() -> BrandUtls.getTeksnIcon(dashboard) != null && BrandUtls.getUlasan(dashboard, "ulasan") != null);
        assertEquals("Stok", BrandUtls.getTeksnIcon(dashboard, "txt_6"));
        assertEquals("Cari produk", ((TextView) dashboard.findViewById(R.id.cari)).getHint().toString());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        Button lihat = popup.findViewById(R.id.tombol_kanan);
        assertEquals("Lihat", lihat.getText().toString());
        lihat.performClick();
        Intent barang = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Detail_Barang.class.getName(), barang.getComponent().getClassName());
        assertEquals("15", barang.getStringExtra("id_barang"));
        assertTrue(new JSONObject(GueUtils.getPopUpCache(dashboard)).has("brand"));
    }

    /**
     * openNotification routes by type. transaksi opens DetailPesanan with the invoice number, text
     * opens NotifikasiActivity with the body in isi, url starts an activity whose url extra is
     * true, and an unknown type starts nothing. The OneSignal handler then routes a notif push
     * through the server and a chat push to the admin chat.
     */
    @Test
    public void pushDibuka_notifikasiDiarahkan() throws Exception {
        login("12", "tok12");
        Activity activity = Robolectric.buildActivity(Dashboard.class).setup().get();
        GueUtils.openNotification(activity, "transaksi", "INV240506001", "Pesanan", "isi");
        Intent trx = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailPesanan.class.getName(), trx.getComponent().getClassName());
        assertEquals("INV240506001", trx.getStringExtra("nomor_pembayaran"));
        GueUtils.openNotification(activity, "text", "", "Info", "Toko libur");
        Intent teks = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifikasiActivity.class.getName(), teks.getComponent().getClassName());
        assertEquals("Toko libur", teks.getStringExtra("isi"));
        GueUtils.openNotification(activity, "url", "https://shop.example/", "", "");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("url", false));
        GueUtils.openNotification(activity, "tidak_dikenal", "x", "", "");
        // getNextStartedActivity gives null when nothing was started, which shows that
        // tidak_dikenal is ignored.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The handler is an inner class of Dashboard, so reflection passes the activity twice: as
        // the outer instance and as the Context argument.
        OneSignal.NotificationOpenedHandler handler = (OneSignal.NotificationOpenedHandler) Class.forName("co.obrovo.Dashboard$FirebaseNotificationOpenedHandler")
                .getDeclaredConstructor(Dashboard.class, android.content.Context.class).newInstance(activity, activity);
        // A notif push with id 31 needs a server lookup before anything starts, which here
        // resolves to product 15. The test peeks until an intent appears, then consumes it.
        handler.notificationOpened(push("{\"tipe\":\"notif\",\"id_notifikasi\":\"31\"}"));
        tunggu(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent barang = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail_Barang.class.getName(), barang.getComponent().getClassName());
        assertEquals("15", barang.getStringExtra("id_barang"));
        handler.notificationOpened(push("{\"tipe\":\"chat\",\"id_barang\":\"admin\"}"));
        Intent admin = shadowOf(activity).getNextStartedActivity();
        assertEquals(SemuaChatActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals("admin", admin.getStringExtra("admin"));
        // Launching SemuaChatActivity with the forwarded intent shows that the admin extra makes
        // it open ChatActivity straight away for the admin chat.
        SemuaChatActivity semua = Robolectric.buildActivity(SemuaChatActivity.class, admin).setup().get();
        Intent chatAdmin = shadowOf(semua).getNextStartedActivity();
        assertEquals("co.obrovo.AKUN.CHAT.ChatActivity", chatAdmin.getComponent().getClassName());
        assertEquals("admin", chatAdmin.getStringExtra("id_barang"));
    }

    /**
     * Builds the smallest open result the handler reads. Only payload.additionalData is filled,
     * parsed from the given JSON, and every other field keeps its default.
     */
    private static OSNotificationOpenResult push(String data) throws Exception {
        OSNotificationOpenResult hasil = new OSNotificationOpenResult();
        hasil.notification = new OSNotification();
        hasil.notification.payload = new OSNotificationPayload();
        hasil.notification.payload.additionalData = new JSONObject(data);
        return hasil;
    }

    /**
     * Runs a top-up of 50000 for user 12. The app adds a unique code and shows the total and two
     * bank accounts on the konfirmasi_topup fragment, then opens a proof dialog. A camera result
     * with no picture gives a failure toast, yet confirming still saves the top-up on the server.
     */
    @Test
    public void topupSaldo_tersimpanDiServer() throws Exception {
        login("12", "tok12");
        Dashboard dashboard = buka();
        tunggu(() -> dashboard.findViewById(R.id.linier_saldo).getVisibility() == View.VISIBLE);
        dashboard.findViewById(R.id.btn_topup).performClick();
        tunggu(() -> dashboard.getSupportFragmentManager().findFragmentByTag(DialogTopup.TAG) != null);
        DialogTopup topup = (DialogTopup) dashboard.getSupportFragmentManager().findFragmentByTag(DialogTopup.TAG);
        ((EditText) topup.getView().findViewById(R.id.jumlah_topup)).setText("50000");
        topup.getView().findViewById(R.id.btn_topup_lanjut).performClick();
        assertTrue(GueUtils.getStatusTopup(dashboard));
        // The code lies between 1 and 999. For example, a code of 123 means 50123 is shown,
        // formatted by getAngkaHarga, and 50123 is saved as jumlah.
        int kode = GueUtils.getTopUpKodeUnik(dashboard);
        assertTrue(kode >= 1 && kode <= 999);
        FragmentActivity activity = dashboard;
        // Both the fragment and its view must exist before its fields can be read, so the
        // condition checks each one.
        tunggu(() -> activity.getSupportFragmentManager().findFragmentByTag("konfirmasi_topup") != null
                && activity.getSupportFragmentManager().findFragmentByTag("konfirmasi_topup").getView() != null);
        View konfirmasi = activity.getSupportFragmentManager().findFragmentByTag("konfirmasi_topup").getView();
        assertEquals(GueUtils.getAngkaHarga(String.valueOf(50000 + kode)), ((TextView) konfirmasi.findViewById(R.id.konfirmasi_jumlah_bayar)).getText().toString());
        assertTrue(konfirmasi.findViewById(R.id.unik).isShown());
        androidx.recyclerview.widget.RecyclerView rekening = konfirmasi.findViewById(R.id.rv_list_rek);
        tunggu(() -> rekening.getAdapter() != null && rekening.getAdapter().getItemCount() == 2);
        konfirmasi.findViewById(R.id.btn_konfirmasi_topup).performClick();
        Dialog bukti = ShadowDialog.getLatestDialog();
        // A camera that returns no picture leaves the top-up without a proof.
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        bukti.findViewById(R.id.foto_topup).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Returns RESULT_OK with an empty intent for the started capture, so no image comes back
        // and the Gambar gagal dipilih toast appears.
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Gambar gagal dipilih"));
        bukti.findViewById(R.id.konfirmasi_tbtn).performClick();
        // server.state("topup") holds the saved rows as JSON text. Once kode_unik appears in it,
        // the save request has reached the server.
        tunggu(() -> server.state("topup").contains("kode_unik"));
        JSONObject simpan = new JSONArray(server.state("topup")).getJSONObject(0);
        assertEquals(50000 + kode, simpan.getInt("jumlah"));
        assertEquals(kode, simpan.getInt("kode_unik"));
        // The pending top-up flag clears after the save. The success toast and the removal of the
        // confirmation fragment are checked only after that.
        tunggu(() -> !GueUtils.getStatusTopup(dashboard));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Berhasil Disimpan"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("konfirmasi_topup"));
    }
}
