/*
 * Drives the cart, payment-confirmation, orders-tab, order-detail and parcel-tracking screens
 * under Robolectric against the local shop server that UjiAplikasi starts fresh for each test.
 * Each test seeds or reads server state through kirim and server.state, then opens a screen with
 * buka or Robolectric.buildActivity. It then uses tunggu to run the main looper until the network
 * reply has reached the views. Assertions check both what the screen shows and what the server
 * stored, so a test fails whether the UI or the request behind it goes wrong.
 */
package co.obrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.FRAGMENT_UTAMA.TransaksiFragment;
import co.obrovo.KONFIRMASI.KeranjangBelanja;
import co.obrovo.KONFIRMASI.KonfirmasiBerhasil;
import co.obrovo.KONFIRMASI.KonfirmasiPembayaran;
import co.obrovo.KONFIRMASI.KonfirmasiTransaksi;
import co.obrovo.RIWAYAT_TRANSAKSI.DetailPesanan;

import com.kofigyan.stateprogressbar.StateProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 13, 14, 27-29: the cart, a payment confirmation, the orders tab, the order detail and parcel tracking.
 */
public class TransaksiTest extends UjiAplikasi {

    @Before
    public void masuk() throws Exception {
        login("12", "tok12");
        // The seed's advanced shop settings are handed to the app as a JSON string before any
        // screen opens.
        GueUtils.setPengaturanLanjutan(app(), server.toko().getJSONObject("setting_aplikasi").getJSONObject("pengaturan_lanjutan").toString());
    }

    @Test
    public void keranjang_totalDanSimpan() throws Exception {
        // Two cart rows are created straight on the server before the cart opens: product 15 sent
        // without a quantity field, then product 16 with variant 3 and quantity 1.
        kirim("transaksi/cart.php", "id_user", "12", "token", "tok12", "id_barang", "15");
        kirim("transaksi/cart.php", "id_user", "12", "token", "tok12", "id_barang", "16", "id_varian", "3", "jumlah", "1");
        KeranjangBelanja keranjang = buka(KeranjangBelanja.class);
        RecyclerView rv = keranjang.findViewById(R.id.keranjang_recyvle);
        // The adapter is set only after the cart reply arrives, and baris below needs it to find a
        // row.
        tunggu(() -> rv.getAdapter() != null);
        TextView total = keranjang.findViewById(R.id.total_belanja);
        View kaos = baris(rv, 0);
        // Waiting for the Rp170.000 starting total of both rows makes sure prices are loaded
        // before the plus button is tapped.
        tunggu(() -> total.getText().toString().equals("Rp170.000"));
        // Four taps on the first row's plus button; the saved row must then hold quantity 5, and
        // the row price and the total must read Rp47.000 and Rp355.000.
        for (int i = 0; i < 4; i++) {
            kaos.findViewById(R.id.tambah_keranjang).performClick();
        }
        assertEquals("Rp47.000", ((TextView) kaos.findViewById(R.id.harga_keranjang)).getText().toString());
        assertEquals("Rp355.000", total.getText().toString());
        ((EditText) kaos.findViewById(R.id.catatan_keranjang)).setText("bungkus kado");
        // The server row is checked only once the next screen has started, so the saved quantity
        // and note are read after the cart was sent.
        keranjang.findViewById(R.id.konfirmasi_cart).performClick();
        tunggu(() -> shadowOf(keranjang).peekNextStartedActivity() != null);
        assertEquals(KonfirmasiTransaksi.class.getName(), shadowOf(keranjang).getNextStartedActivity().getComponent().getClassName());
        // Row 0 of the stored cart is the product row edited above.
        JSONObject baris = new JSONArray(server.state("keranjang")).getJSONObject(0);
        assertEquals(5, baris.getInt("jumlah"));
        assertEquals("bungkus kado", baris.getString("catatan"));
    }

