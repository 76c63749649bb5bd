/*
 * Shows one product's detail screen and starts buying, carting, favouriting, reviewing and sharing
 * from it. onCreate reads "id_barang" from the intent and posts a detail request. Every server
 * reply comes back through onTaskCompleted, and its integer code says which request it answers: 1
 * is the detail, 2 a cart add, 3 a favourite add and 4 the reviews. addData fills the views from
 * the detail JSON and stores stock, variants, wholesale tiers, digital or preorder settings and
 * share options in fields. It then attaches the button listeners that read those fields and starts
 * the review request. A posted review triggers a fresh detail request, so addData can run several
 * times and each run replaces what the last one set.
 */
package co.obrovo;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AKUN.CHAT.ChatActivity;
import co.obrovo.AKUN.FavoriteActivity;
import co.obrovo.AKUN.InformasiUser;
import co.obrovo.KONFIRMASI.KeranjangBelanja;
import co.obrovo.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.obrovo.ULASAN.DialogUlasan;
import co.obrovo.ULASAN.List_SemuaUlasan;
import co.obrovo.ULASAN.RecycleUlasan;
import co.obrovo.ULASAN.UlasanListener;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

/**
 * Acts as its own network callback, slider click and page listener, buy-confirmation target and
 * review listener, so every dialog and request it starts reports back into this same instance.
 */
