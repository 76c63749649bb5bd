/*
 * Shows one order's details, fetched by its payment number when the screen opens and again on
 * pull-to-refresh, and lets the buyer pay, confirm payment, confirm receipt, cancel or review it.
 * Every server call goes through OkhttpRequester with a request id, and the reply comes back to
 * onTaskCompleted. That method sends id 1 to addData for rendering and handles ids 2 to 4 as
 * follow-up actions. addData sums shipping and item prices into fields that must be zeroed before
 * each reload. It then picks the progress-bar labels, the state and the action buttons from the
 * shipment type and the two status strings. A CounterClass countdown is created at most once per
 * activity, drives the automatic-cancel notice, and is released in onDestroy.
 */
package co.obrovo.RIWAYAT_TRANSAKSI;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.BrandUtls;
import co.obrovo.DATA_OBJEK.list_detail;
import co.obrovo.Dashboard;
import co.obrovo.FRAGMENT_UTAMA.DATA_TAMPILAN.onTickFlashHappend;
import co.obrovo.GueUtils;
import co.obrovo.KONFIRMASI.CounterClass;
import co.obrovo.KONFIRMASI.KonfirmasiPembayaran;
import co.obrovo.KONFIRMASI.Transaksi_Dibuat;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;
import co.obrovo.RECYCLE_OLAH.Recycler_Detail;
import co.obrovo.ULASAN.DialogUlasan;

import com.kofigyan.stateprogressbar.StateProgressBar;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each OkhttpRequester started here reports back through onTaskCompleted with the id it was
 * created with: 1 loads details, 2 is in-app payment confirmation, 3 confirms receipt, 4 cancels
 * the order and 5 is the automatic cancel.
 */
public class DetailPesanan extends AppCompatActivity implements AsyncTaskCompleteListener {
    private StateProgressBar stateProgressBar;
    /**
     * Six step labels for non-COD orders. addData applies them whenever ekspedisi is none of the
     * three COD values it checks.
     */
    String[] statusEkspedisi=  new String[]{"Dikonfirmasi", "Lunas", "Diproses", "Dikirim", "Diterima", "Selesai"};
    /**
     * Five step labels for COD orders, where Lunas comes after Dikirim. The COD branch of addData
     * maps its status pairs onto states ONE to FIVE in this order.
     */
    String[] statusCOD = new String[]{"Dikonfirmasi", "Diproses", "Dikirim", "Lunas", "Selesai"};