    @Test
    public void keranjang_kembaliMenyimpanDulu() throws Exception {
        kirim("transaksi/cart.php", "id_user", "12", "token", "tok12", "id_barang", "15");
        KeranjangBelanja keranjang = buka(KeranjangBelanja.class);
        RecyclerView rv = keranjang.findViewById(R.id.keranjang_recyvle);
        tunggu(() -> rv.getAdapter() != null);
        ((EditText) baris(rv, 0).findViewById(R.id.catatan_keranjang)).setText("warna merah");
        // Back does not finish at once: the screen first saves the note and finishes only after
        // that, which the assertions on either side of the wait check.
        keranjang.onBackPressed();
        assertFalse(keranjang.isFinishing());
        tunggu(keranjang::isFinishing);
        assertEquals("warna merah", new JSONArray(server.state("keranjang")).getJSONObject(0).getString("catatan"));
    }

    @Test
    public void keranjang_hapusBarisMemuatUlang() throws Exception {
        kirim("transaksi/cart.php", "id_user", "12", "token", "tok12", "id_barang", "15");
        KeranjangBelanja keranjang = buka(KeranjangBelanja.class);
        RecyclerView rv = keranjang.findViewById(R.id.keranjang_recyvle);
        tunggu(() -> rv.getAdapter() != null);
        // Deleting the only row must reload the list and show the empty-state view, and the server
        // cart then serialises as an empty array.
        baris(rv, 0).findViewById(R.id.hapus_keranjang).performClick();
        tunggu(() -> keranjang.findViewById(R.id.keranjang_nodata).getVisibility() == View.VISIBLE);
        assertEquals("[]", server.state("keranjang"));
    }

