/*
 * Checks pure rules from GueUtils and CounterClass directly. It then checks screen behaviour
 * through built activities: opening hours set on the server's shop object, empty lists for an
 * account with no data, a stopped server, and a su file on disk.
 */
package co.obrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.obrovo.AKUN.AlamatSaya;
import co.obrovo.AKUN.FavoriteActivity;
import co.obrovo.KONFIRMASI.CounterClass;
import co.obrovo.KONFIRMASI.KeranjangBelanja;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the jobs rest on: prices, wholesale tiers and shipping totals, dates, the shop's opening hours, the
 * payment countdown, empty lists, failed requests and a rooted device.
 */
public class AturanTest extends UjiAplikasi {

    @Test
    public void hargaGrosirDanOngkir() {
        // Prices get Rp and dot thousand separators. The text "null" gives Rp0, and an already
        // formatted price comes back unchanged.
        assertEquals("Rp1.250.000", GueUtils.getAngkaHarga("1250000"));
        assertEquals("Rp0", GueUtils.getAngkaHarga("null"));
        assertEquals("Rp15.000", GueUtils.getAngkaHarga("Rp15.000"));
        String tier = "[{\"jumlah\":5,\"harga\":47000},{\"jumlah\":10,\"harga\":45000}]";
        // A tier applies from its jumlah upward. 4 is below the first tier and gives 0, 5 gives
        // 47000, and 12 takes the highest tier it reaches, 45000. Empty tier text also gives 0.
        assertEquals(0, GueUtils.hitungGrosir(tier, 4));
        assertEquals(47000, GueUtils.hitungGrosir(tier, 5));
        assertEquals(45000, GueUtils.hitungGrosir(tier, 12));
        assertEquals(0, GueUtils.hitungGrosir("", 12));
        TextView satuan = new TextView(app());
        // Below every tier the unit price is used: 4 × 50000 + 8000 = 208000. The given TextView
        // then shows the unit price.
        assertEquals(4 * 50000 + 8000, GueUtils.hitungHargaOngkir(tier, 4, 50000, 8000, satuan));
        assertEquals("Rp50.000", satuan.getText().toString());
        // At 10 the tier price applies: 10 × 45000 + 8000 = 458000, and the TextView shows
        // Rp45.000.
        assertEquals(10 * 45000 + 8000, GueUtils.hitungHargaOngkir(tier, 10, 50000, 8000, satuan));
        assertEquals("Rp45.000", satuan.getText().toString());
        // With tier text "null" and a null TextView, the total is just 3 × 50000 = 150000.
        assertEquals(3 * 50000, GueUtils.hitungHargaOngkir("null", 3, 50000, 0, null));
        assertEquals(Integer.valueOf(1), GueUtils.convertDouble(300));
        assertEquals(Integer.valueOf(2), GueUtils.convertDouble(1500));
    }

    @Test
    public void formatTanggal() {
        assertEquals("Diupdate pada 6 May 2024, jam 15:05WIB", GueUtils.getDateFromString("2024-05-06 15:05:00"));
        // Unparseable input gives an empty string, not an exception.
        assertEquals("", GueUtils.getDateFromString("bukan tanggal"));
        // The second argument picks the input pattern: 0 for a date only, 1 for a date with time.
        // Both produce the day and a short month name.
        assertEquals("08 Mei", GueUtils.tanggaldikit("2024-05-08", 0));
        assertEquals("22 Apr", GueUtils.tanggaldikit("2024-04-22 14:02", 1));
    }

    @Test
    public void hitungMundurPembayaran() {
        // One second before the 24-hour deadline the counter is 1, exactly at the deadline it is
        // 0, and an unparseable start date also gives 0.
        assertEquals(1, new CounterClass(24, "2024-05-06 10:00:00", "2024-05-07 09:59:59").initCounter());
        assertEquals(0, new CounterClass(24, "2024-05-06 10:00:00", "2024-05-07 10:00:00").initCounter());
        assertEquals(0, new CounterClass(24, "rusak", "2024-05-07 10:00:00").initCounter());
    }

