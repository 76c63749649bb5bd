/*
 * Exercises the review and testimonial screens under Robolectric against the per-test local shop
 * server: editing an existing review from an order, paging through all reviews of a product in a
 * dialog, and listing and writing testimonials. Dialogs are found by fragment tag through tampil,
 * which runs the looper until the tagged fragment has a view. gulirKeAkhir lays a list out and
 * scrolls it to its end so the next page loads. Extra rows are seeded with server.tambah before a
 * screen opens, and results are read back through the server's own endpoints with kirim.
 */
package co.obrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.RIWAYAT_TRANSAKSI.DetailPesanan;
import co.obrovo.ULASAN.DialogSemuaUlasan;
import co.obrovo.ULASAN.TestimoniActivity;

import com.squareup.picasso.Picasso;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/**
 * Jobs 22-24: writing a review, all reviews page by page, testimonials.
 */
public class UlasanTest extends UjiAplikasi {

    @Before
    public void masuk() {
        login("12", "tok12");
    }

    /**
     * Waits until the fragment with this tag is added and has created its view, then returns that
     * view; show() commits asynchronously, so a lookup made straight after it could return null.
     */
    private static View tampil(androidx.fragment.app.FragmentActivity activity, String tag) {
        tunggu(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void gulirKeAkhir(RecyclerView rv) {
        // The first measure and layout give the list a 1080x1920 size so it can place rows; after
        // scrolling, a second pass is needed for the last position to be laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    @Test
    public void ulasan_ubahDariPesanan() throws Exception {
        // This order already has a review, so the review button appears once the order has loaded
        // and the dialog opens prefilled.
        DetailPesanan detail = Robolectric.buildActivity(DetailPesanan.class,
                new Intent(app(), DetailPesanan.class).putExtra("nomor_pembayaran", "INV240420003")).setup().get();
        tunggu(() -> detail.findViewById(R.id.detail_btn_ulasan).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.detail_btn_ulasan).performClick();
        View dialog = tampil(detail, "ulasan");
        EditText isi = dialog.findViewById(R.id.txt_ulasan_lengkap);
        // The text and the rating of 5 come from the saved review; waiting on the text makes sure
        // loading finished before the fields are edited.
        tunggu(() -> isi.getText().toString().equals("Bagus, adem"));
        assertEquals(5, (int) ((RatingBar) dialog.findViewById(R.id.ratingBar)).getRating());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        isi.setText("Cukup, jahitan agak longgar");
        dialog.findViewById(R.id.btn_ulasan).performClick();
        tunggu(() -> "Sukses: Terimakasih telah memberi ulasan di aplikasi Obrovo".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the product's reviews back from the server: the first entry must carry the new
        // rating and text, and the tally must count exactly one 3-star review.
        JSONObject semua = new JSONObject(kirim("ulasan/get_semua_ulasan.php", "id_barang", "15", "sort", "0"));
        JSONObject ulasan = semua.getJSONArray("semua_ulasan").getJSONObject(0);
        assertEquals(3, ulasan.getInt("rating"));
        assertEquals("Cukup, jahitan agak longgar", ulasan.getString("isi_ulasan"));
        assertEquals(1, semua.getJSONObject("total_rating").getInt("ra3"));
    }

    /** Twelve more reviews of product 15, and the dialog of all its reviews, loaded. */
    private DialogSemuaUlasan bukaSemuaUlasan(Dashboard host) throws Exception {
        // Twelve reviews by user 13, ids 100 to 111, each a day later than the one before, are
        // added for product 15.
        for (int i = 0; i < 12; i++) {
            server.tambah("ulasan", "{\"id_ulasan\":\"" + (100 + i) + "\",\"id_user\":\"13\",\"id_barang\":\"15\",\"rating\":4,\"isi_ulasan\":\"Ulasan " + i
                    + "\",\"anonim\":\"1\",\"url_gambar_ulasan\":null,\"tanggal\":\"2024-05-" + (10 + i) + "\",\"balasan_admin\":null}");
        }
        DialogSemuaUlasan semua = new DialogSemuaUlasan();
        Bundle argumen = new Bundle();
        argumen.putString("id_barang", "15");
        argumen.putString("ulasan_title", "Kaos Katun");
        semua.setArguments(argumen);
        // The dialog takes id_barang and ulasan_title as arguments and is shown on the host's
        // fragment manager under the tag tampil looks for.
        semua.show(host.getSupportFragmentManager(), "semua_ulasan");
        RecyclerView rv = tampil(host, "semua_ulasan").findViewById(R.id.rv_semua_ulasan);
        tunggu(() -> rv.getAdapter() != null);
        return semua;
    }

    @Test
    public void semuaUlasan_sepuluhPerHalaman() throws Exception {
        Dashboard host = Robolectric.buildActivity(Dashboard.class).setup().get();
        RecyclerView rv = bukaSemuaUlasan(host).getView().findViewById(R.id.rv_semua_ulasan);
        // After the first page the count is 3 + 10; scrolling to the end fetches the next page and
        // brings it to 3 + 13.
        assertEquals(3 + 10, rv.getAdapter().getItemCount());
        gulirKeAkhir(rv);
        tunggu(() -> rv.getAdapter().getItemCount() == 3 + 13);
        // A second scroll to the end and a 3 s wait must add no rows, since no further page is
        // left.
        gulirKeAkhir(rv);
        long akhir = System.currentTimeMillis() + 3000;
        tunggu(() -> System.currentTimeMillis() > akhir);
        assertEquals(3 + 13, rv.getAdapter().getItemCount());
    }

    @Test
    public void semuaUlasan_ditutupSaatMemuatLagi() throws Exception {
        Dashboard host = Robolectric.buildActivity(Dashboard.class).setup().get();
        DialogSemuaUlasan semua = bukaSemuaUlasan(host);
        // Scrolling to the end starts the next page load; the dialog is dismissed before that
        // reply is handled, and the 2 s idle lets the reply arrive while the dialog must stay
        // removed.
        gulirKeAkhir(semua.getView().findViewById(R.id.rv_semua_ulasan));
        semua.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(semua.isAdded());
    }

    @Test
    public void testimoni_daftarDanTulis() throws Exception {
        // Eleven testimonials are added so that one lies beyond a first list of ten.
        for (int i = 0; i < 11; i++) {
            server.tambah("testimoni", "{\"id_user\":\"13\",\"isi_testimoni\":\"Testimoni nomor " + i + "\",\"tingkat_kepuasan\":\"puas\",\"url_gambar_testimoni\":null,\"tanggal\":\"2024-04-" + (10 + i) + "\"}");
        }
        TestimoniActivity testimoni = Robolectric.buildActivity(TestimoniActivity.class).setup().get();
        RecyclerView rv = testimoni.findViewById(R.id.rv_testimoni);
        tunggu(() -> rv.getAdapter() != null);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, testimoni.findViewById(R.id.ulasan_nodata).getVisibility());

        // liner_ulasan opens the testimonial dialog tagged testimoni; its send button gets a
        // listener only when the dialog is ready, hence the wait.
        testimoni.findViewById(R.id.liner_ulasan).performClick();
        View dialog = tampil(testimoni, "testimoni");
        EditText isi = dialog.findViewById(R.id.txt_testimoni_lengkap);
        tunggu(() -> dialog.findViewById(R.id.btn_testimoni).hasOnClickListeners());
        // A short text must set an error on the field.
        isi.setText("Terlalu pendek");
        dialog.findViewById(R.id.btn_testimoni).performClick();
        assertTrue(isi.getError() != null);
        // Choosing the not-satisfied card changes the label, and the saved level must become
        // kurang_puas.
        dialog.findViewById(R.id.card_tidak_puas).performClick();
        assertEquals("Kurang Puas", ((TextView) dialog.findViewById(R.id.txt_puas_tidak)).getText().toString());
        isi.setText("Pengiriman agak lambat tetapi barangnya sesuai dengan deskripsi.");
        dialog.findViewById(R.id.btn_testimoni).performClick();
        // Polls the testimonial list until the new text appears; kirimDiam turns a failed request
        // into an empty string, so a failure only means another round of waiting.
        tunggu(() -> server.state("user") != null && kirimDiam().contains("Pengiriman agak lambat"));
        // The new testimonial must come first in sort 0 and carry user 12's stored name.
        JSONObject baru = new JSONObject(kirim("ulasan/get_semua_testimoni.php", "sort", "0")).getJSONArray("data").getJSONObject(0);
        assertEquals("kurang_puas", baru.getString("tingkat_kepuasan"));
        assertEquals("Budi", baru.getString("nama_user"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void testimoni_kartuDipakaiUlangTanpaFotoLama() throws Exception {
        // User 13's profile is saved with a photo URL on the upload host, so testimonials by user
        // 13 load that photo.
        String foto = ShopServer.HOST_UPLOAD + "/uploads/produk/promo.png";
        kirim("akun/info_akun.php", "id_user", "13", "token", "tok13", "simpan", "ya", "nama_user", "Ani", "tanggal_lahir", "1999-01-01",
                "jenis_kelamin", "Perempuan", "nomor_telepon", "081200000013", "url_path", foto);
        // Both testimonials are dated after the seeded ones so they take rows 0 and 1: row 0 by
        // user 13, row 1 by user 14, whose card the test expects to have no photo.
        server.tambah("testimoni", "{\"id_user\":\"13\",\"isi_testimoni\":\"Dengan foto\",\"tingkat_kepuasan\":\"puas\",\"url_gambar_testimoni\":null,\"tanggal\":\"2099-01-02\"}");
        server.tambah("testimoni", "{\"id_user\":\"14\",\"isi_testimoni\":\"Tanpa foto\",\"tingkat_kepuasan\":\"puas\",\"url_gambar_testimoni\":null,\"tanggal\":\"2099-01-01\"}");
        // Dropping the photo from Picasso's memory cache makes the load slow enough to still be
        // running when the card is rebound.
        Picasso.with(app()).invalidate(foto);
        TestimoniActivity testimoni = Robolectric.buildActivity(TestimoniActivity.class).setup().get();
        RecyclerView rv = testimoni.findViewById(R.id.rv_testimoni);
        tunggu(() -> rv.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // One view holder is made by hand and bound twice, as a recycled card is reused when
        // scrolling.
        RecyclerView.ViewHolder kartu = adapter.createViewHolder(rv, adapter.getItemViewType(0));
        adapter.onBindViewHolder(kartu, 0);
        // The card is bound to the row without a photo while its photo is still loading.
        adapter.onBindViewHolder(kartu, 1);
        long akhir = System.currentTimeMillis() + 1500;
        tunggu(() -> System.currentTimeMillis() > akhir);
        // After the first row's load has had time to finish, the reused card must show no image
        // and the initial text, so the old photo did not land on the second row.
        assertNull(((ImageView) kartu.itemView.findViewById(R.id.img_testimoni_user)).getDrawable());
        assertEquals("C", ((TextView) kartu.itemView.findViewById(R.id.inisial)).getText().toString());
    }

    /**
     * Wraps kirim for use inside tunggu, whose condition cannot throw checked exceptions; any
     * failure returns an empty string, which keeps the wait going.
     */
    private static String kirimDiam() {
        try {
            return kirim("ulasan/get_semua_testimoni.php", "sort", "0");
        } catch (Exception e) {
            return "";
        }
    }
}