    /** Sender, date and a camera photo filled in, then sent. */
    private static void isiDanKirim(KonfirmasiPembayaran bayar) {
        ((EditText) bayar.findViewById(R.id.nama_pengirim)).setText("Budi");
        ((EditText) bayar.findViewById(R.id.tanggal)).setText("2024-05-06");
        // Both permissions are granted up front so the picker is not held up by a permission
        // request.
        shadowOf(bayar.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        bayar.findViewById(R.id.pilih_gambar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the choice dialog started this intent; the result hands back a 40x30 bitmap in
        // the "data" extra, the form a camera thumbnail result takes.
        Intent kamera = shadowOf(bayar).getNextStartedActivity();
        shadowOf(bayar).receiveResult(kamera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        bayar.findViewById(R.id.button4).performClick();
    }

    @Test
    public void konfirmasiPembayaran_rekeningBelumTermuat() throws Exception {
        // Stopping the server before the screen opens makes the bank-account request fail, so the
        // account spinner gets no data.
        server.stop();
        KonfirmasiPembayaran bayar = buka(KonfirmasiPembayaran.class, "nomor_pembayaran", "INV240506001", "nama_bank", "Bank A");
        // A one-second wait lets the failed request finish before the server comes back on the
        // same ports.
        long mati = System.currentTimeMillis() + 1000;
        tunggu(() -> System.currentTimeMillis() > mati);
        server.start(18080, 443);
        isiDanKirim(bayar);
        // With no account list loaded, submitting must stop with a toast rather than send the
        // confirmation.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Rekening tujuan belum tersedia"));
        // The 1.5 s wait gives any stray request time to reach the server before checking that the
        // payment status did not turn to confirmed.
        long akhir = System.currentTimeMillis() + 1500;
        tunggu(() -> System.currentTimeMillis() > akhir);
        assertFalse(server.state("pesanan").contains("\"status_bayar\":\"di konfirmasi\""));
    }

    @Test
    public void konfirmasiPembayaran_tersimpan() throws Exception {
        KonfirmasiPembayaran bayar = buka(KonfirmasiPembayaran.class, "nomor_pembayaran", "INV240506001", "nama_bank", "Bank A");
        Spinner rekening = bayar.findViewById(R.id.spinner2);
        tunggu(() -> rekening.getAdapter() != null);
        // The spinner must preselect the account of the bank named in the nama_bank extra.
        assertEquals("Bank A 1234567 a.n. Toko Obrovo", rekening.getSelectedItem());
        isiDanKirim(bayar);
        tunggu(() -> shadowOf(bayar).peekNextStartedActivity() != null);
        Intent berhasil = shadowOf(bayar).getNextStartedActivity();
        assertEquals(KonfirmasiBerhasil.class.getName(), berhasil.getComponent().getClassName());
        // The stored confirmation row carries the sender's name and the URL of the uploaded proof
        // under the uploads/bukti path, and the order's payment status switches to confirmed.
        JSONObject konfirmasi = new JSONArray(server.state("konfirmasi")).getJSONObject(0);
        assertEquals("Budi", konfirmasi.getString("nama_pengirim"));
        assertTrue(konfirmasi.getString("url_path").startsWith("https://storage1.upload.example/uploads/bukti/"));
        assertTrue(server.state("pesanan").contains("\"status_bayar\":\"di konfirmasi\""));

        // The success screen is built from the very intent the payment screen sent, so it sees the
        // extras the app passed on.
        KonfirmasiBerhasil selesai = Robolectric.buildActivity(KonfirmasiBerhasil.class, berhasil).setup().get();
        // The regex keeps only the token starting with '#', so the check does not depend on the
        // wording around the order number.
        assertEquals("#INV240506001", ((TextView) selesai.findViewById(R.id.konfirmasi_nomor)).getText().toString().replaceAll(".*(#\\S+).*", "$1"));
        selesai.findViewById(R.id.home2).performClick();
        assertEquals(Dashboard.class.getName(), shadowOf(selesai).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabTransaksi_pesananPerTab() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        TransaksiFragment transaksi = fragmen(dashboard, TransaksiFragment.class);
        TransaksiFragment tab = transaksi;
        // Waits until all three tab pages exist and each shows some text with '#', the mark order
        // numbers carry, meaning every page's list has loaded.
        tunggu(() -> tab.getChildFragmentManager().getFragments().size() == 3
                && tab.getChildFragmentManager().getFragments().stream().allMatch(f -> teksTerlihat(f.getView()).contains("#")));
        // Pages are looked up by their class's simple name.
        java.util.Map<String, View> halaman = new java.util.HashMap<>();
        for (androidx.fragment.app.Fragment f : transaksi.getChildFragmentManager().getFragments()) {
            halaman.put(f.getClass().getSimpleName(), f.getView());
        }
        assertTrue(teksTerlihat(halaman.get("TagihanFragment")).contains("#INV240506001"));
        assertTrue(teksTerlihat(halaman.get("ProsesFragment")).contains("#INV240501002"));
        // The history page must hold exactly one order, offering a review action.
        RecyclerView riwayat = halaman.get("RiwayatFragment").findViewById(R.id.rv_proses);
        assertEquals(1, riwayat.getAdapter().getItemCount());
        assertTrue(teksTerlihat(riwayat).contains("Beri ulasan"));
        // Tapping the history card opens DetailPesanan for that order, its number passed in the
        // nomor_pembayaran extra.
        baris(riwayat, 0).findViewById(R.id.cardview_transaksi).performClick();
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DetailPesanan.class.getName(), detail.getComponent().getClassName());
        assertEquals("INV240420003", detail.getStringExtra("nomor_pembayaran"));

        // The tab's view made anew shows each order once, on the pages in view.
        dashboard.getSupportFragmentManager().beginTransaction().detach(transaksi).commitNow();
        dashboard.getSupportFragmentManager().beginTransaction().attach(transaksi).commitNow();
        // The wait ends when a history page has a view again and its list has an adapter.
        tunggu(() -> transaksi.getChildFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null
                && f.getClass().getSimpleName().equals("RiwayatFragment") && ((RecyclerView) f.getView().findViewById(R.id.rv_proses)).getAdapter() != null));
        for (androidx.fragment.app.Fragment f : transaksi.getChildFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("RiwayatFragment")) {
                assertEquals(1, ((RecyclerView) f.getView().findViewById(R.id.rv_proses)).getAdapter().getItemCount());
            }
        }
    }

    @Test
    public void detailPesanan_totalDanTerimaBarang() throws Exception {
        DetailPesanan detail = buka(DetailPesanan.class, "nomor_pembayaran", "INV240501002");
        TextView total = detail.findViewById(R.id.detail_total_pembayaran);
        // The wait ends once the total has text, meaning the order reply is on screen.
        tunggu(() -> total.getText().length() > 0);
        assertEquals("Rp170.000", ((TextView) detail.findViewById(R.id.detail_total_belanja)).getText().toString());
        assertEquals("Rp18.000", ((TextView) detail.findViewById(R.id.detail_total_ongkir)).getText().toString());
        // Rp170.000 of goods plus Rp18.000 of shipping gives the Rp188.000 payment total.
        assertEquals("Rp188.000", total.getText().toString());
        assertFalse(detail.findViewById(R.id.detail_konfirmasi).isShown());
        assertEquals("Jl. Dago 1", ((TextView) detail.findViewById(R.id.alamat)).getText().toString());
        // This order stands at step 4 of the progress bar before receipt; confirming receipt must
        // move it to 5.
        assertEquals(4, ((StateProgressBar) detail.findViewById(R.id.state_transaksi)).getCurrentStateNumber());
        Button terima = detail.findViewById(R.id.btn_konfirmasi);
        assertEquals(View.VISIBLE, terima.getVisibility());
        // The button opens a dialog whose konfirmasi_btn sends the receipt; the test waits first
        // for the server status, then for the refreshed status text.
        terima.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.konfirmasi_btn).performClick();
        tunggu(() -> server.state("pesanan").contains("\"diterima\""));
        tunggu(() -> ((TextView) detail.findViewById(R.id.detail_status_kirim)).getText().toString().equals("DITERIMA"));
        assertEquals(5, ((StateProgressBar) detail.findViewById(R.id.state_transaksi)).getCurrentStateNumber());
    }