    /**
     * Puts the same hours object under days 1 to 7 of jam_buka, or leaves jam_buka empty when
     * given null. It builds a Dashboard and returns getLibur once the getVersiPopup condition
     * holds.
     */
    private boolean libur(JSONObject jam) throws Exception {
        JSONObject semua = new JSONObject();
        for (int hari = 1; hari <= 7; hari++) {
            if (jam != null) {
                semua.put(String.valueOf(hari), jam);
            }
        }
        server.toko().put("jam_buka", semua);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        tunggu(() -> !GueUtils.getVersiPopup(dashboard).equals("none"));
        return GueUtils.getLibur(dashboard);
    }

    @Test
    public void jamBukaToko() throws Exception {
        // "o":"all" keeps the shop open. Equal open and close times, and no hours at all, both
        // count as closed.
        assertFalse(libur(new JSONObject("{\"o\":\"all\"}")));
        assertTrue(libur(new JSONObject("{\"o\":\"12:00\",\"c\":\"12:00\"}")));
        assertTrue(libur(null));
    }

    @Test
    public void daftarKosong() {
        // Account 13 has no addresses, favourites or cart items, so each screen must show its
        // no-data view. The cart total then reads 0,-.
        login("13", "tok13");
        AlamatSaya alamat = Robolectric.buildActivity(AlamatSaya.class).setup().get();
        tunggu(() -> alamat.findViewById(R.id.alamat_nodata).getVisibility() == View.VISIBLE);
        FavoriteActivity favorit = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        tunggu(() -> favorit.findViewById(R.id.no_fav).getVisibility() == View.VISIBLE);
        KeranjangBelanja keranjang = Robolectric.buildActivity(KeranjangBelanja.class).setup().get();
        tunggu(() -> keranjang.findViewById(R.id.keranjang_nodata).getVisibility() == View.VISIBLE);
        assertEquals("0,-", ((TextView) keranjang.findViewById(R.id.total_belanja)).getText().toString());
    }

    @Test
    public void permintaanGagal_onTimeOut() {
        login("12", "tok12");
        // With the server stopped, the cart falls back to its no-data view with the confirm button
        // hidden, and the product detail screen finishes.
        server.stop();
        KeranjangBelanja keranjang = Robolectric.buildActivity(KeranjangBelanja.class).setup().get();
        tunggu(() -> keranjang.findViewById(R.id.keranjang_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, keranjang.findViewById(R.id.konfirmasi_cart).getVisibility());
        Detail_Barang detail = Robolectric.buildActivity(Detail_Barang.class,
                new Intent(app(), Detail_Barang.class).putExtra("id_barang", "15")).setup().get();
        tunggu(detail::isFinishing);
    }

    @Test
    public void perangkatRoot_diblokir() throws Exception {
        // Creates a su file under /data/local. The two flags record which folders existed
        // beforehand, so the finally block removes only what this test made.
        File su = new File("/data/local/su");
        boolean adaData = new File("/data").exists();
        boolean buatFolder = su.getParentFile().mkdirs();
        assertTrue(su.createNewFile());
        try {
            login("12", "tok12");
            Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
            tunggu(dashboard::isFinishing);
            // Dashboard must finish, a rooted entry must reach the server log, and the stored user
            // id must be reset to none.
            tunggu(() -> server.state("log").contains("rooted"));
            assertEquals("none", GueUtils.id_user(dashboard));
        } finally {
            su.delete();
            // Folders are deleted child first, because File.delete fails on a non-empty directory.
            // /data is removed only if it did not exist before.
            if (buatFolder) {
                su.getParentFile().delete();
                if (!adaData) {
                    su.getParentFile().getParentFile().delete();
                }
            }
        }
    }
}
