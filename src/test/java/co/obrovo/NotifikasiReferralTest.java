/*
 * Tests NotifikasiActivity and ReferralActivity against the shop server. The read-notifications
 * list loads eight rows, then more once its scroll view reaches the end. A text notification given
 * by extras shows only its title and body. The referral tests join the programme, rename and copy
 * the code, check the history a second user sees, and check the error shown when the server is
 * down.
 */
package co.obrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.NOTIFIKASI.NotifikasiActivity;
import co.obrovo.Referral.InfoReferralFragment;
import co.obrovo.Referral.ReferralActivity;
import co.obrovo.Referral.RiwayatReferralFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 25 and 26: the notifications already read, 8 a page; the referral programme and its history.
 */
public class NotifikasiReferralTest extends UjiAplikasi {

    /**
     * Nine notifications for user 12 are added, and each is marked read through get_notif.php. The
     * first page shows 8 rows, and scrolling to the bottom loads the next page so the count
     * reaches 11.
     */
    @Test
    public void notifikasiDibaca_delapanPerHalaman() throws Exception {
        login("12", "tok12");
        for (int i = 0; i < 9; i++) {
            server.tambah("notifikasi", "{\"id_notifikasi\":\"" + (50 + i) + "\",\"untuk\":\"12\",\"judul_notif\":\"Info " + i
                    + "\",\"isi_notif\":\"Isi " + i + "\",\"tipe_tujuan\":\"barang\",\"tujuan\":\"16\",\"tanggal\":\"2024-04-0" + (i + 1) + " 08:00:00\"}");
            kirim("akun/get_notif.php", "id_user", "12", "token", "tok12", "id_notifikasi", String.valueOf(50 + i));
        }
        NotifikasiActivity notif = Robolectric.buildActivity(NotifikasiActivity.class).setup().get();
        RecyclerView rv = notif.findViewById(R.id.rv_sudah_dibaca);
        tunggu(() -> rv.getAdapter() != null);
        assertEquals(8, rv.getAdapter().getItemCount());
        NestedScrollView gulir = notif.findViewById(R.id.nested_notif);
        // The scroll view is measured and laid out by hand with a 600-pixel viewport. Scrolling to
        // 100000 then lands at its end, which triggers the next page.
        gulir.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        gulir.layout(0, 0, 1080, 600);
        gulir.scrollTo(0, 100000);
        tunggu(() -> rv.getAdapter().getItemCount() == 11);
        // The list is laid out up to 20000 pixels tall so every row is bound and its text can be
        // read. The first row is Pesanan dikirim, ahead of the added items.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 20000);
        String teks = teksTerlihat(rv);
        assertTrue(teks, teks.startsWith("Pesanan dikirim\n"));
        // The third row points to a product, so clicking it starts Detail_Barang.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent tujuan = shadowOf(notif).getNextStartedActivity();
        assertEquals(Detail_Barang.class.getName(), tujuan.getComponent().getClassName());
    }

    /**
     * The title and body come from the judul and isi extras, as a text push passes isi, and
     * halaman_isi shows just those two texts.
     */
    @Test
    public void notifikasiTeks_tampil() {
        Intent intent = new Intent(app(), NotifikasiActivity.class).putExtra("judul", "Info").putExtra("isi", "Toko libur hari raya");
        NotifikasiActivity notif = Robolectric.buildActivity(NotifikasiActivity.class, intent).setup().get();
        assertEquals("Info\nToko libur hari raya\n", teksTerlihat(notif.findViewById(R.id.halaman_isi)));
    }

    /**
     * User 12 starts with an empty history, joins and gets code BUDI12. Saving ani13 as a custom
     * name leaves the code at BUDI12 with the main referral section shown. budiku is accepted and
     * shown upper-case as BUDIKU, which copy_ref puts on the clipboard. Logged in as 13, the
     * history has one row that mentions Citra.
     */
    @Test
    public void referral_gabungKodeDanRiwayat() throws Exception {
        login("12", "tok12");
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        RecyclerView belumAda = fragmen(referral, RiwayatReferralFragment.class).getView().findViewById(R.id.rv_referal);
        tunggu(() -> belumAda.getAdapter() != null);
        assertEquals(0, belumAda.getAdapter().getItemCount());
        View info = fragmen(referral, InfoReferralFragment.class).getView();
        tunggu(() -> info.findViewById(R.id.btn_gabung_ref).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.btn_gabung_ref).performClick();
        TextView kode = info.findViewById(R.id.txt_ref);
        tunggu(() -> kode.getText().toString().equals("BUDI12"));
        ((TextView) info.findViewById(R.id.nama_kostum)).setText("ani13");
        info.findViewById(R.id.btn_simpan_ref).performClick();
        tunggu(() -> info.findViewById(R.id.liner_refutama).getVisibility() == View.VISIBLE && kode.getText().toString().equals("BUDI12"));
        ((TextView) info.findViewById(R.id.nama_kostum)).setText("budiku");
        info.findViewById(R.id.btn_simpan_ref).performClick();
        tunggu(() -> kode.getText().toString().equals("BUDIKU"));
        info.findViewById(R.id.copy_ref).performClick();
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BUDIKU", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        login("13", "tok13");
        ReferralActivity ani = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        View riwayat = fragmen(ani, RiwayatReferralFragment.class).getView();
        RecyclerView rv = riwayat.findViewById(R.id.rv_referal);
        tunggu(() -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 2000);
        assertTrue(teksTerlihat(rv).contains("Citra"));
    }

    /**
     * The server stops only after the join button is visible, so the page loaded normally and the
     * join request itself fails with Gagal terhubung. The server is restarted on ports 18080 and
     * 443 for the tests that follow.
     */
    @Test
    public void referral_gabungTanpaServer() throws Exception {
        login("12", "tok12");
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        View info = fragmen(referral, InfoReferralFragment.class).getView();
        tunggu(() -> info.findViewById(R.id.btn_gabung_ref).getVisibility() == View.VISIBLE);
        server.stop();
        info.findViewById(R.id.btn_gabung_ref).performClick();
        TextView pesan = info.findViewById(R.id.txt_notjoin);
        tunggu(() -> pesan.isShown() && pesan.getText().toString().startsWith("Gagal terhubung"));
        server.start(18080, 443);
    }
}