    private LinearLayout belum_bayar, sudah_bayar, linier_voucher;
    LinearLayout linier_batal;
    private Button detail_bayar, detail_konfirmasi;
    private Button btn_konfirmasi;
    private Button detail_btn_ulasan;
    private TextView detail_total_belanja, detail_status_bayar, detail_status_pengiriman, detail_total_ongkir, detail_total_pembayaran,
            nama_pemesan, voucher_detail_pesanan, tanggal,
            no_bayar, lokasi_kirim, alamat, no_hp, txt_counter;
    private RecyclerView rvView;
    private ProgressBar progress_detail;
    private LinearLayoutManager layoutManager;
    public LinearLayout linier_detail_pengiriman, linier_detail_delivery;
    CounterClass counterClass;
    ImageButton btn_copy_nobayar;
    private SwipeRefreshLayout swipe_container;
    private String nomor_pembayaran;
    /**
     * Running shipping total. A row's ongkos_kirim is added only when its nomor_keranjang differs
     * from the previous row's.
     */
    private int ongkir = 0;
    /**
     * Running sum of harga_barang over all rows. Both totals and cek carry over between addData
     * calls, so every reload path resets them to 0 and "" first.
     */
    private int belanja = 0;
    /**
     * Set true only for a PENDING non-COD order, or a COD order that is DI KONFIRMASI and BELUM
     * DIPROSES. onCreateOptionsMenu reads it to decide whether to show the cancel menu.
     */
    private Boolean showmenu = false;
    /**
     * Holds the last nomor_keranjang seen while summing shipping. An empty value means no row has
     * been read in this pass.
     */
    private String cek = "";
    /**
     * After the loop in addData this is the last row of the transaksi array. Order-wide fields
     * such as date, totals, statuses, bank and dropship are read from it afterwards, and the
     * receipt dialogs read nama_barang from it when they open.
     */
    private JSONObject dataobj = null;
    /**
     * Shared between the receipt-confirmation dialog, which assigns it, and the id 3 reply branch,
     * which dismisses it.
     */
    private Dialog settingsDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pesanan);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rvView = findViewById(R.id.rv_detail);
        belum_bayar = findViewById(R.id.belum_bayar);
        sudah_bayar = findViewById(R.id.sudah_bayar);
        detail_bayar = findViewById(R.id.detail_bayar);
        linier_voucher = findViewById(R.id.linier_voucher);
        detail_konfirmasi = findViewById(R.id.detail_konfirmasi);
        btn_konfirmasi = findViewById(R.id.btn_konfirmasi);
        detail_total_belanja = findViewById(R.id.detail_total_belanja);
        detail_status_bayar = findViewById(R.id.detail_status_bayar);
        detail_status_pengiriman = findViewById(R.id.detail_status_kirim);
        linier_detail_delivery = findViewById(R.id.linier_detail_delivery);
        swipe_container = findViewById(R.id.swipe_container);
        linier_detail_pengiriman = findViewById(R.id.linier_detail_pengiriman);
        voucher_detail_pesanan = findViewById(R.id.voucher_detail_pesanan);
        detail_total_ongkir = findViewById(R.id.detail_total_ongkir);
        detail_total_pembayaran = findViewById(R.id.detail_total_pembayaran);
        btn_copy_nobayar = findViewById(R.id.btn_copy_nobayar);
        no_bayar = findViewById(R.id.no_bayar);
        tanggal = findViewById(R.id.tanggal);
        // This payment number keys every request the screen sends and is passed on to the payment,
        // confirmation and review screens.
        nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");
        lokasi_kirim = findViewById(R.id.lokasi_kirim);
        alamat = findViewById(R.id.alamat);
        nama_pemesan = findViewById(R.id.nama_pemesan);
        no_hp = findViewById(R.id.no_hp);
        linier_batal = findViewById(R.id.linier_batal);
        detail_btn_ulasan = findViewById(R.id.detail_btn_ulasan);

        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the grouping key and both totals before reloading. Without this, addData
                // would add the new rows on top of the old sums.
                cek = "";
                ongkir = 0;
                belanja = 0;
                getdata();
                GueUtils.showSimpleProgressDialog(DetailPesanan.this, "", "Mengambil data terbaru", false);
            }
        });

        // Initial load; the reply arrives as request id 1.
        getdata();
    }

    /**
     * Starts the detail request for nomor_pembayaran as id 1. Callers reset cek, ongkir and
     * belanja first, because addData only adds to them.
     */
    private void getdata(){
        HashMap<String, String> query = new HashMap<>();
        query.put("url", getString(R.string.helpclient)+"riwayat_transaksi/get_detail.php");
        query.put("nomor_pembayaran", nomor_pembayaran);
        new OkhttpRequester(DetailPesanan.this, query, 1, this);
    }

    @Override
    public void onTaskCompleted(String json, int idrequest) {
        // Replies that arrive after the activity is destroyed are dropped, so no view or dialog is
        // touched on a dead screen.
        if(!isDestroyed()){
            // For every reply, whatever its id, the loading spinner is hidden and any
            // swipe-refresh indicator is stopped.
            progress_detail = findViewById(R.id.dt);
            progress_detail.setVisibility(View.GONE);
            if (swipe_container != null && swipe_container.isRefreshing()) {
                swipe_container.setRefreshing(false);
            }
            if(idrequest==1){
                addData(json);
            } else if(idrequest == 2){
                // Reply to the in-app payment confirmation. Once the notice is dismissed, by its
                // button or any other way, the dashboard starts as a fresh task with tujuan set to
                // proses.
                new AlertDialog.Builder(this)
                        .setTitle("Konfirmasi Pembayaran")
                        .setMessage("Terimakasih, kami akan memeriksa pembayaran anda")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent a = new Intent(DetailPesanan.this, Dashboard.class);
                                // NEW_TASK together with CLEAR_TASK clears the existing task, so
                                // this screen cannot be reached with Back.
                                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                a.putExtra("tujuan", "proses");
                                startActivity(a);
                            }
                        })
                        .setIcon(R.drawable.ic_check_circle_48px)
                        .show();
            } else if(idrequest == 3){
                // Receipt confirmed: hides the button, resets the sums and reloads so the new
                // status shows, then closes the dialog stored in settingsDialog.
                btn_konfirmasi.setVisibility(View.GONE);
                cek = "";
                ongkir = 0;
                belanja = 0;
                getdata();
                settingsDialog.dismiss();
            } else if(idrequest == 4){
                // Cancellation reply: toasts success and returns to the dashboard on a cleared
                // task, the same way as the id 2 dismiss path.
                Toasty.success(this, "Pesanan anda telah dibatalkan", Toasty.LENGTH_LONG).show();
                Intent a = new Intent(DetailPesanan.this, Dashboard.class);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                a.putExtra("tujuan", "proses");
                startActivity(a);
            }
        }
    }

    /**
     * Renders a get_detail reply. It contains a transaksi array of item rows, or one row whose
     * status is none. A cashback array is matched to rows by id_transaksi, and an alamat array is
     * used for non-delivery orders. A JSONException from any required getJSONArray, getJSONObject
     * or JSONObject parse ends rendering with a retry toast.
     */
    private void addData(String json){
        final ArrayList<list_detail> mList = new ArrayList<>();
        try {
            stateProgressBar = findViewById(R.id.state_transaksi);
            JSONObject j = new JSONObject(json);
            JSONArray jsonArray = j.getJSONArray("transaksi");
            // Only the first row's status is checked. The value none means the order no longer
            // exists, and the non-cancelable dialog closes the screen when dismissed.
            if(jsonArray.getJSONObject(0).optString("status").equals("none")){
                new AlertDialog.Builder(DetailPesanan.this)
                        .setMessage("Transaksi ini tidak ditemukan atau telah dihapus.")
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                // The cashback array is required once the order exists; if it is missing, the
                // outer catch takes over before any view is filled.
                JSONArray cashback = j.getJSONArray("cashback");
                for (int i = 0; i < jsonArray.length(); i++) {
                    dataobj = jsonArray.getJSONObject(i);
                    list_detail listdata = new list_detail(
                            dataobj.optString("nomor_keranjang"),
                            dataobj.optString("nomor_pembayaran"),
                            dataobj.optInt("ongkos_kirim"),
                            dataobj.optString("ekspedisi"),
                            dataobj.optString("nama_barang"),
                            dataobj.optString("jumlah_barang"),
                            dataobj.optInt("harga_barang"),
                            dataobj.optString("url_gambar_barang"),
                            dataobj.optString("id_barang"),
                            dataobj.optString("catatan"),
                            dataobj.optString("nama_pengirim"),
                            dataobj.optString("provinsi"),
                            dataobj.optString("kota"),
                            dataobj.optString("kode_pos"),
                            dataobj.optString("no_hp"),
                            dataobj.optString("nomor_resi"),
                            dataobj.optString("status_pengiriman"),
                            dataobj.optInt("dihapus"),
                            dataobj.optString("delivery_data"));

                    // Every cashback entry whose id_transaksi equals this row's is passed to
                    // setCashback, in array order.
                    for(int cb = 0; cb < cashback.length(); cb++){
                        JSONObject objcashback = cashback.getJSONObject(cb);
                        if(dataobj.optString("id_transaksi").equals(objcashback.optString("id_transaksi"))){
                            listdata.setCashback(objcashback.optString("hasil_cashback"), objcashback.optString("status"));
                        }
                    }


                    mList.add(listdata);
                    // ongkos kirim is counted once per keranjang
                    if (cek.equals("")) {
                        cek = dataobj.optString("nomor_keranjang");
                        ongkir += dataobj.optInt("ongkos_kirim");
                    } else if (!cek.equals(dataobj.optString("nomor_keranjang"))) {
                        cek = dataobj.optString("nomor_keranjang");
                        ongkir += dataobj.optInt("ongkos_kirim");
                    }
                    // Each row's harga_barang is added as the server sends it; jumlah_barang takes
                    // no part in this sum.
                    belanja += dataobj.optInt("harga_barang");
                }

                // data_dropship is a JSON string on the last row. The block runs only when it is
                // neither empty nor the text null, and a malformed string throws into the outer
                // catch.
                if (!dataobj.optString("data_dropship").equals("") && !dataobj.optString("data_dropship").equals("null")) {
                    JSONObject data_dropship = new JSONObject(dataobj.optString("data_dropship"));
                    LinearLayout linearDropship = findViewById(R.id.linier_dropship);
                    linearDropship.setVisibility(View.VISIBLE);

                    TextView txt_nama_dropship = findViewById(R.id.txt_nama_dropship);
                    TextView txt_hp_dropship = findViewById(R.id.txt_hp_dropship);


                    txt_nama_dropship.setText(data_dropship.optString("nama_pengirim"));
                    txt_hp_dropship.setText(data_dropship.optString("nomor_pengirim"));
                }

                // Captured as final so the KonfirmasiPembayaran click handler can pass the bank
                // name later.
                final String nama = dataobj.optString("nama_bank");

                // Total equals items plus shipping plus otomatis, minus potongan. With the example
                // sums 100000 and 15000, otomatis 0 and potongan 5000, this gives 110000.
                int total = belanja + ongkir + dataobj.optInt("otomatis");
                total -= dataobj.optInt("potongan");

                tanggal.setText(GueUtils.getDateFromString(dataobj.optString("tanggal")));
                no_bayar.setText("#" + dataobj.optString("nomor_pembayaran"));
                // Copies the text currently shown in no_bayar, so the clipboard value includes the
                // leading #.
                btn_copy_nobayar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("nomor bayar", no_bayar.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(DetailPesanan.this, "Nomor pembayaran telah dicopy", Toasty.LENGTH_LONG).show();
                    }
                });

                detail_total_belanja.setText("" + GueUtils.getAngkaHarga(String.valueOf(belanja)));
                detail_total_ongkir.setText(GueUtils.getAngkaHarga(String.valueOf(ongkir)));
                detail_total_pembayaran.setText(GueUtils.getAngkaHarga(String.valueOf(total)));

                // The voucher row appears only for a positive potongan, and its text is that
                // amount prefixed with a minus sign.
                if (dataobj.optInt("potongan") > 0) {
                    linier_voucher.setVisibility(View.VISIBLE);
                    voucher_detail_pesanan.setText("-" + GueUtils.getAngkaHarga(dataobj.optString("potongan")));
                }

                getSupportActionBar().setTitle("Detail Pesanan #" + dataobj.optString("nomor_pembayaran"));

                // Both statuses are upper-cased, so the comparisons below do not depend on the
                // letter case the server uses.
                String status_bayar = dataobj.optString("status_bayar").toUpperCase();
                String status_pengiriman = dataobj.optString("status_pengiriman").toUpperCase();
                detail_status_bayar.setText(status_bayar);
                detail_status_pengiriman.setText(status_pengiriman);
                // COD is recognised by these three exact ekspedisi strings. Any other value goes
                // through the ekspedisi flow in the else branch.
                if(dataobj.optString("ekspedisi").equals("COD MANUAL") || dataobj.optString("ekspedisi").equals("COD JNT") || dataobj.optString("ekspedisi").equals("DELIVERY COD")){
                    stateProgressBar.setStateDescriptionData(statusCOD);
                    detail_status_pengiriman.setVisibility(View.VISIBLE);
                    detail_status_bayar.setVisibility(View.VISIBLE);
                    // Each COD branch needs one exact status pair. A pair not listed leaves the
                    // progress-bar state and the label backgrounds unchanged, apart from the COD
                    // labels set above.
                    if(status_bayar.equals("DI KONFIRMASI") && status_pengiriman.equals("BELUM DIPROSES")){
                        showmenu = true;
                        // invalidateOptionsMenu makes the activity call onCreateOptionsMenu again,
                        // which now inflates the cancel menu because showmenu is true.
                        DetailPesanan.this.invalidateOptionsMenu();
                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
                        stateProgressBar.setForegroundColor(Color.parseColor("#4285F4"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#4285F4"));

                        detail_status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.pending_text_background);
                    } else if(status_bayar.equals("DI KONFIRMASI") && status_pengiriman.equals("DIPROSES")){
                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                        stateProgressBar.setForegroundColor(Color.parseColor("#4285F4"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#4285F4"));

                        detail_status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.proses_text_background);
                    }  else if(status_bayar.equals("DI KONFIRMASI") && status_pengiriman.equals("DIKIRIM")){
                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                        stateProgressBar.setForegroundColor(Color.parseColor("#2e7d32"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#2e7d32"));

                        detail_status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background);
                    } else if(status_bayar.equals("LUNAS") && status_pengiriman.equals("DIKIRIM")){
                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR);
                        stateProgressBar.setForegroundColor(Color.parseColor("#2e7d32"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#2e7d32"));
                        detail_status_bayar.setBackgroundResource(R.drawable.diterima_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background);
                        btn_konfirmasi.setVisibility(View.VISIBLE);
                        btn_konfirmasi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Stored in the field rather than a local so the id 3 reply can
                                // dismiss it after the reload starts.
                                settingsDialog = new Dialog(DetailPesanan.this);
                                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                View layout = getLayoutInflater().inflate(R.layout.dialog_konfirmasi_terima_barang, null);
                                settingsDialog.setContentView(layout);
                                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                Button konfirmasi_btn = layout.findViewById(R.id.konfirmasi_btn);
                                TextView nama_barang_add3 = layout.findViewById(R.id.nama_barang_add3);
                                Button tutup_btn = layout.findViewById(R.id.tutup_btn);
                                nama_barang_add3.setText(dataobj.optString("nama_barang")+" dan barang lainnya");

                                konfirmasi_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        HashMap<String, String> query = new HashMap<>();
                                        query.put("url", getString(R.string.helpclient)+"riwayat_transaksi/konfirmasi_terima.php");
                                        query.put("id_user", GueUtils.id_user(DetailPesanan.this));
                                        query.put("nomor_pembayaran", nomor_pembayaran);
                                        // The COD receipt confirmation sends metode selesai. The
                                        // non-COD DIKIRIM version sends the same request without
                                        // metode.
                                        query.put("metode", "selesai");
                                        new OkhttpRequester(DetailPesanan.this, query, 3, DetailPesanan.this);}
                                });

                                tutup_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {settingsDialog.dismiss();}
                                });

                                settingsDialog.show();
                            }
                        });
                    }
                    else if(status_bayar.equals("LUNAS") && status_pengiriman.equals("SELESAI")){
                        stateProgressBar.setForegroundColor(Color.parseColor("#2e7d32"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#2e7d32"));
                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FIVE);
                        stateProgressBar.setAllStatesCompleted(true);
                        detail_status_bayar.setBackgroundResource(R.drawable.selesai_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background);
                        showDialogUlasan();
                    } else if(status_bayar.equals("DI BATALKAN") && status_pengiriman.equals("SELESAI")){
                        detail_status_bayar.setBackgroundResource(R.drawable.return_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.return_text_background);
                    }
                } else {
                    // Non-COD flow. The first switch sets colour and step from the payment status,
                    // then the second switch may move the step further from the shipment status.
                    // For LUNAS with DIKIRIM, the bar goes to TWO and then FOUR, keeping the LUNAS
                    // colours.
                    stateProgressBar.setStateDescriptionData(statusEkspedisi);
                    switch (status_bayar) {
                        // Unpaid order: enables the cancel menu, shows the payment panel, and
                        // wires the pay button to Transaksi_Dibuat with dari set to detail.
                        case "PENDING":
                            showmenu = true;
                            DetailPesanan.this.invalidateOptionsMenu();
                            belum_bayar.setVisibility(View.VISIBLE);
                            detail_bayar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(DetailPesanan.this, Transaksi_Dibuat.class);
                                    intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                                    intent.putExtra("dari", "detail");
                                    startActivity(intent);
                                }
                            });

                            stateProgressBar.setForegroundColor(Color.parseColor("#FF8800"));
                            stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#FF8800"));
                            detail_status_bayar.setBackgroundResource(R.drawable.pending_text_background);
                            detail_status_pengiriman.setBackgroundResource(R.drawable.pending_text_background);

                            // When otomatis is any text other than 0, a dialog confirms payment
                            // in-app and posts to get_transaksi as request 2. Otherwise the user
                            // goes to KonfirmasiPembayaran with the bank name.
                            if (!dataobj.optString("otomatis").equals("0")) {
                                detail_konfirmasi.setText("Konfirmasi Otomatis");
                                detail_konfirmasi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // This local dialog shadows the settingsDialog field, so
                                        // the id 3 dismiss never reaches it; the dialog closes
                                        // itself right after sending.
                                        Dialog settingsDialog = new Dialog(DetailPesanan.this);
                                        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                        View layout = getLayoutInflater().inflate(R.layout.dialog_otomatis, null);
                                        settingsDialog.setContentView(layout);
                                        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                        Button konfir_klik = layout.findViewById(R.id.konfir_klik);
                                        konfir_klik.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                HashMap<String, String> query = new HashMap<>();
                                                query.put("url", getString(R.string.helpclient) + "transaksi/get_transaksi.php");
                                                query.put("nomor_pembayaran", nomor_pembayaran);
                                                // The otomatis parameter carries the user id from
                                                // GueUtils.id_user.
                                                query.put("otomatis", GueUtils.id_user(DetailPesanan.this));
                                                new OkhttpRequester(DetailPesanan.this, query, 2, DetailPesanan.this);
                                                settingsDialog.dismiss();
                                            }
                                        });

                                        settingsDialog.show();
                                    }
                                });
                            } else {
                                detail_konfirmasi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(DetailPesanan.this, KonfirmasiPembayaran.class);
                                        intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                                        intent.putExtra("nama_bank", nama);
                                        startActivity(intent);
                                    }
                                });
                            }

                            try {
                                // The countdown is built only once per activity, so later reloads
                                // keep the existing counterClass. It needs advanced settings that
                                // parse as a JSON object, with auto_batal true and a jam_batal
                                // entry.
                                if (!GueUtils.getPengaturanLanjutan(DetailPesanan.this).equals("none") && counterClass == null) {
                                    String pl = GueUtils.getPengaturanLanjutan(this);
                                    if (!pl.equals("none") && !pl.equals("null") && !pl.equals("") && pl.startsWith("{")) {
                                        JSONObject object = new JSONObject(pl);
                                        if (object.optBoolean("auto_batal")) {
                                            if (object.has("jam_batal")) {

                                                txt_counter = findViewById(R.id.txt_counter);
                                                // CounterClass receives the jam_batal value plus the
                                                // order's tanggal and tgl_skrng strings from the
                                                // last row.
                                                counterClass = new CounterClass(object.optInt("jam_batal"), dataobj.optString("tanggal"), dataobj.optString("tgl_skrng"));
                                                // A result of 1 starts a visible countdown. A result
                                                // of 0 sends the automatic cancel as request 5 and
                                                // hides the payment panel at once. Any other value
                                                // shows neither.
                                                int startcounter = counterClass.initCounter();
                                                if (startcounter == 1) {
                                                    linier_batal.setVisibility(View.VISIBLE);
                                                    counterClass.setCounter(new onTickFlashHappend() {
                                                        @Override
                                                        public void onTick(String timedetik) {
                                                            txt_counter.setText(timedetik);
                                                        }

                                                        @Override
                                                        public void onFinised() {
                                                            linier_batal.setVisibility(View.GONE);
                                                            belum_bayar.setVisibility(View.GONE);
                                                            Toasty.warning(DetailPesanan.this, "Pesanan anda telah melewati batas waktu pembayaran dan akan dibatalkan otomatis", Toasty.LENGTH_LONG).show();
                                                        }
                                                    });
                                                } else if (startcounter == 0) {
                                                    HashMap<String, String> query = new HashMap<>();
                                                    query.put("url", getString(R.string.helpclient) + "riwayat_transaksi/autobatal.php");
                                                    query.put("id_user", GueUtils.id_user(this));
                                                    query.put("nomor_pembayaran", nomor_pembayaran);
                                                    new OkhttpRequester(this, query, 5, this);
                                                    belum_bayar.setVisibility(View.GONE);
                                                    Toasty.warning(this, "Pesanan anda telah melewati batas waktu pembayaran dan telah dibatalkan otomatis", Toasty.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e){
                                // Any failure while reading or parsing the settings hides the
                                // countdown row, and the rest of the screen is still drawn.
                                linier_batal.setVisibility(View.GONE);
                            }
                            break;
                        case "DI KONFIRMASI":
                            // Confirmed but unpaid transfer order: step ONE. The second switch may
                            // then advance the step.
                            stateProgressBar.setForegroundColor(Color.parseColor("#4285F4"));
                            stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#4285F4"));
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
                            detail_status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                            break;
                        case "LUNAS":
                            // Paid order: step TWO, which the second switch advances to THREE,
                            // FOUR or FIVE for DIPROSES, DIKIRIM or DITERIMA.
                            stateProgressBar.setForegroundColor(Color.parseColor("#00796b"));
                            stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#00796b"));
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                            detail_status_bayar.setBackgroundResource(R.drawable.dikirim_text_background);
                            break;
                        case "DI BATALKAN":
                            // The shipment label text is replaced with DI BATALKAN, but the second
                            // switch can still change its background for a matching shipment
                            // status.
                            detail_status_bayar.setBackgroundResource(R.drawable.return_text_background);
                            detail_status_pengiriman.setBackgroundResource(R.drawable.return_text_background);
                            detail_status_pengiriman.setText("DI BATALKAN");
                            break;

                    }
                    // Runs after the payment switch for every non-COD order, so its step number
                    // and backgrounds override those set above.
                    switch (status_pengiriman) {
                        case "BELUM DIPROSES":
                            detail_status_pengiriman.setBackgroundResource(R.drawable.pending_text_background);
                            break;
                        case "DIPROSES":
                            // DIPROSES sets step THREE and the in-process background on the
                            // shipment label.
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                            detail_status_pengiriman.setBackgroundResource(R.drawable.proses_text_background);
                            break;
                        case "DIKIRIM":
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR);
                            detail_status_pengiriman.setBackgroundResource(R.drawable.dikirim_text_background);
                            // Shipped order: shows the receipt-confirmation button, whose dialog
                            // reuses the settingsDialog field for the id 3 reply.
                            btn_konfirmasi.setVisibility(View.VISIBLE);
                            btn_konfirmasi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    settingsDialog = new Dialog(DetailPesanan.this);
                                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                    View layout = getLayoutInflater().inflate(R.layout.dialog_konfirmasi_terima_barang, null);
                                    settingsDialog.setContentView(layout);
                                    settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    Button konfirmasi_btn = layout.findViewById(R.id.konfirmasi_btn);
                                    TextView nama_barang_add3 = layout.findViewById(R.id.nama_barang_add3);
                                    Button tutup_btn = layout.findViewById(R.id.tutup_btn);
                                    nama_barang_add3.setText(dataobj.optString("nama_barang")+" dan barang lainnya");

                                    konfirmasi_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            HashMap<String, String> query = new HashMap<>();
                                            query.put("url", getString(R.string.helpclient)+"riwayat_transaksi/konfirmasi_terima.php");
                                            query.put("id_user", GueUtils.id_user(DetailPesanan.this));
                                            query.put("nomor_pembayaran", nomor_pembayaran);
                                            new OkhttpRequester(DetailPesanan.this, query, 3, DetailPesanan.this);}
                                    });

                                    tutup_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {settingsDialog.dismiss();}
                                    });

                                    settingsDialog.show();
                                }
                            });
                            break;
                        case "DITERIMA":
                            // Received order: step FIVE and the review button.
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FIVE);
                            detail_status_pengiriman.setBackgroundResource(R.drawable.diterima_text_background);
                            showDialogUlasan();
                            break;
                        case "SELESAI":
                            detail_status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background);
                            // SELESAI marks every step done without setting a step number itself,
                            // so any number set by the first switch stays.
                            stateProgressBar.setAllStatesCompleted(true);
                            showDialogUlasan();
                            break;

                    }

                }

                // A new adapter over a fresh list replaces any rows from an earlier load.
                Recycler_Detail adapter = new Recycler_Detail(DetailPesanan.this, mList);
                layoutManager = new LinearLayoutManager(this);
                rvView.setLayoutManager(layoutManager);
                rvView.setAdapter(adapter);

                // Delivery-type orders with delivery_data show the delivery panel instead of the
                // shipping address. Its JSONException is caught here, so the item list set above
                // is kept.
                if(dataobj.optString("ekspedisi").contains("DELIVERY") && !dataobj.optString("delivery_data").equals("") && !dataobj.optString("delivery_data").equals("null")){

                    try {
                        JSONObject js = new JSONObject(dataobj.optString("delivery_data"));
                        linier_detail_delivery.setVisibility(View.VISIBLE);
                        linier_detail_pengiriman.setVisibility(View.GONE);
                        TextView lokasi_delivery_txt = findViewById(R.id.lokasi_delivery_txt);
                        lokasi_delivery_txt.setText(js.optString("nama_jalan"));

                        TextView no_delivery = findViewById(R.id.no_delivery);
                        no_delivery.setText("Nomor Telepon : "+js.optString("no_delivery"));

                        Button btn_maps = findViewById(R.id.btn_maps);

                        btn_maps.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens a directions URL from the lat_client,lng_client pair to
                                // the lat_member,lng_member pair, read from delivery_data when the
                                // button is tapped.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://www.google.com/maps/dir/?api=1&origin="+
                                                js.optString("lat_client")+","+
                                                js.optString("lng_client")+
                                                "+&destination="+js.optString("lat_member")+","+
                                                js.optString("lng_member")));
                                startActivity(intent);
                            }
                        });
                    } catch (JSONException e) {
                        Toasty.warning(this, "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
                    }
                } else {
                    // Other orders need the alamat array, and only its first entry is used. An
                    // entry whose status is none means the saved address was removed.
                    JSONArray alamatArray = j.getJSONArray("alamat");
                    JSONObject alamat_user = alamatArray.getJSONObject(0);
                    if(!alamat_user.optString("status").equals("none")){
                        lokasi_kirim.setText("Kecamatan " + alamat_user.optString("kecamatan") + ", " + alamat_user.optString("kota") + ", Provinsi " + alamat_user.optString("provinsi") + " (Kode Pos " + alamat_user.optString("kode_pos") + ")");
                        alamat.setText(alamat_user.optString("alamat_lengkap"));
                        nama_pemesan.setText(alamat_user.optString("nama_penerima"));
                        no_hp.setText(alamat_user.optString("nomor_telepon"));
                    } else {
                        lokasi_kirim.setText("Alamat ini telah dihapus");
                    }
                }


            }
        } catch (JSONException ex) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the review button unless stored review settings exist without both ulasan_aktif and
     * transaksi set to true. With no stored settings, the button is shown. Tapping it opens
     * DialogUlasan with the payment number as its argument.
     */
    private void showDialogUlasan(){
        if(BrandUtls.getUlasan(this, "ulasan")!=null){
            JSONObject cekdata = BrandUtls.getUlasan(this, "ulasan");
            if(cekdata.optBoolean("ulasan_aktif") && cekdata.optBoolean("transaksi")) {
                detail_btn_ulasan.setVisibility(View.VISIBLE);
                detail_btn_ulasan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUlasan dialogFragment = new DialogUlasan();
                        Bundle bundle = new Bundle();
                        bundle.putString("nomor_pembayaran", nomor_pembayaran);
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getSupportFragmentManager(), "ulasan");
                    }
                });
            } else {
                detail_btn_ulasan.setVisibility(View.GONE);
            }

        } else {
            detail_btn_ulasan.setVisibility(View.VISIBLE);
            detail_btn_ulasan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUlasan dialogFragment = new DialogUlasan();
                    Bundle bundle = new Bundle();
                    bundle.putString("nomor_pembayaran", nomor_pembayaran);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(), "ulasan");
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            finish();
        } else if(id==R.id.hapus_transaksi){
            new AlertDialog.Builder(this)
                    .setTitle("Hapus Pesanan")
                    .setMessage("Apa anda yakin ingin membatalkan Pesanan ini?")
                    .setPositiveButton("Batalkan Pesanan", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> query = new HashMap<>();
                            query.put("url", getString(R.string.helpclient)+"riwayat_transaksi/hapus_transaksi.php");
                            query.put("nomor_pembayaran", nomor_pembayaran);
                            new OkhttpRequester(DetailPesanan.this, query, 4, DetailPesanan.this);
                            // The progress dialog appears after the request is started. Choosing
                            // Batal sends nothing.
                            GueUtils.showSimpleProgressDialog(DetailPesanan.this, "", "Menghapus Pesanan", false);
                        }
                    })
                    .setNegativeButton("Batal", null)
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cancel menu is inflated only after addData has set showmenu; until then the menu
        // stays empty.
        if (showmenu) {
            getMenuInflater().inflate(R.menu.menu_hapus_transaksi, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown exists only if addData created one for a PENDING order with auto_batal set,
        // so otherwise there is nothing to release.
        if (counterClass != null) {
            counterClass.releaseCountDown();
            Log.i("cek", "counter released");
        }
    }
}