public class Detail_Barang extends AppCompatActivity
        implements AsyncTaskCompleteListener, BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, OnBuyConfirm, UlasanListener {

    private LinearLayout beli, keranjang;
    private FloatingActionButton fab, fab_keranjang, fab_chat;
    /**
     * js_ulasan holds the review configuration read in addData and is null when none exists.
     * js_share holds the share switches s0 to s3 and is null until the advanced settings turn
     * sharing on.
     */
    JSONObject js_ulasan, js_share;
    /**
     * Plain text of the long HTML description, kept for the share text built by getDeskripsi.
     */
    String plainTextFromHTML;
    private String id_barang, url;
    /**
     * Stock from the last detail reply, handed to ItemSingleBuy when a single purchase dialog
     * opens.
     */
    private int stok;
    /**
     * Renders the long HTML description; scripting is switched off in onCreate before any content
     * is loaded.
     */
    private WebView deskripsi_panjang;
    private TextView
            judul_detail, harga_detail, detail_sku,
            detail_merek, detail_warna, detail_ukuran,
            detail_berat, detail_kondisi, detail_isi,
            detail_garansi, detail_stok, detail_tanggal,
            deskripsi_singkat, kondisi, diskon;
    private LinearLayout
            linier_sku, linier_merek, linier_warna,
            linier_ukuran, linier_isi, linier_diskon;
    /**
     * Image carousel filled by getSlide_Gambar; its current slide is also the picture that
     * shareProduk sends.
     */
    private SliderLayout mDemoSlider;
    /**
     * Product variants parsed from the "varian" array. It stays null when the reply's first
     * variant entry has status "none", and the buy and cart listeners then fall back to the colour
     * and size chips.
     */
    private ArrayList<ListVarian> list_varian;
    // Pengaturan Lanjutan
    private Button ongkir_barang, ajukan_pertanyaan;
    private Button detail_btn_ulasan;
    // Share Produk
    private ImageButton share_produk;
    private ProgressBar progress_detail;
    private CardView card_ket_bar;
    // Harga Asli
    private TextView harga_asli;
    //Untuk Varian
    private List<String> chipWarna;
    /**
     * Image URLs in slider order, handed whole to the full-screen image dialog so it can page
     * through every picture.
     */
    ArrayList<String> url_maps;
    /**
     * chipUkuran, with chipWarna above it, holds the size and colour options parsed from JSON
     * array strings. addData recreates both lists on every run, so values never pile up across
     * reloads.
     */
    private List<String> chipUkuran;
    /**
     * Preorder day count as the server sent it, or null when the product has no preorder setting.
     */
    String jumlah_preorder = null;
    /**
     * Minimum purchase quantity, or null when "setting_barang" has no "min_beli".
     */
    Integer min_beli = null;
    /**
     * Set when any courier entry is named "PRODUK DIGITAL"; the advanced settings then keep the
     * shipping-cost button hidden.
     */
    private Boolean produk_digital = false;
    /**
     * Input prompt for the purchase dialog: built from the "digital" setting, or from
     * "caption_fisik" with input type "teks" and not required, and otherwise left null.
     */
    InfoDigital infoDigital = null;

    /**
     * Binds the toolbar and views and posts the detail request with code 1, whose reply reaches
     * addData through onTaskCompleted. The buy, cart, favourite and share listeners are not
     * attached here, because they depend on data that only addData has.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_barang);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDemoSlider = findViewById(R.id.slider);
        ajukan_pertanyaan = findViewById(R.id.ajukan_pertanyaan);
        linier_diskon = findViewById(R.id.linier_diskon);
        progress_detail = findViewById(R.id.progress_detail);
        diskon = findViewById(R.id.diskon);
        share_produk = findViewById(R.id.share_produk);
        ongkir_barang = findViewById(R.id.ongkir_barang);
        harga_asli = findViewById(R.id.harga_asli);
        // Product id from the launching intent; it goes into every request, the chat intent, the
        // review dialog and the product link.
        id_barang = getIntent().getStringExtra("id_barang");
        fab_keranjang = findViewById(R.id.fab_keranjang);
        fab_chat = findViewById(R.id.fab_chat);
        fab = findViewById(R.id.fab);

        // The request carries the endpoint URL, an "r" value from a string resource and the
        // product id, and its reply is tagged code 1.
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.helpclient) + "detail_barang.php");
        params.put("r", getString(R.string.width_sign_title));
        params.put("id_barang", id_barang);
        new OkhttpRequester(this, params, 1, this);

        detail_sku = findViewById(R.id.detail_sku);
        detail_merek = findViewById(R.id.detail_merek);
        detail_warna = findViewById(R.id.detail_warna);
        detail_ukuran = findViewById(R.id.detail_ukuran);
        detail_berat = findViewById(R.id.detail_berat);
        detail_kondisi = findViewById(R.id.detail_kondisi);
        detail_isi = findViewById(R.id.detail_isi);
        detail_garansi = findViewById(R.id.detail_garansi);
        detail_stok = findViewById(R.id.detail_stok);
        detail_tanggal = findViewById(R.id.detail_tanggal);
        detail_btn_ulasan = findViewById(R.id.detail_btn_ulasan);
        judul_detail = findViewById(R.id.judul_detail);
        harga_detail = findViewById(R.id.harga_detail);
        kondisi = findViewById(R.id.kondisi);
        deskripsi_panjang = findViewById(R.id.deskripsi_panjang);
        // The description HTML comes from the server, so it is displayed with scripting disabled.
        deskripsi_panjang.getSettings().setJavaScriptEnabled(false);
        // Tambahkan Deskripsi Singkat
        deskripsi_singkat = findViewById(R.id.deskripsi_singkat);

        linier_sku = findViewById(R.id.linier_sku);
        linier_merek = findViewById(R.id.linier_merek);
        linier_warna = findViewById(R.id.linier_warna);
        linier_ukuran = findViewById(R.id.linier_ukuran);
        linier_isi = findViewById(R.id.linier_isi);

        // Uses the layout's own indicator view instead of the slider's default one.
        mDemoSlider.setCustomIndicator(findViewById(R.id.indikator));

        beli = findViewById(R.id.Beli_Button);
        keranjang = findViewById(R.id.Keranjang_Button);

        // Opening chat first needs GueUtils.onStatusAkunCheck to pass; the chat screen gets the
        // product id and the title currently shown.
        ajukan_pertanyaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GueUtils.onStatusAkunCheck(Detail_Barang.this)) {
                    Intent chat = new Intent(Detail_Barang.this, ChatActivity.class);
                    chat.putExtra("id_barang", id_barang);
                    chat.putExtra("nama_barang", judul_detail.getText().toString());
                    startActivity(chat);
                }
            }
        });

        // Brand-specific labels replace the default stock and description headings, but only when
        // BrandUtls returns a value for the key.
        if (BrandUtls.getTeksnIcon(this, "txt_6") != null) {
            TextView txt_stok_head = findViewById(R.id.txt_6);
            txt_stok_head.setText(BrandUtls.getTeksnIcon(this, "txt_6"));
        }

        if (BrandUtls.getTeksnIcon(this, "txt_7") != null) {
            TextView txt_ket_produk = findViewById(R.id.txt_7);
            txt_ket_produk.setText(BrandUtls.getTeksnIcon(this, "txt_7"));
        }
    }

    /**
     * The toolbar's up arrow closes this screen instead of going to a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A request timeout closes the screen, whichever request timed out.
     */
    @Override
    public void onTimeOut() {
        finish();
    }

    /**
     * Dispatches replies by request code: 1 rebuilds the page, 2 confirms a cart add, 3 confirms a
     * favourite and 4 builds the review list. The progress bar is hidden for every code, including
     * ones no branch handles.
     */
    @Override
    public void onTaskCompleted(String response, int code) {
        progress_detail.setVisibility(View.GONE);
        if (code == 1) {
            addData(response);
        } else if (code == 2) {
            // Cart reply: a "cart" array whose first object carries "status". A malformed reply
            // only shows the retry warning.
            try {
                JSONObject object = new JSONObject(response);
                JSONArray hasil = object.getJSONArray("cart");
                JSONObject data = hasil.getJSONObject(0);

                // On "ok" a custom dialog opens that offers to go to the cart or keep shopping.
                // Any other status gives an error toast.
                if (data.optString("status").equals("ok")) {
                    final Dialog settingsDialog = new Dialog(this);
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View v = getLayoutInflater().inflate(R.layout.add_keranjang_dialog, null);
                    settingsDialog.setContentView(v);
                    settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView nama_barang_add2 = v.findViewById(R.id.nama_barang_add2);
                    ImageView image_chart5 = v.findViewById(R.id.img_5);
                    // A brand image replaces the layout's cart picture only when BrandUtls returns
                    // a non-empty URL; Picasso shows a placeholder while loading and the cart
                    // drawable on error.
                    String image_chart_url = BrandUtls.getTeksnIcon(this, "img_5");
                    if (image_chart_url != null) {
                        if (!TextUtils.isEmpty(image_chart_url)) {
                            Picasso.with(this)
                                    .load(image_chart_url)
                                    .placeholder(R.drawable.progress_image)
                                    .error(R.drawable.keranjang)
                                    .into(image_chart5);
                        }
                    }


                    Button tambah_keranjang = v.findViewById(R.id.keranjang_add);
                    Button lihat_keranjang = v.findViewById(R.id.lihat_keranjang);

                    // Opens the cart screen, then dismisses the dialog.
                    lihat_keranjang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent keranjang = new Intent(Detail_Barang.this, KeranjangBelanja.class);
                            startActivity(keranjang);
                            settingsDialog.dismiss();
                        }
                    });

                    // This button only closes the dialog, so the user stays on the product.
                    tambah_keranjang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingsDialog.dismiss();
                        }
                    });

                    nama_barang_add2.setText(judul_detail.getText().toString());
                    settingsDialog.show();

                } else {
                    Toasty.error(this, "Item gagal ditambahkan", Toast.LENGTH_LONG, true).show();
                }
            } catch (final JSONException e) {
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        } else if (code == 3) {
            // A product already among the favourites still counts as added
            if (!GueUtils.cek_status(this, response) && !GueUtils.cek_duplikat(this, response)) {
                Toasty.error(this, "Produk gagal ditambahkan ke favorit", Toast.LENGTH_LONG).show();
                return;
            }
            // Favourite confirmation dialog, built the same way as the cart dialog but with its
            // own layout.
            final Dialog settingsDialog = new Dialog(this);
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View v = getLayoutInflater().inflate(R.layout.add_favorite_dialog, null);
            settingsDialog.setContentView(v);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView nama_fav = v.findViewById(R.id.nama_fav);
            Button lihat_fav = v.findViewById(R.id.lihat_fav);
            Button tutup_fav = v.findViewById(R.id.tutup_fav);

            lihat_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent detail = new Intent(Detail_Barang.this, FavoriteActivity.class);
                    startActivity(detail);
                    settingsDialog.dismiss();
                }
            });

            tutup_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsDialog.dismiss();
                }
            });

            // The message is the product title shown on screen with a fixed suffix on a second
            // line.
            nama_fav.setText(judul_detail.getText().toString() + "\n" + "ditambahkan ke favorit");
            settingsDialog.show();
        } else if (code == 4) {
            // Review reply: builds one mixed list for RecycleUlasan in which each entry's first
            // argument selects its row type. Type 4 is a header, 1 the user's own review, 2 the
            // rating counts, 3 another user's review, 5 the empty-list entry and 6 the closing
            // entry.
            try {
                JSONObject object = new JSONObject(response);
                ArrayList<List_SemuaUlasan> list = new ArrayList<>();

                List_SemuaUlasan ulasan;
                // "ulasan_saya" is the string "none" when the server has nothing for this user;
                // otherwise it is an object.
                if (!object.optString("ulasan_saya").equals("none")) {
                    JSONObject utama = object.getJSONObject("ulasan_saya");
                    // A user with at least one transaction but no rating yet ("rating" is the
                    // string "null") gets the write-review button instead of an own-review row.
                    // For example, total_transaksi 2 with rating "null" calls initializeUlasan.
                    if (utama.optInt("total_transaksi") > 0 &&
                            utama.optString("rating").equals("null")) {
                        initializeUlasan();
                    } else {
                        // An existing rating adds a "Ulasan Saya" header followed by the user's
                        // own review as a type 1 row.
                        if (!utama.optString("rating").equals("null")) {
                            list.add(new List_SemuaUlasan(4, "Ulasan Saya"));
                            ulasan = new List_SemuaUlasan(1, utama.optString("id_ulasan"),
                                    utama.optString("isi_ulasan"), utama.optString("tanggal_ulasan"),
                                    utama.optString("url_gambar_ulasan"), utama.optString("nama_user"),
                                    utama.optString("foto_profil"), utama.optString("anonim"),
                                    utama.optInt("rating"), utama.optString("balasan_admin"));
                            list.add(ulasan);
                        }
                    }
                }

                // Rating summary: counts for five down to one star, passed in that order as one
                // type 2 row under a header.
                if (object.has("total_rating")) {
                    JSONObject rating = object.getJSONObject("total_rating");
                    list.add(new List_SemuaUlasan(4, "Rating Produk"));
                    List_SemuaUlasan rate = new List_SemuaUlasan(2, rating.optInt("ra5"),
                            rating.optInt("ra4"), rating.optInt("ra3"),
                            rating.optInt("ra2"), rating.optInt("ra1"));
                    list.add(rate);
                }

                // With no reviews a single type 5 entry stands in. Otherwise a header, one type 3
                // row per review and a closing type 6 entry are added.
                if (object.optString("semua_ulasan").equals("none")) {
                    list.add(new List_SemuaUlasan(5, ""));
                } else {
                    list.add(new List_SemuaUlasan(4, "Ulasan Produk"));
                    JSONArray semua = object.getJSONArray("semua_ulasan");
                    for (int ss = 0; ss < semua.length(); ss++) {
                        JSONObject sem = semua.getJSONObject(ss);
                        ulasan = new List_SemuaUlasan(3, sem.optString("id_ulasan"),
                                sem.optString("isi_ulasan"), sem.optString("tanggal_ulasan"),
                                sem.optString("url_gambar_ulasan"), sem.optString("nama_user"),
                                sem.optString("foto_profil"), sem.optString("anonim"),
                                sem.optInt("rating"), sem.optString("balasan_admin"));
                        list.add(ulasan);
                    }
                    list.add(new List_SemuaUlasan(6, ""));
                }

                // When there are no reviews and the config's "radio_ulasan_view" is 1, the method
                // returns early and the card keeps the visibility the layout gave it. In every
                // other case the card is shown.
                if (object.optString("semua_ulasan").equals("none") &&
                        js_ulasan != null && js_ulasan.optInt("radio_ulasan_view") == 1) {
                    return;
                } else {
                    final CardView card_ulasan = findViewById(R.id.card_ulasan);
                    card_ulasan.setVisibility(View.VISIBLE);
                }

                // A new adapter is built on each reply, so a refresh after a new review replaces
                // the list completely. Any exception in this branch ends it without a message.
                RecyclerView rv_ulasan_produk = findViewById(R.id.rv_ulasan_produk);
                RecycleUlasan adapter = new RecycleUlasan(Detail_Barang.this,
                        list, id_barang, judul_detail.getText().toString());
                LinearLayoutManager llm = new LinearLayoutManager(Detail_Barang.this);

                rv_ulasan_produk.setHasFixedSize(true);
                rv_ulasan_produk.setLayoutManager(llm);
                rv_ulasan_produk.setAdapter(adapter);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Fills the screen from the detail reply, which holds "data", "gambar", "varian" and
     * "ekspedisi" arrays. It stores what the buy, cart and share actions need in fields, then
     * attaches those listeners and starts the review request. It runs again after each new review,
     * so it resets the chip lists and rebuilds the slider each time.
     */
    private void addData(String response) {
        try {
            JSONObject object = new JSONObject(response);

            // Fresh lists on every run keep chip options from doubling when the page reloads.
            chipWarna = new ArrayList<>();
            chipUkuran = new ArrayList<>();

            JSONArray hasil = object.getJSONArray("data");
            JSONObject data = hasil.getJSONObject(0);

            // The first data row's status "none" means the product is unavailable: a toast is
            // shown and the screen closes before anything is filled.
            if (data.optString("status").equals("none")) {
                Toasty.warning(this, "Produk ini tidak tersedia",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Each data row writes to the same views, so when there are several rows the last one
            // decides what is shown.
            for (int i = 0; i < hasil.length(); i++) {
                JSONObject barang = hasil.getJSONObject(i);
                // A deleted product gets a warning and finish(); the loop itself continues with
                // this row.
                if (barang.optInt("dihapus") == 1) {
                    Toasty.warning(this, "Produk ini telah dihapus",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                judul_detail.setText(barang.optString("nama_barang"));
                harga_detail.setText(GueUtils.getAngkaHarga(barang.optString("harga_barang")));
                kondisi.setText(barang.optString("kondisi_barang"));
                kondisi.setVisibility(View.VISIBLE);
                detail_kondisi.setText(barang.optString("kondisi_barang"));


                //Deskripsi Singkat
                if (barang.optString("deskripsi_singkat").equals("null") || barang.optString("deskripsi_singkat").equals("")) {
                    deskripsi_singkat.setVisibility(View.GONE);
                } else {
                    deskripsi_singkat.setText(barang.optString("deskripsi_singkat"));
                }
                // Zero or negative stock overrides the short description, even a hidden one, with
                // an out-of-stock message in red and makes it visible.
                if (barang.optInt("stok_barang") <= 0) {
                    deskripsi_singkat.setText("Stok produk ini sedang kosong.");
                    deskripsi_singkat.setTextColor(Color.parseColor("#ff6054"));
                    deskripsi_singkat.setVisibility(View.VISIBLE);
                }


                //Deskripsi Panjang
                String mime = "text/html";
                String encoding = "utf-8";
                // The description is HTML-unescaped before loading, which turns text such as
                // "&lt;b&gt;" back into markup the WebView renders. The null base URL gives it no
                // origin to resolve relative links against.
                deskripsi_panjang.loadDataWithBaseURL(null,
                        HtmlEscape.unescapeHtml(barang.optString("deskripsi_panjang")),
                        mime, encoding, null);

                // The share text is taken from the raw field rather than the unescaped one, with
                // the HTML tags stripped.
                plainTextFromHTML = Html.fromHtml(barang.optString("deskripsi_panjang")).toString();

                if (barang.optString("sku").equals("null") || barang.optString("sku").equals("")) {
                    linier_sku.setVisibility(View.GONE);
                } else {
                    detail_sku.setText(barang.optString("sku"));
                }
                if (barang.optString("merek").equals("null") || barang.optString("merek").equals("")) {
                    linier_merek.setVisibility(View.GONE);
                } else {
                    detail_merek.setText(barang.optString("merek"));
                }
                if (barang.optString("warna").equals("null") || barang.optString("warna").equals("")) {
                    linier_warna.setVisibility(View.GONE);
                } else {
                    // The colour field arrives as a JSON array string. Brackets and quotes are
                    // removed and commas get a following space, so ["Merah","Biru"] becomes
                    // "Merah, Biru".
                    detail_warna.setText(barang.optString("warna").replace("[", "")
                            .replace("]", "").replace("\"", "").replace(",", ", "));
                }
                if (barang.optString("ukuran").equals("null") || barang.optString("ukuran").equals("")) {
                    linier_ukuran.setVisibility(View.GONE);
                } else {
                    detail_ukuran.setText(barang.optString("ukuran").replace("[", "")
                            .replace("]", "").replace("\"", "").replace(",", ", "));
                }
                // Weight is shown with a "gr" suffix exactly as sent, for example "250gr".
                detail_berat.setText(barang.optString("berat") + "gr");
                if (barang.optString("dalam_kotak").equals("null") || barang.optString("dalam_kotak").equals("")) {
                    linier_isi.setVisibility(View.GONE);
                } else {
                    detail_isi.setText(barang.optString("dalam_kotak"));
                }

                // Missing warranty text ("null" or empty) shows a fixed no-warranty label instead
                // of hiding the row.
                if (barang.optString("garansi").equals("null") || barang.optString("garansi").equals("")) {
                    detail_garansi.setText("Tidak ada garansi");
                } else {
                    detail_garansi.setText(barang.optString("garansi"));
                }

                // The discount row appears only when the original price is present and not "0".
                // The zero check also keeps the percentage below from dividing by zero.
                if (!barang.optString("harga_barang_asli").equals("0") && !barang.optString("harga_barang_asli").equals("null") && !barang.optString("harga_barang_asli").equals("")) {
                    linier_diskon.setVisibility(View.VISIBLE);
                    // Discount percentage = (original − price) / original × 100, floored. For
                    // example 200000 and 133000 give 67000 / 200000 × 100 = 33.5, shown as "33%
                    // OFF".
                    double potongan = ((barang.optDouble("harga_barang_asli") - barang.optDouble("harga_barang")) / barang.optDouble("harga_barang_asli")) * 100;

                    diskon.setText(String.valueOf(Math.round(Math.floor(potongan))) + "% OFF");
                    harga_asli.setText(GueUtils.getAngkaHarga(barang.optString("harga_barang_asli")));
                    harga_asli.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Stock is kept as an int for the purchase dialog but displayed as the raw string
                // with a " produk" suffix.
                stok = barang.optInt("stok_barang");
                detail_stok.setText(barang.optString("stok_barang") + " produk");
                detail_tanggal.setText(barang.optString("tanggal"));

                getSupportActionBar().setTitle(barang.optString("nama_barang"));
                // The whole reply is passed on, because the slider reads the separate "gambar"
                // array.
                getSlide_Gambar(response, barang.optString("nama_barang"));

                // Colour and size become purchase options only when GueUtils.cekList accepts the
                // string; each array element becomes one chip.
                if (GueUtils.cekList(barang.optString("warna"))) {
                    JSONArray var = new JSONArray(barang.optString("warna"));
                    for (int ii = 0; ii < var.length(); ii++) {
                        chipWarna.add(var.getString(ii));
                    }
                }

                if (GueUtils.cekList(barang.optString("ukuran"))) {
                    JSONArray var = new JSONArray(barang.optString("ukuran"));
                    for (int ii = 0; ii < var.length(); ii++) {
                        chipUkuran.add(var.getString(ii));
                    }
                }

                // Everything from here to the variant price range shares one try. An exception
                // anywhere in it ends the block with no message, so the remaining steps for this
                // row are skipped.
                try {
                    if (!barang.optString("harga_grosir").equals("null") && !barang.optString("harga_grosir").equals("")) {
                        JSONArray grosir = new JSONArray(barang.optString("harga_grosir"));
                        if (grosir.length() > 0) {
                            CardView card_grosir = findViewById(R.id.card_grosir);
                            StringBuilder infoGrosir = new StringBuilder();
                            // The index is advanced inside the body so that the next tier can be
                            // read. Each tier's upper bound is one less than the next tier's
                            // quantity.
                            for (int gg = 0; gg < grosir.length(); ) {
                                JSONObject gros = grosir.getJSONObject(gg);
                                gg++;
                                // Example: tiers at 5 and 10 give "5 - 9 produk = <price>"
                                // followed by "10 > produk = <price>". The last tier has no upper
                                // bound and no trailing newline.
                                if (grosir.length() > gg) {
                                    JSONObject kosong = grosir.getJSONObject(gg);
                                    int kos = kosong.optInt("jumlah") - 1;
                                    infoGrosir.append(gros.optInt("jumlah"))
                                            .append(" - ").append(String.valueOf(kos))
                                            .append(" produk").append(" = ")
                                            .append(GueUtils.getAngkaHarga(gros.optString("harga")))
                                            .append("\n");
                                } else {
                                    infoGrosir.append(gros.optInt("jumlah")).append(" >")
                                            .append(" produk").append(" = ")
                                            .append(GueUtils.getAngkaHarga(gros.optString("harga")));
                                }
                            }
                            card_grosir.setVisibility(View.VISIBLE);
                            TextView grosir_info = findViewById(R.id.grosir);
                            grosir_info.setText(infoGrosir);
                        }
                    }


                    // On a rooted device the user id is reported with request code 8, the account
                    // is logged out and the screen closes.
                    if (GueUtils.isRootedDevice()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.helpclient) + "rooted.php");
                        params.put("id_user", GueUtils.id_user(this));

                        new OkhttpRequester(this, params, 8, this);

                        GueUtils.logout(this);
                        Toasty.error(this, "Aplikasi tidak bisa berjalan pada Android root", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    // "setting_barang" is a JSON object stored as a string. Its cashback, digital,
                    // physical caption, preorder and minimum-purchase keys are each optional and
                    // handled on their own.
                    if (!barang.optString("setting_barang").equals("") && !barang.optString("setting_barang").equals("null")) {
                        try {
                            JSONObject setting_barang = new JSONObject(barang.optString("setting_barang"));
                            // Cashback is shown only when GueUtils.getStatusSaldo is true.
                            if (GueUtils.getStatusSaldo(this)) {
                                if (setting_barang.has("cashback")) {
                                    LinearLayout linier_cash_detail = findViewById(R.id.linier_cash_detail);
                                    TextView caption_cash = findViewById(R.id.caption_cash);
                                    TextView jumlah_cash = findViewById(R.id.jumlah_cash);
                                    linier_cash_detail.setVisibility(View.VISIBLE);

                                    TextView info_cash = findViewById(R.id.info_cash);
                                    JSONObject cashback = setting_barang.getJSONObject("cashback");
                                    if (cashback.has("caption")) {
                                        caption_cash.setVisibility(View.VISIBLE);
                                        caption_cash.setText(cashback.optString("caption"));
                                    }
                                    // Percent cashback shows the rate together with a cap and a
                                    // minimum purchase. Any other type shows a fixed amount with
                                    // only the minimum purchase.
                                    if (cashback.optString("tipe_cashback").equals("persen")) {
                                        jumlah_cash.setText("Cashback " + cashback.optString("jumlah_cashback") + "%");
                                        info_cash.setText("Maksimal cashback " + GueUtils.getAngkaHarga(cashback.optString("maksimal_cashback"))
                                                + ", dengan minimum pembelian " + GueUtils.getAngkaHarga(cashback.optString("minimum_pembelian")));
                                    } else {
                                        jumlah_cash.setText("Cashback " + GueUtils.getAngkaHarga(cashback.optString("jumlah_cashback")));
                                        info_cash.setText("Minimum pembelian " + GueUtils.getAngkaHarga(cashback.optString("minimum_pembelian")));
                                    }
                                }
                            }

                            // A digital product supplies the prompt caption, input type and
                            // required flag that ItemSingleBuy receives.
                            if (setting_barang.has("digital")) {

                                JSONObject konfig_data = setting_barang.getJSONObject("digital");

                                Boolean wajib_isi = konfig_data.optBoolean("wajib_isi");
                                infoDigital = new InfoDigital(
                                        konfig_data.optString("caption"),
                                        konfig_data.optString("tipe_input"),
                                        wajib_isi);

                                // A true "hide_ket" hides the description card.
                                if (konfig_data.has("hide_ket") &&
                                        konfig_data.optBoolean("hide_ket")) {
                                    card_ket_bar = findViewById(R.id.card_ket_bar);
                                    card_ket_bar.setVisibility(View.GONE);
                                }
                            } else if (setting_barang.has("caption_fisik")) {
                                // Without a digital setting, "caption_fisik" still gives the
                                // purchase dialog an optional text prompt.
                                infoDigital = new InfoDigital(
                                        setting_barang.optString("caption_fisik"),
                                        "teks",
                                        false
                                );
                            }

                            // The preorder day count is shown with " Hari" and kept as a string
                            // for the purchase dialog.
                            if (setting_barang.has("preorder")) {
                                LinearLayout preorder_linier = findViewById(R.id.linier_preorder);
                                preorder_linier.setVisibility(View.VISIBLE);

                                TextView preorder_amount = findViewById(R.id.preorder);
                                preorder_amount.setText(setting_barang.optString("preorder") + " Hari");
                                TextView preorder_info = findViewById(R.id.preorder_info);
                                preorder_info.setVisibility(View.VISIBLE);
                                jumlah_preorder = setting_barang.optString("preorder");
                            }

                            // The minimum purchase is shown with " item" and kept as an Integer,
                            // which also goes to the variant dialog.
                            if (setting_barang.has("min_beli")) {
                                LinearLayout min_buy = findViewById(R.id.linier_minbeli);
                                min_buy.setVisibility(View.VISIBLE);

                                TextView amount_min = findViewById(R.id.minbeli);
                                amount_min.setText(setting_barang.optString("min_beli") + " item");
                                min_beli = setting_barang.optInt("min_beli");
                            }

                        } catch (JSONException e) {
                            Toasty.warning(this, "Silahkan ulangi kembali",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    JSONArray var_data = object.getJSONArray("varian");
                    // A first entry with status "none" means the product has no variants, and
                    // list_varian keeps its earlier value.
                    if (var_data.getJSONObject(0).optString("status").equals("none")) {
                    } else {
                        try {
                            list_varian = new ArrayList<>();

                            for (int aa = 0; aa < var_data.length(); aa++) {
                                JSONObject dataVarian = var_data.getJSONObject(aa);
                                //Ubah Opsi Variasi Dari String JSONArray to Object
                                JSONArray jsonArray = new JSONArray(dataVarian.optString("opsi_varian"));
                                ArrayList<String> listdata = new ArrayList<>();

                                for (int ii = 0; ii < jsonArray.length(); ii++) {
                                    listdata.add(jsonArray.optString(ii));
                                }

                                // Each variant's "opsi_varian" is a JSON array string parsed into
                                // option strings; "multi_varian" equal to 1 becomes true through
                                // cekMulti.
                                ListVarian varian = new ListVarian(dataVarian.optString("id_varian"),
                                        dataVarian.optString("judul_varian"), dataVarian.optInt("harga_varian"),
                                        dataVarian.optInt("stok_varian"), listdata,
                                        cekMulti(dataVarian.optInt("multi_varian")),
                                        GueUtils.cekVarianUtama(dataVarian.optString("tipe_varian")));

                                list_varian.add(varian);
                            }

                            // With more than one variant the stock label lists each one on its own
                            // line, for example "Merah ~ 5 produk.".
                            if (list_varian.size() > 1) {
                                StringBuilder stokProduk = new StringBuilder();

                                for (ListVarian varian : list_varian) {
                                    stokProduk.append(varian.getJudul() + " ~ " + varian.getStok() + " produk." + "\n");
                                }

                                detail_stok.setText(stokProduk);
                            }
                        } catch (Exception erro) {
                        }

                        if (barang != null) {
                            // Collections.max picks the largest variant by the ordering ListVarian
                            // defines. When that variant's price is above the base price, the
                            // price label becomes a range such as "50000 ~ 75000", with both ends
                            // formatted by GueUtils.getAngkaHarga.
                            Integer max = Collections.max(list_varian).getHarga_produk().intValue();
                            if (max > barang.optInt("harga_barang")) {

                                String htext = GueUtils.getAngkaHarga(barang.optString("harga_barang"))
                                        + " ~ " + GueUtils.getAngkaHarga(String.valueOf(max));

                                harga_detail.setText(htext);
                            }
                        }
                    }
                } catch (Exception err) {
                }
            }

            // Courier logos start out as the layout sets them; the loop below makes visible those
            // named in the reply.
            ImageView jne = findViewById(R.id.jne);
            ImageView tiki = findViewById(R.id.tiki);
            ImageView pos = findViewById(R.id.pos);
            ImageView jnt = findViewById(R.id.jnt);
            ImageView sicepat = findViewById(R.id.sicepat);
            ImageView cod = findViewById(R.id.cod);
            ImageView wahana = findViewById(R.id.wahana);
            ImageView first = findViewById(R.id.first);
            ImageView jet = findViewById(R.id.jet);
            ImageView kostum = findViewById(R.id.kostum);
            ImageView lion = findViewById(R.id.lion);
            ImageView ninja = findViewById(R.id.ninja);
            ImageView pahala = findViewById(R.id.pahala);
            ImageView pandu = findViewById(R.id.pandu);
            ImageView sap = findViewById(R.id.sap);

            try {
                final JSONArray ekspedisi = object.getJSONArray("ekspedisi");
                // Names must match exactly, apart from the COD check, which accepts any name that
                // contains "COD".
                for (int j = 0; j < ekspedisi.length(); j++) {
                    JSONObject kurir = ekspedisi.getJSONObject(j);

                    if (kurir.optString("nama_ekspedisi").equals("JNE")) {
                        jne.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("TIKI")) {
                        tiki.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("POS")) {
                        pos.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("SICEPAT")) {
                        sicepat.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("JNT")) {
                        jnt.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").contains("COD")) {
                        cod.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("WAHANA")) {
                        wahana.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("FIRST")) {
                        first.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("JET")) {
                        jet.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("KOSTUM")) {
                        kostum.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("LION")) {
                        lion.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("NINJA")) {
                        ninja.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("PAHALA")) {
                        pahala.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("PANDU")) {
                        pandu.setVisibility(View.VISIBLE);
                    }
                    if (kurir.optString("nama_ekspedisi").equals("SAP")) {
                        sap.setVisibility(View.VISIBLE);
                    }

                    // This entry names no logo; it marks the product as digital, which later keeps
                    // the shipping-cost button hidden.
                    if (kurir.optString("nama_ekspedisi").equals("PRODUK DIGITAL")) {
                        produk_digital = true;
                    }
                }

                // Delivery rules are read from the first courier entry only; a non-empty
                // "delivery_setting" reveals the delivery note.
                final JSONObject aturan = ekspedisi.getJSONObject(0);
                if (!aturan.optString("delivery_setting").equals("null") &&
                        !aturan.optString("delivery_setting").equals("")) {
                    TextView txt_info = findViewById(R.id.delivery_txt);
                    txt_info.setVisibility(View.VISIBLE);
                }

                // Buying needs an account check. The dialog gets the current stock, prompt,
                // preorder and minimum values. Variants are passed when any were parsed; otherwise
                // the colour and size chips are passed.
                beli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GueUtils.onStatusAkunCheck(Detail_Barang.this)) {
                            ItemSingleBuy item = new ItemSingleBuy(Detail_Barang.this,
                                    id_barang, judul_detail.getText().toString(), stok,
                                    infoDigital, jumlah_preorder, min_beli);
                            item.showDialog();

                            if (list_varian != null && !list_varian.isEmpty()) {
                                item.setVarianTipe(list_varian, min_beli);
                            } else {
                                item.setVarianTipe(chipWarna, chipUkuran);
                            }

                            // The confirmed purchase comes back through OnBuyConfirmed below,
                            // which opens the confirmation screen.
                            item.onBuyConfirmed(Detail_Barang.this);
                        }
                    }
                });

                // This button runs the same single-purchase flow as the buy button.
                fab_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GueUtils.onStatusAkunCheck(Detail_Barang.this)) {
                            ItemSingleBuy item = new ItemSingleBuy(Detail_Barang.this,
                                    id_barang, judul_detail.getText().toString(), stok,
                                    infoDigital, jumlah_preorder, min_beli);
                            item.showDialog();

                            if (list_varian != null && !list_varian.isEmpty()) {
                                item.setVarianTipe(list_varian, min_beli);
                            } else {
                                item.setVarianTipe(chipWarna, chipUkuran);
                            }

                            item.onBuyConfirmed(Detail_Barang.this);
                        }
                    }
                });

                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "none" as the user id means nobody is logged in. In that case a
                        // non-cancelable dialog offers login, registration or cancel instead of
                        // sending the request.
                        if (!GueUtils.id_user(Detail_Barang.this).equals("none")) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getString(R.string.helpclient) + "akun/favorite.php");
                            params.put("r", getString(R.string.width_sign_title));
                            params.put("id_barang", id_barang);
                            params.put("id_user", GueUtils.id_user(Detail_Barang.this));
                            new OkhttpRequester(Detail_Barang.this, params, 3, Detail_Barang.this);
                            GueUtils.showSimpleProgressDialog(Detail_Barang.this,
                                    "Tunggu sebentar", "Sedang menambahkan item ke favorit", true);
                        } else {
                            // Login and registration each open their own activity; the neutral
                            // button only closes the dialog.
                            new AlertDialog.Builder(Detail_Barang.this)
                                    .setMessage("Silahkan login atau daftar terlebih dulu")
                                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent login = new Intent(Detail_Barang.this, LoginActivity.class);
                                            startActivity(login);
                                        }
                                    }).setNeutralButton("Batal", null).setNegativeButton("Daftar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent login = new Intent(Detail_Barang.this, DaftarActivity.class);
                                    startActivity(login);
                                }
                            }).setCancelable(false).setIcon(R.drawable.ic_info_black_24dp).show();
                        }
                    }
                });

                // The cart needs an account check. A product with variants first opens the variant
                // picker, while a product without variants is added directly with request code 2.
                fab_keranjang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GueUtils.onStatusAkunCheck(Detail_Barang.this)) {
                            if (list_varian != null && !list_varian.isEmpty()) {
                                ItemMultiBuy item = new ItemMultiBuy(Detail_Barang.this,
                                        id_barang, judul_detail.getText().toString(), list_varian);
                                item.showDialog();
                            } else {
                                HashMap<String, String> params_buy = new HashMap<>();
                                params_buy.put("url", getString(R.string.helpclient) + "transaksi/cart.php");
                                params_buy.put("r", getString(R.string.width_sign_title));
                                params_buy.put("id_barang", id_barang);
                                params_buy.put("id_user", GueUtils.id_user(Detail_Barang.this));
                                new OkhttpRequester(Detail_Barang.this, params_buy, 2, Detail_Barang.this);
                            }
                        }
                    }
                });

                // The second cart button behaves the same as the cart FAB.
                keranjang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GueUtils.onStatusAkunCheck(Detail_Barang.this)) {
                            if (list_varian != null && !list_varian.isEmpty()) {
                                ItemMultiBuy item = new ItemMultiBuy(Detail_Barang.this, id_barang,
                                        judul_detail.getText().toString(), list_varian);
                                item.showDialog();
                            } else {
                                HashMap<String, String> params_buy = new HashMap<>();
                                params_buy.put("url", getString(R.string.helpclient) + "transaksi/cart.php");
                                params_buy.put("r", getString(R.string.width_sign_title));
                                params_buy.put("id_barang", id_barang);
                                params_buy.put("id_user", GueUtils.id_user(Detail_Barang.this));
                                new OkhttpRequester(Detail_Barang.this, params_buy, 2, Detail_Barang.this);
                            }
                        }
                    }
                });

                // The shipping-cost dialog is built by re-parsing the response that this addData
                // call received. It uses the first image, the first data row and the first
                // courier's origin number. A parse failure opens nothing.
                ongkir_barang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            DialogCekOngkir ongkir = new DialogCekOngkir();
                            Bundle args = new Bundle();

                            JSONObject object = new JSONObject(response);
                            JSONArray hasil = object.getJSONArray("data");
                            JSONObject data = hasil.getJSONObject(0);
                            JSONArray gambar = object.getJSONArray("gambar");
                            JSONObject datas = gambar.getJSONObject(0);
                            JSONArray ekspedisi = object.getJSONArray("ekspedisi");
                            JSONObject nomor = ekspedisi.getJSONObject(0);

                            args.putString("gambar", datas.optString("url_gambar_barang"));
                            args.putString("nama_produk", data.optString("nama_barang"));
                            args.putString("berat_produk", data.optString("berat"));
                            args.putString("id_origin", data.optString("id_origin"));
                            args.putString("harga_produk", data.optString("harga_barang"));
                            args.putString("nomor_origin_produk", nomor.optString("nomor_origin"));

                            ongkir.setArguments(args);
                            ongkir.show(getSupportFragmentManager(), "CEK_ONGKIR");
                        } catch (JSONException erro) {
                        }
                    }
                });

                // Reviews are requested only when the review config is active and its view mode is
                // 0 or 1; when no config exists they are always requested.
                if (BrandUtls.getUlasan(this, "ulasan") != null) {
                    js_ulasan = BrandUtls.getUlasan(this, "ulasan");
                    if (js_ulasan.optBoolean("ulasan_aktif") &&
                            (js_ulasan.optInt("radio_ulasan_view") == 1 ||
                                    js_ulasan.optInt("radio_ulasan_view") == 0)) {
                        checkUlasan();
                    }
                } else {
                    checkUlasan();
                }

                // The advanced settings are a JSON object string. Values of "none", "null", empty
                // or anything not starting with "{" leave the chat, shipping and share buttons as
                // the layout has them.
                if (!GueUtils.getPengaturanLanjutan(this).equals("none")) {

                    String pengaturan_lanjutan = GueUtils.getPengaturanLanjutan(this);

                    if (!pengaturan_lanjutan.equals("none") &&
                            !pengaturan_lanjutan.equals("null") &&
                            !pengaturan_lanjutan.equals("") &&
                            pengaturan_lanjutan.startsWith("{")) {
                        try {
                            JSONObject set_konfig = new JSONObject(pengaturan_lanjutan);

                            // Chat and shipping buttons: with both switched on both show, though
                            // shipping stays hidden for digital products and chat then takes the
                            // rounded background. When only one is on, it shows with the rounded
                            // background. With both off, nothing is changed.
                            if (set_konfig.optBoolean("tombol_chat") &&
                                    set_konfig.optBoolean("tombol_ongkir")) {
                                ajukan_pertanyaan.setVisibility(View.VISIBLE);

                                if (!produk_digital) {
                                    ongkir_barang.setVisibility(View.VISIBLE);
                                } else {
                                    ajukan_pertanyaan.setBackgroundResource(R.drawable.ripple_button_round);
                                }
                            } else if (!set_konfig.optBoolean("tombol_chat") &&
                                    set_konfig.optBoolean("tombol_ongkir")) {

                                if (!produk_digital) {
                                    ongkir_barang.setBackgroundResource(R.drawable.ripple_button_round);
                                    ongkir_barang.setVisibility(View.VISIBLE);
                                }
                                ajukan_pertanyaan.setVisibility(View.GONE);
                            } else if (set_konfig.optBoolean("tombol_chat") &&
                                    !set_konfig.optBoolean("tombol_ongkir")) {
                                ajukan_pertanyaan.setVisibility(View.VISIBLE);
                                ajukan_pertanyaan.setBackgroundResource(R.drawable.ripple_button_round);
                                ongkir_barang.setVisibility(View.GONE);
                            }

                            // Sharing on makes the share button visible and loads its switches.
                            if (set_konfig.optBoolean("share_produk")) {
                                share_produk.setVisibility(View.VISIBLE);
                                if (set_konfig.has("list_share")) {
                                    js_share = set_konfig.getJSONObject("list_share");
                                } else {
                                    // Without "list_share" the defaults turn on link (s0),
                                    // description (s1) and photo (s2). Price (s3) stays off,
                                    // because optBoolean returns false for a missing key.
                                    js_share = new JSONObject();
                                    js_share.put("s0", true);
                                    js_share.put("s1", true);
                                    js_share.put("s2", true);
                                }
                            } else {
                                share_produk.setVisibility(View.INVISIBLE);
                            }

                        } catch (Exception exception) {
                        }
                    }
                }

                // The share menu offers two items: index 0 copies the product link to the
                // clipboard, and index 1 goes through the storage permission check before sharing.
                share_produk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder share = new AlertDialog.Builder(Detail_Barang.this);
                        share.setTitle("Share Produk");

                        // The second item is labelled "with photo" only when s2 is on.
                        boolean size = js_share.optBoolean("s2");
                        String foto = "Share produk + foto";
                        if (!size) {
                            foto = "Share produk";
                        }

                        String[] items = {"Copy link produk", foto};

                        share.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                if (i == 0) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("link", getUrl());
                                    clipboard.setPrimaryClip(clip);

                                    Toasty.success(Detail_Barang.this, "Link produk telah dicopy").show();
                                } else if (i == 1) {
                                    mintaIzin();
                                }
                            }
                        });
                        share.show();
                    }
                });

            } catch (JSONException ee) {
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        } catch (final JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests this product's reviews with code 4, adding the user id only when someone is logged
     * in. Nothing is sent once the activity is destroyed, which matters when a late reply triggers
     * this call.
     */
    private void checkUlasan() {
        if (!this.isDestroyed()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.helpclient) + "ulasan/get_ulasan_produk.php");
            if (!GueUtils.id_user(this).equals("none")) {
                params.put("id_user", GueUtils.id_user(this));
            }
            params.put("id_barang", id_barang);
            new OkhttpRequester(this, params, 4, this);
        }
    }

    /**
     * Shows the write-review button when there is no review config, or when the config's "produk"
     * flag is true. Both branches open the same review dialog.
     */
    private void initializeUlasan() {
        if (js_ulasan == null) {
            detail_btn_ulasan.setVisibility(View.VISIBLE);
            detail_btn_ulasan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUlasan ulasan = new DialogUlasan();
                    Bundle args = new Bundle();
                    args.putString("id_barang", id_barang);

                    ulasan.setArguments(args);
                    ulasan.show(getSupportFragmentManager(), "ulasan");
                    // The listener is set after show(), and it routes a posted review to
                    // onUlasanCreated, which reloads the page.
                    ulasan.setUlasanListener(Detail_Barang.this);
                }
            });
        } else if (js_ulasan.optBoolean("produk") == true) {
            detail_btn_ulasan.setVisibility(View.VISIBLE);
            detail_btn_ulasan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUlasan ulasan = new DialogUlasan();
                    Bundle args = new Bundle();
                    args.putString("id_barang", id_barang);

                    ulasan.setArguments(args);
                    ulasan.show(getSupportFragmentManager(), "ulasan");
                    ulasan.setUlasanListener(Detail_Barang.this);
                }
            });
        }
    }

    // [TEKS PROMO PRODUK]
    private String getDeskripsi() {
        // s1 adds the plain-text description between blank lines; when sharing is off or s1 is
        // false it adds nothing.
        if (js_share != null && js_share.optBoolean("s1")) {
            return "\n\n" + plainTextFromHTML + "\n";
        } else {
            return "";
        }
    }

    //[URL PRODUK]
    private String getStatusUrl() {
        // s0 adds the product link after a blank line.
        if (js_share != null && js_share.optBoolean("s0")) {
            return "\n\n" + getUrl();
        } else {
            return "";
        }
    }

    //[HARGA PRODUK]
    private String getHargaProduk() {
        // s3 adds a price line using the text currently shown, which may be a variant price range.
        if (js_share != null && js_share.optBoolean("s3")) {
            return "\nHarga : " + harga_detail.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Builds the share text in the fixed order title, price, description, link. With s2 on it
     * shares the current slide's image plus that text, otherwise the text alone. The progress
     * dialog is removed on every path that ends: success, load failure and exceptions.
     */
    private void shareProduk() {
        try {
            GueUtils.showSimpleProgressDialog(this, "Silahkan Tunggu",
                    "Sedang mendownload gambar...", false);

            // Example with the default switches: title, then "\n\n" + description + "\n", then
            // "\n\n" + link; there is no price line because s3 is off.
            StringBuilder promosi = new StringBuilder();
            promosi.append(judul_detail.getText().toString()).append(getHargaProduk())
                    .append(getDeskripsi()).append(getStatusUrl());

            if (js_share != null && js_share.optBoolean("s2")) {
                // The image shared is whichever slide is showing at the moment of sharing.
                BaseSliderView slide = mDemoSlider.getCurrentSlider();

                Picasso.with(this)
                        .load(slide.getUrl())
                        .into(targetShare = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                try {
                                    // The image is written into the device's media store, and the
                                    // returned content URI string becomes the share stream.
                                    String bitmapPath = MediaStore.Images.Media
                                            .insertImage(getContentResolver(),
                                                    bitmap, "Gambar Produk", null);
                                    Uri bitmapUri = Uri.parse(bitmapPath);

                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("image/*");
                                    share.putExtra(Intent.EXTRA_TEXT,
                                            promosi.toString());
                                    share.putExtra(Intent.EXTRA_STREAM,
                                            bitmapUri);

                                    Detail_Barang.this.startActivity(
                                            Intent.createChooser(share,
                                                    "Share Produk"));
                                    // The progress dialog is removed only after the chooser has
                                    // been started.
                                    GueUtils.removeSimpleProgressDialog();

                                } catch (Exception es) {
                                    GueUtils.removeSimpleProgressDialog();
                                    Toasty.error(Detail_Barang.this, es.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                            // A failed download removes the progress dialog and asks the user to
                            // check the connection.
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                GueUtils.removeSimpleProgressDialog();
                                Toasty.error(Detail_Barang.this, "Gagal mengambil gambar," +
                                                " pastikan internet anda lancar atau coba beberapa saat lagi",
                                        Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });
            } else {
                // A text-only share uses plain text and opens the chooser immediately.
                Intent shareTeks = new Intent(Intent.ACTION_SEND);
                shareTeks.putExtra(Intent.EXTRA_TEXT, promosi.toString());
                shareTeks.setType("text/plain");
                startActivity(Intent.createChooser(shareTeks, "Share Produk"));
                GueUtils.removeSimpleProgressDialog();
            }
        } catch (Exception exception) {
            GueUtils.removeSimpleProgressDialog();
            Toasty.error(this, exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sharing with an image needs read and write storage permissions. Missing permissions are
     * requested with code 1, and the result continues in onRequestPermissionsResult; when they are
     * already granted, the share starts at once.
     */
    private void mintaIzin() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};
        if (!InformasiUser.hasPermissions(this, perms)) {
            ActivityCompat.requestPermissions(this, perms, 1);
        } else {
            shareProduk();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Both permissions must be granted. The full-screen image dialog, when visible, gets
            // the result; otherwise the product share proceeds.
            if (grantResults.length > 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // The image dialog may not be open when sharing from the share button
                Fragment fg = getSupportFragmentManager().findFragmentByTag("detail_gambar");
                if (fg != null && fg.isVisible()) {
                    fg.onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else {
                    shareProduk();
                }
            } else {
                Toasty.warning(this, "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
            }
        }
    }

    /**
     * Builds the product link from the store type returned by GueUtils.getWebsite and the package
     * name. Type 0 returns a store-level link without a product path. Types 1 to 4 choose a host,
     * and any other value leaves the host empty.
     */
    private String getUrl() {
        StringBuilder builder = new StringBuilder();
        int type = GueUtils.getWebsite(this);
        String url = "";

        // The store name is the package name with its first four characters dropped.
        String namaToko = this.getPackageName().substring(4);
        if (type == 0) {
            return "https://app.bukaolshop.com/toko/" + namaToko;
        } else if (type == 1) {
            url = "https://" + namaToko + ".bukaolshop.site/";
        } else if (type == 2) {
            url = "https://" + namaToko + ".tokowebku.com/";
        } else if (type == 3) {
            url = "https://" + namaToko + ".jualan.me/";
        } else if (type == 4) {
            url = "https://" + namaToko + ".tokosip.com/";
        }

        // The path is "produk?" + title with spaces turned into hyphens + "-" + id, so a title
        // "Kaos Polos" with id 12 ends in "produk?Kaos-Polos-12".
        builder.append(url).append("produk?").append(judul_detail.getText().toString()
                .replace(" ", "-")).append("-").append(id_barang);
        return builder.toString();
    }

    //[SLIDER GAMBAR PRODUK]
    private void getSlide_Gambar(String jSon_1, String nama_gambar) {
        // Rebuilds the slider from the "gambar" array. Old slides are removed first, so reloading
        // the page does not duplicate images.
        try {
            url_maps = new ArrayList<>();
            mDemoSlider.removeAllSliders();

            JSONObject obj = new JSONObject(jSon_1);
            JSONArray hasil = obj.getJSONArray("gambar");

            for (int i = 0; i < hasil.length(); i++) {
                JSONObject data = hasil.getJSONObject(i);
                url_maps.add(data.optString("url_gambar_barang"));
            }

            for (String name : url_maps) {
                DefaultSliderView textSliderView = new DefaultSliderView(this);
                textSliderView
                        .image(name)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // Each slide's bundle holds its own URL under "extra", which onSliderClick reads
                // back to open that image.
                textSliderView.getBundle()
                        .putString("extra", name);
                mDemoSlider.addSlider(textSliderView);
            }
            // Auto-cycling runs only when there is more than one image; with one image the slider
            // stays still.
            if (url_maps.size() > 1) {
                mDemoSlider.movePrevPosition(false);
                mDemoSlider.startAutoCycle();
            } else {
                mDemoSlider.stopAutoCycle();
            }
            mDemoSlider.addOnPageChangeListener(this);
        } catch (JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called after a review is posted: the detail is fetched again with code 1, so addData
     * refreshes the page and requests the reviews anew. Nothing is sent once the activity is
     * destroyed.
     */
    @Override
    public void onUlasanCreated() {
        if (!this.isDestroyed()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.helpclient) + "detail_barang.php");
            params.put("r", getString(R.string.width_sign_title));
            params.put("id_barang", id_barang);
            new OkhttpRequester(this, params, 1, this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Opens the full-screen image dialog on the clicked image with the full list. Its tag
     * "detail_gambar" is the one that onRequestPermissionsResult looks for.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        DialogDetailGambar detailGambar = new DialogDetailGambar();
        Bundle bundle = new Bundle();
        bundle.putString("url", String.valueOf(slider.getBundle().get("extra")));
        bundle.putStringArrayList("url_list", url_maps);
        detailGambar.setArguments(bundle);
        detailGambar.show(getSupportFragmentManager(), "detail_gambar");
    }

    /**
     * Auto-cycling stops when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    // Picasso keeps its targets weakly: the share in progress is held here until it is loaded
    private Target targetShare;

    /**
     * Shares a single image from a URL. The bitmap is saved by getLocalBitmapUri and sent without
     * text, and a failed download does nothing. It uses the application context, so the load is
     * not tied to this activity.
     */
    public void shareItem(String url) {
        Picasso.with(getApplicationContext())
                .load(url)
                .into(targetShare = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("image/*");
                        i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                        Detail_Barang.this.startActivity(Intent.createChooser(i, "Share Image"));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    // Saves the bitmap as a PNG in the app's pictures folder and returns its file URI
    public Uri getLocalBitmapUri(Bitmap bmp) {
        // Returns null when writing fails, after a retry warning.
        Uri bmpUri = null;

        try {
            // A timestamp in the file name, as in "share_image_<millis>.png", keeps each share
            // from overwriting an earlier file.
            File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            Toasty.warning(this, "Silahkan ulangi kembali",
                    Toast.LENGTH_LONG).show();
        }
        return bmpUri;
    }

    /**
     * Receives the purchase chosen in ItemSingleBuy and opens the single-transaction confirmation
     * with the product id, quantity and note. A variant is added only when one was chosen.
     */
    @Override
    public void OnBuyConfirmed(String id_barang, String item, String pesan, String varian) {
        Intent newOrder = new Intent(Detail_Barang.this, KonfirmasiTranskasiSingle.class);
        newOrder.putExtra("id_barang", id_barang);
        newOrder.putExtra("jumlah_item", item);
        newOrder.putExtra("catatan_tambahan", pesan);
        if (varian != null) {
            newOrder.putExtra("varian", varian);
        }
        startActivity(newOrder);
    }

    /**
     * The server marks a multi-option variant with 1; every other value counts as false.
     */
    private Boolean cekMulti(int i) {
        return (i == 1);
    }
}
