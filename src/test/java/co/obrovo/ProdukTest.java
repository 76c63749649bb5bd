/*
 * Opens Detail_Barang as user 12 for product 15, a plain item with wholesale prices, colours and
 * sizes, and product 16, which has variants. It drives the detail fields, slider and image viewer,
 * buy-now and cart dialogs, favourites, shipping cost and share options. Each test checks the
 * intents started, the text shown and the rows the server stores. setelanToko runs first in every
 * test, and buka waits until the page has loaded.
 */
package co.obrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.KONFIRMASI.KonfirmasiTranskasiSingle;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import id.costum.TouchImageView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 6-12: the product page, its image viewer, buy now, cart, favourites, shipping cost and sharing.
 */
public class ProdukTest extends UjiAplikasi {

    /**
     * Copies the server's pengaturan_lanjutan into GueUtils. A test that edits these settings on
     * the server must save them again, as bagikanProdukFoto does, or the page keeps the old copy.
     */
    @Before
    public void setelanToko() throws Exception {
        login("12", "tok12");
        GueUtils.setPengaturanLanjutan(app(), server.toko().getJSONObject("setting_aplikasi").getJSONObject("pengaturan_lanjutan").toString());
    }

    /**
     * The product id goes in the id_barang extra. A non-empty title together with a visible share
     * button is taken as the product having loaded.
     */
    private Detail_Barang buka(String idBarang) {
        Intent intent = new Intent(app(), Detail_Barang.class).putExtra("id_barang", idBarang);
        Detail_Barang detail = Robolectric.buildActivity(Detail_Barang.class, intent).setup().get();
        TextView judul = detail.findViewById(R.id.judul_detail);
        tunggu(() -> judul.getText().length() > 0 && detail.findViewById(R.id.share_produk).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String teks(Detail_Barang detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Dispatches a DOWN then an UP touch event, so handlers that listen for touches, not only
     * clicks, see a complete tap.
     */
    private static void sentuh(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * The price is Rp50.000 against an original Rp65.000, a cut of 15000/65000, about 23.1%, shown
     * as 23% OFF. Wholesale tiers, colours and stock appear as text. JNE, TIKI, the custom courier
     * and COD are shown, and POS is hidden. The slider holds two images.
     */
    @Test
    public void halamanProduk_terisi() {
        Detail_Barang detail = buka("15");
        assertEquals("Kaos Katun", teks(detail, R.id.judul_detail));
        assertEquals("Rp50.000", teks(detail, R.id.harga_detail));
        assertEquals("Rp65.000", teks(detail, R.id.harga_asli));
        assertEquals("23% OFF", teks(detail, R.id.diskon));
        assertEquals("5 - 9 produk = Rp47.000\n10 > produk = Rp45.000", teks(detail, R.id.grosir));
        assertEquals("Merah, Biru", teks(detail, R.id.detail_warna));
        assertEquals("10 produk", teks(detail, R.id.detail_stok));
        for (int kurir : new int[]{R.id.jne, R.id.tiki, R.id.kostum, R.id.cod}) {
            assertEquals(View.VISIBLE, detail.findViewById(kurir).getVisibility());
        }
        assertEquals(View.GONE, detail.findViewById(R.id.pos).getVisibility());
        RecyclerView ulasan = detail.findViewById(R.id.rv_ulasan_produk);
        tunggu(() -> ulasan.getAdapter() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.card_ulasan).getVisibility());
        assertTrue(teksTerlihat(ulasan).contains("Bagus, adem"));
        SliderLayout slider = detail.findViewById(R.id.slider);
        // The real count is used because the infinite pager adapter repeats its pages.
        assertEquals(2, ((InfinitePagerAdapter) ((ViewPagerEx) slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager))
                .getAdapter()).getRealCount());
    }

    /**
     * For product 16 the price becomes the variants' lowest to highest, and the stock lists each
     * variant with its count.
     */
    @Test
    public void produkVarian_rentangHarga() {
        Detail_Barang detail = buka("16");
        assertEquals("Rp120.000 ~ Rp135.000", teks(detail, R.id.harga_detail));
        assertEquals("Merah L ~ 4 produk.\nHijau XL ~ 3 produk.\n", teks(detail, R.id.detail_stok));
    }

    /**
     * Tapping the slide opens the detail_gambar fragment with two thumbnails, and each one loads a
     * different bitmap through Picasso. With storage permissions granted, save_preview adds
     * exactly one file to the public Downloads folder.
     */
    @Test
    public void penampilGambar_gantiDanSimpan() {
        Detail_Barang detail = buka("15");
        SliderLayout slider = detail.findViewById(R.id.slider);
        detail.onSliderClick(slider.getCurrentSlider());
        tunggu(() -> detail.getSupportFragmentManager().findFragmentByTag("detail_gambar") != null);
        Fragment gambar = detail.getSupportFragmentManager().findFragmentByTag("detail_gambar");
        TouchImageView besar = gambar.getView().findViewById(R.id.iv_content);
        LinearLayout preview = gambar.getView().findViewById(R.id.linier_preview);
        tunggu(() -> preview.getChildCount() == 2);
        preview.getChildAt(0).performClick();
        tunggu(() -> besar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Bitmap pertama = ((BitmapDrawable) besar.getDrawable()).getBitmap();
        preview.getChildAt(1).performClick();
        tunggu(() -> ((BitmapDrawable) besar.getDrawable()).getBitmap() != pertama);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File unduhan = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Downloads may not exist before the first save, so the count starts at 0 in that case.
        int sebelum = unduhan.exists() ? unduhan.list().length : 0;
        gambar.getView().findViewById(R.id.save_preview).performClick();
        assertEquals(sebelum + 1, unduhan.list().length);
    }

    /**
     * The quantity starts at 1: plus gives 2 and minus gives 1 again. Plus on an empty field gives
     * 1, so an empty field is read as 0. Colour chip 0 (Merah), size chip 1 (L) and the note kado
     * make up catatan_tambahan. A plain product sends no varian.
     */
    @Test
    public void beliSekarang_keCheckout() {
        Detail_Barang detail = buka("15");
        detail.findViewById(R.id.Beli_Button).performClick();
        Dialog beli = ShadowDialog.getLatestDialog();
        EditText jumlah = beli.findViewById(R.id.jumlah3);
        sentuh(beli.findViewById(R.id.tambah3));
        assertEquals("2", jumlah.getText().toString());
        sentuh(beli.findViewById(R.id.kurang3));
        assertEquals("1", jumlah.getText().toString());
        jumlah.setText("");
        sentuh(beli.findViewById(R.id.tambah3));
        assertEquals("1", jumlah.getText().toString());
        ((Chip) ((ChipGroup) beli.findViewById(R.id.chip_grup_warna)).getChildAt(0)).setChecked(true);
        ((Chip) ((ChipGroup) beli.findViewById(R.id.chip_grup_ukuran)).getChildAt(1)).setChecked(true);
        ((EditText) beli.findViewById(R.id.catatan_tambahan_single)).setText("kado");
        beli.findViewById(R.id.beli).performClick();
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals(KonfirmasiTranskasiSingle.class.getName(), checkout.getComponent().getClassName());
        assertEquals("15", checkout.getStringExtra("id_barang"));
        assertEquals("1", checkout.getStringExtra("jumlah_item"));
        assertEquals("Warna dipilih: Merah.\nUkuran dipilih: L.\nCatatan Tambahan: kado", checkout.getStringExtra("catatan_tambahan"));
        assertEquals(null, checkout.getStringExtra("varian"));
    }

    /**
     * For product 16 the option chips load from the server. Choosing the first one sends variant
     * id 3, and the note lists the variant Merah L and the option.
     */
    @Test
    public void beliVarian_opsiDanVarianTerkirim() {
        Detail_Barang detail = buka("16");
        detail.findViewById(R.id.Beli_Button).performClick();
        Dialog beli = ShadowDialog.getLatestDialog();
        ChipGroup opsi = beli.findViewById(R.id.chip_grup_opsi);
        tunggu(() -> opsi.getChildCount() == 2);
        ((Chip) opsi.getChildAt(0)).setChecked(true);
        beli.findViewById(R.id.beli).performClick();
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals("3", checkout.getStringExtra("varian"));
        assertEquals("\nVarian : Merah L\nOpsi : Lengan panjang.", checkout.getStringExtra("catatan_tambahan"));
    }

    /**
     * A plain product goes into the cart at once. The server row's id_cart 1215 is user 12
     * followed by product 15, with jumlah 1.
     */
    @Test
    public void tambahKeranjang_tersimpan() throws Exception {
        Detail_Barang detail = buka("15");
        detail.findViewById(R.id.Keranjang_Button).performClick();
        tunggu(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lihat_keranjang) != null);
        assertEquals("Kaos Katun", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nama_barang_add2)).getText().toString());
        JSONObject baris = new JSONArray(server.state("keranjang")).getJSONObject(0);
        assertEquals("1215", baris.getString("id_cart"));
        assertEquals(1, baris.getInt("jumlah"));
    }