    @Test
    public void detailPesanan_batalkanDanHitungMundur() throws Exception {
        DetailPesanan detail = buka(DetailPesanan.class, "nomor_pembayaran", "INV240506001");
        TextView hitung = detail.findViewById(R.id.txt_counter);
        tunggu(() -> hitung.getText().length() > 0);
        // The countdown must read 22 or 23 hours with any minutes and seconds, which leaves room
        // for time passed since the payment deadline was set.
        assertTrue(hitung.getText().toString(), hitung.getText().toString().matches("2[23]:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.belum_bayar).getVisibility());
        assertEquals("Konfirmasi Otomatis", ((TextView) detail.findViewById(R.id.detail_konfirmasi)).getText().toString());
        assertTrue(detail.findViewById(R.id.detail_konfirmasi).isShown());
        // The first item row shows quantity times unit price, here 2 x Rp50.000.
        assertEquals("2 x Rp50.000", ((TextView) baris(detail.findViewById(R.id.rv_detail), 0).findViewById(R.id.jumlah_detail)).getText().toString());
        // Cancelling goes through the options menu and the dialog's positive button; the screen
        // then returns to Dashboard and the server order is marked cancelled.
        shadowOf(detail).clickMenuItem(R.id.hapus_transaksi);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tunggu(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(Dashboard.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.state("pesanan").contains("\"di batalkan\""));
    }

    @Test
    public void lacakKiriman_timelinePerHari() {
        DetailPesanan detail = buka(DetailPesanan.class, "nomor_pembayaran", "INV240501002");
        RecyclerView rv = detail.findViewById(R.id.rv_detail);
        tunggu(() -> rv.getAdapter() != null);
        // The track button on the first item row opens the tracking view as a fragment tagged
        // LACAK.
        baris(rv, 0).findViewById(R.id.lacak_detail).performClick();
        tunggu(() -> detail.getSupportFragmentManager().findFragmentByTag("LACAK") != null
                && detail.getSupportFragmentManager().findFragmentByTag("LACAK").getView() != null);
        View lacak = detail.getSupportFragmentManager().findFragmentByTag("LACAK").getView();
        // The shipment's product names are joined with commas and closed with a period.
        assertEquals("Kemeja Flanel, Kaos Katun.", ((TextView) lacak.findViewById(R.id.resi_list_produk)).getText().toString());
        RecyclerView timeline = lacak.findViewById(R.id.recycler_lacak);
        tunggu(() -> timeline.getAdapter() != null);
        // Three timeline entries fall on two days: header id 0 for the first entry and 1 for the
        // next two, so entries of one day share one header.
        assertEquals(3, timeline.getAdapter().getItemCount());
        id.RESI.ActivityAdapter adapter = (id.RESI.ActivityAdapter) timeline.getAdapter();
        assertEquals(0, adapter.getHeaderId(0));
        assertEquals(1, adapter.getHeaderId(1));
        assertEquals(1, adapter.getHeaderId(2));
        // The first timeline row's visible text must include the event text from the server's
        // tracking data.
        assertTrue(teksTerlihat(baris(timeline, 0)).contains("With delivery courier"));
    }
}