    /**
     * A variant product shows a picker first. Idling the main looper after setSelection(1)
     * delivers the spinner's selection callback before Beli is pressed. The saved id_cart 12164
     * joins user 12, product 16 and variant 4.
     */
    @Test
    public void tambahKeranjangVarian_lewatItemMultiBuy() throws Exception {
        Detail_Barang detail = buka("16");
        detail.findViewById(R.id.Keranjang_Button).performClick();
        Dialog pilih = ShadowDialog.getLatestDialog();
        Spinner varian = pilih.findViewById(R.id.spinner_varian);
        varian.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pilih.findViewById(R.id.beli).performClick();
        tunggu(() -> server.state("keranjang").contains("12164"));
        assertEquals("4", new JSONArray(server.state("keranjang")).getJSONObject(0).getString("id_varian"));
    }

    /**
     * The favourite button posts product 15. Once "15" appears in the server's favorit state, a
     * dialog reports that the product was added.
     */
    @Test
    public void tambahFavorit_tersimpan() throws Exception {
        Detail_Barang detail = buka("15");
        detail.findViewById(R.id.fab).performClick();
        tunggu(() -> server.state("favorit").contains("\"15\""));
        tunggu(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.nama_fav) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nama_fav)).getText().toString().contains("ditambahkan ke favorit"));
    }

    /**
     * The CEK_ONGKIR dialog first uses the user's main address, district Coblong, and lists each
     * courier's service, price and estimate, plus the store's own courier. A chosen location then
     * cascades: province 3 loads Surabaya as the city, which loads Gubeng as the district, and JNE
     * REG becomes Rp18.000.
     */
    @Test
    public void cekOngkir_alamatUtamaDanPilihan() {
        Detail_Barang detail = buka("15");
        detail.findViewById(R.id.ongkir_barang).performClick();
        tunggu(() -> detail.getSupportFragmentManager().findFragmentByTag("CEK_ONGKIR") != null);
        View dialog = detail.getSupportFragmentManager().findFragmentByTag("CEK_ONGKIR").getView();
        TextView hasil = dialog.findViewById(R.id.hasil_txt);
        tunggu(() -> ((TextView) dialog.findViewById(R.id.kec_user)).getText().toString().equals("Coblong"));
        dialog.findViewById(R.id.btn_cek_ongkir).performClick();
        tunggu(() -> hasil.getText().length() > 0);
        assertEquals("JNE - REG. Rp8.000,-  Estimasi 2-3 hari\n\nTIKI - ECO. Rp7.000,-  Estimasi 3-4 hari\n\nKurir Toko = Rp10.000", hasil.getText().toString());

        ((RadioButton) dialog.findViewById(R.id.radio_pilih_lokasi)).setChecked(true);
        Spinner provinsi = dialog.findViewById(R.id.provinsi_ongkir);
        Spinner kota = dialog.findViewById(R.id.kota_ongkir);
        Spinner kecamatan = dialog.findViewById(R.id.kec_ongkir);
        provinsi.setSelection(3);
        tunggu(() -> kota.getAdapter() != null && "Surabaya".equals(kota.getSelectedItem()));
        tunggu(() -> kecamatan.getAdapter() != null && "Gubeng".equals(kecamatan.getSelectedItem()));
        // The result is cleared so the wait below only passes on the new result, not on the one
        // from the main address.
        hasil.setText("");
        dialog.findViewById(R.id.btn_cek_ongkir).performClick();
        tunggu(() -> hasil.getText().length() > 0);
        assertTrue(hasil.getText().toString().startsWith("JNE - REG. Rp18.000,-"));
    }

    /**
     * Share option 0 copies an https link to the clipboard. Option 1 starts a chooser whose
     * wrapped send intent carries the name, the price line and the description.
     */
    @Test
    public void bagikanProduk_linkDanTeks() {
        Detail_Barang detail = buka("15");
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        detail.findViewById(R.id.share_produk).performClick();
        AlertDialog pilihan = (AlertDialog) ShadowDialog.getLatestDialog();
        pilihan.getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://"));
        detail.findViewById(R.id.share_produk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent kirim = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String teks = kirim.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(teks, teks.startsWith("Kaos Katun\nHarga : Rp50.000\n\nKaos katun 30s"));
        assertNotNull(teks);
    }

    @Test
    public void bagikanProdukFoto_gambarProduk() throws Exception {
        server.toko().getJSONObject("setting_aplikasi").getJSONObject("pengaturan_lanjutan").getJSONObject("list_share").put("s2", true);
        GueUtils.setPengaturanLanjutan(app(), server.toko().getJSONObject("setting_aplikasi").getJSONObject("pengaturan_lanjutan").toString());
        Detail_Barang detail = buka("15");
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        detail.findViewById(R.id.share_produk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        tunggu(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent kirim = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", kirim.getType());
        android.net.Uri gambar = kirim.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(gambar), String.valueOf(gambar).startsWith("content://"));
        try (java.io.InputStream in = detail.getContentResolver().openInputStream(gambar)) {
            byte[] data = in.readAllBytes();
            int piksel = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(1, 1);
            boolean fotoProduk = false;
            for (String foto : new String[]{"k1.png", "k2.png"}) { // the colours the stand-in gives the product's photos
                // Each photo's expected colour is the absolute hashCode of its file name modulo
                // 0xFFFFFF. Red, green and blue must each be within 4 of the pixel's channels at
                // (1,1).
                int warna = Math.abs(foto.hashCode()) % 0xFFFFFF;
                fotoProduk |= Math.abs((warna >> 16) - (piksel >> 16 & 0xFF)) <= 4 && Math.abs((warna >> 8 & 0xFF) - (piksel >> 8 & 0xFF)) <= 4
                        && Math.abs((warna & 0xFF) - (piksel & 0xFF)) <= 4;
            }
            assertTrue(Integer.toHexString(piksel), fotoProduk);
        }

        // A photo shared on its own goes as a file's Uri too.
        detail.shareItem(((SliderLayout) detail.findViewById(R.id.slider)).getCurrentSlider().getUrl());
        // shareItem takes the current slide's URL, and the chooser again wraps an intent whose
        // stream extra is a Uri.
        tunggu(() -> shadowOf(detail).peekNextStartedActivity() != null);
        kirim = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(kirim.getExtras().get(Intent.EXTRA_STREAM) instanceof android.net.Uri);
    }
}
