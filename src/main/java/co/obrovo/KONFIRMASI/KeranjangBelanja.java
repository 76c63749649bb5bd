/*
 * Shows the user's shopping cart from the server, lets them edit each line's quantity, note and
 * options, and saves those edits before moving on to confirmation or leaving. getData posts the
 * user id to get_cart.php with tag 1, and onTaskCompleted routes each reply by its tag. addData
 * parses the reply into list_keranjang items and binds them to Recycler_Keranjang.
 * simpanCatatandanJumlah reads the current inputs back from each item's view holder and posts them
 * with tag 2 (then confirm) or tag 3 (then close). The empty flag, set by addData and onTimeOut,
 * decides whether leaving needs a save first.
 */
package co.obrovo.KONFIRMASI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.DATA_OBJEK.list_keranjang;
import co.obrovo.GueUtils;
import co.obrovo.ListVarian;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;
import co.obrovo.RECYCLE_OLAH.Recycler_Keranjang;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeranjangBelanja extends AppCompatActivity implements AsyncTaskCompleteListener {
    private TextView total_belanja;
    private Button konfirmasi_cart;
    /**
     * True once the cart loaded with no items or a request timed out; back and up then finish at
     * once instead of saving.
     */
    private Boolean empty = false;
    private LinearLayout no_data;
    private Recycler_Keranjang adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView rvView;
    /**
     * Rebuilt on every addData; simpanCatatandanJumlah and checkCatatanWajib walk it, so both need
     * a loaded cart.
     */
    ArrayList<list_keranjang> listdataArray;
    /**
     * Set when leaving has started a save, so that a timeout on that save still closes the screen.
     */
    boolean langsung_close = false;
    private ProgressBar progres_kranjang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keranjang_belanja);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        // When GueUtils.getLibur reports the store closed, the activity is finished and a centred
        // toast is shown, but the rest of onCreate still runs, including the cart request.
        if (GueUtils.getLibur(KeranjangBelanja.this)){
            finish();
            Toast toast = Toast.makeText(KeranjangBelanja.this, "Maaf, toko " + getString(R.string.toko_name) + " saat ini sedang tutup.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        no_data = findViewById(R.id.keranjang_nodata);
        progres_kranjang = findViewById(R.id.progres_kranjang);
        total_belanja = findViewById(R.id.total_belanja);
        konfirmasi_cart = findViewById(R.id.konfirmasi_cart);
        rvView = findViewById(R.id.keranjang_recyvle);
        getData();
    }

    private void getData(){
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.helpclient) + "transaksi/get_cart.php");
        params.put("id_user", GueUtils.id_user(KeranjangBelanja.this));
        // Tag 1 makes the reply go to addData through onTaskCompleted; this activity is both the
        // context and the listener.
        new OkhttpRequester(this, params, 1, this);
    }

    @Override
    public void onTimeOut() {
        // Any timed-out request, whether load or save, leaves the screen in its empty state with
        // the confirm button hidden and the placeholder shown.
        progres_kranjang.setVisibility(View.GONE);
        empty = true;
        total_belanja.setText("0,-");
        konfirmasi_cart.setVisibility(View.GONE);
        no_data.setVisibility(View.VISIBLE);
        if (langsung_close)
            finish();
    }

    // tag 1: cart loaded, 2: saved then confirm, 3: saved then close, 4: reload cart
    @Override
    public void onTaskCompleted(String response, int tag) {
        // Runs for every tag: hides the load spinner and dismisses the dialog that
        // simpanCatatandanJumlah opens.
        progres_kranjang.setVisibility(View.GONE);
        GueUtils.removeSimpleProgressDialog();
        if (tag == 2){
            try {
                JSONObject kabeh_data = new JSONObject(response);

                JSONArray data = kabeh_data.getJSONArray("data");
                JSONObject pertama = data.getJSONObject(0);
                // Only status "lanjut_konfirmasi" in the first data element leads on, and only
                // when GueUtils.onStatusAkunCheck passes; any other status leaves the user on the
                // cart.
                if (pertama.optString("status").equals("lanjut_konfirmasi")){
                    if (GueUtils.onStatusAkunCheck(KeranjangBelanja.this))
                        startActivity(new Intent(KeranjangBelanja.this, KonfirmasiTransaksi.class));
                }
            } catch (JSONException e) {
                Toasty.warning(KeranjangBelanja.this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        }else if (tag == 1) {
            addData(response);
        }else if (tag == 3){
            finish();
        }else if (tag == 4){
            // Tag 4 reloads by sending the tag-1 cart request again.
            getData();
        }
    }

    /**
     * Expects {"data":[...]}; a first element whose status is "none" marks an empty cart, and any
     * JSONException shows the retry warning instead.
     */
    private void addData(String response) {
        try {
            JSONObject kabeh_data = new JSONObject(response);

            JSONArray data = kabeh_data.getJSONArray("data");

            JSONObject pertama = data.getJSONObject(0);
            listdataArray = new ArrayList<>();
            if (!pertama.optString("status").equals("none")) {
                rvView.setVisibility(View.VISIBLE);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject getData = data.getJSONObject(i);
                    // Entries with status "none" further down the array are skipped, so they add
                    // no row.
                    if (getData.optString("status").equals("none")) continue;
                    ArrayList<String> warna_list = null;
                    ArrayList<String> ukuran_list = null;
                    ArrayList<ListVarian> variannya = null;

                    // Colours and sizes arrive as JSON array text inside a string field; they are
                    // parsed only when GueUtils.cekList accepts the string, otherwise the list
                    // stays null.
                    if (GueUtils.cekList(getData.optString("warna"))) {
                        warna_list = new ArrayList<>();
                        JSONArray warna_item = new JSONArray(getData.optString("warna"));
                        for (int k = 0; k < warna_item.length(); k++) {
                            warna_list.add(warna_item.getString(k));
                        }
                    }

                    if (GueUtils.cekList(getData.optString("ukuran"))) {
                        ukuran_list = new ArrayList<>();
                        JSONArray ukuran_item = new JSONArray(getData.optString("ukuran"));
                        for (int k = 0; k < ukuran_item.length(); k++) {
                            ukuran_list.add(ukuran_item.getString(k));
                        }
                    }

                    // A varian array that is empty, or where any entry fails to parse, sets
                    // variannya back to null, so the item falls through to the colour/size or
                    // plain type below.
                    if (getData.has("varian")) {
                        variannya = new ArrayList<>();
                        JSONArray data_varian = getData.getJSONArray("varian");
                        if (data_varian.length() > 0){
                            try {
                                for (int p = 0; p < data_varian.length(); p++) {
                                    JSONObject dataVarian = data_varian.getJSONObject(p);
                                    // opsi_varian is itself a JSON array held as a string and
                                    // becomes the option labels for that variant.
                                    JSONArray opsiVarian = new JSONArray(dataVarian.optString("opsi_varian"));
                                    ArrayList<String> multi = new ArrayList<>();
                                    for (int m = 0; m < opsiVarian.length(); m++) {
                                        multi.add(opsiVarian.optString(m));
                                    }
                                    variannya.add(new ListVarian(dataVarian.optString("id_varian"),
                                            dataVarian.optString("judul_varian"),
                                            dataVarian.optInt("harga_varian"),
                                            dataVarian.optInt("stok_varian"),
                                            multi,
                                            cekMulti(dataVarian.optInt("multi_varian")),
                                            GueUtils.cekVarianUtama(dataVarian.optString("tipe_varian"))));
                                }
                            }catch (Exception z){
                                variannya = null;
                            }
                        }else {
                            variannya = null;
                        }
                    }

                    InfoDigital informasi = null;
                    String preorder_pembelian = null;
                    Integer min_pembelian = null;
                    try {
                        // setting_barang is nested JSON text and is skipped when empty or the
                        // literal "null"; parse errors are swallowed, leaving informasi, preorder
                        // and minimum purchase null.
                        if (!getData.optString("setting_barang").equals("") && !getData.optString("setting_barang").equals("null")){
                            JSONObject setting_barang_baru = new JSONObject(getData.optString("setting_barang"));
                            if (setting_barang_baru.has("digital")){
                                JSONObject get_digital = setting_barang_baru.getJSONObject("digital");
                                informasi = new InfoDigital(get_digital.optString("caption"), get_digital.optString("tipe_input"), get_digital.optBoolean("wajib_isi"));
                            }
                            if (setting_barang_baru.has("preorder")){
                                preorder_pembelian = setting_barang_baru.optString("preorder");
                            }
                            if (setting_barang_baru.has("min_beli")){
                                min_pembelian = setting_barang_baru.optInt("min_beli");
                            }
                        }
                    }catch (Exception ignored){}


                    list_keranjang listdata = new list_keranjang(
                            getData.optString("id_cart"),
                            getData.optString("id_barang"),
                            getData.optInt("jumlah_barang"),
                            getData.optString("tanggal"),
                            getData.optString("nama_barang"),
                            getData.optInt("stok_barang"),
                            getData.optInt("harga_barang"),
                            getData.optString("url_gambar_barang"),
                            getData.optString("catatan_cart"),
                            getData.optString("harga_grosir"),
                            informasi,
                            getData.optString("id_varian"),
                            getData.optString("data_opsi"),
                            preorder_pembelian,
                            min_pembelian
                    );


                    // Picks the setTipeKeranjang overload: variants win; with neither colours nor
                    // sizes the plain form is used; otherwise colours and sizes, where one of the
                    // two may be null.
                    if (variannya != null) {
                        listdata.setTipeKeranjang(variannya);
                    } else if (ukuran_list == null && warna_list == null) {
                        listdata.setTipeKeranjang();
                    } else {
                        listdata.setTipeKeranjang(warna_list, ukuran_list);
                    }

                    listdataArray.add(listdata);
                }
                adapter = new Recycler_Keranjang(KeranjangBelanja.this, listdataArray);
                layoutManager = new LinearLayoutManager(KeranjangBelanja.this);
                rvView.setLayoutManager(layoutManager);
                rvView.setHasFixedSize(true);
                // Cache size equals the item count so off-screen rows keep their views, whose
                // inputs are read back later through getViewHolder().
                rvView.setItemViewCacheSize(listdataArray.size());
                rvView.setAdapter(adapter);
                empty = false;
                adapter.notifyDataSetChanged();
                rvView.smoothScrollToPosition(listdataArray.size() - 1);
                // Confirm first checks the mandatory notes, then saves with tag 2 so a successful
                // reply opens KonfirmasiTransaksi.
                konfirmasi_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkCatatanWajib()){
                            simpanCatatandanJumlah(2);
                        }
                    }
                });
            }else {
                // Empty cart: zero total, confirm button hidden, placeholder shown, and empty set
                // so leaving needs no save.
                total_belanja.setText("0,-");
                konfirmasi_cart.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                rvView.setVisibility(View.GONE);
                empty = true;
                konfirmasi_cart = null;
            }
        } catch (JSONException e) {
            Toasty.warning(KeranjangBelanja.this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from outside this activity with an already formatted total string.
     */
    public void setPerhitunganKeranjang(String perhitungan){
        total_belanja.setText(perhitungan);
    }

    /**
     * keluar becomes the request tag, choosing what happens after the save: 2 goes on to
     * confirmation, 3 closes the screen.
     */
    private void simpanCatatandanJumlah(int keluar) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.helpclient) + "transaksi/update_catatan_new_v2.php");
            params.put("id_user", GueUtils.id_user(KeranjangBelanja.this));
            JSONArray array = new JSONArray();
            JSONObject obj;
            list_keranjang listdata;
            for (int i = 0; i < listdataArray.size(); i++) {
                listdata = listdataArray.get(i);
                obj = new JSONObject();
                // Variant item: the selected spinner position indexes getListVarian. The cart id
                // is user id + item id + variant id, so a changed choice no longer matches
                // id_cart; e.g. user "7", item "12", variant "3" gives "7123", and if id_cart was
                // "7125" then id_baru "7123" and id_barang are sent.
                if (listdata.getTipe_keranjang() == 2){
                    String awalan_cart = GueUtils.id_user(KeranjangBelanja.this) + listdata.getId_barang();
                    obj.put("id_varian", listdata.getListVarian().get(listdata.getViewHolder().spinner_varian.getSelectedItemPosition()).getId_varian());
                    if (!(awalan_cart + obj.optString("id_varian")).equals(listdata.getId_cart())) {
                        obj.put("id_baru", awalan_cart + obj.optString("id_varian"));
                        obj.put("id_barang", listdata.getId_barang());
                    }
                    obj.put("opsi", getVarianOpsi(listdata));
                }else if (listdata.getTipe_keranjang() == 1){
                    obj.put("id_varian", "");
                    obj.put("opsi", getVarianSingleOpsi(listdata));
                }

                // biasa buat data cart
                obj.put("id_cart", listdata.getId_cart());
                // Note and quantity are taken as the text currently in the row's fields, so the
                // quantity goes out as typed, as a string.
                obj.put("catatan", listdata.getViewHolder().catatan_tambahan.getText().toString());
                obj.put("jumlah", listdata.getViewHolder().jumlah.getText().toString());
                array.put(obj);
            }
            // All rows travel as one JSON array string in the data_cart field.
            params.put("data_cart", array.toString());

            GueUtils.showSimpleProgressDialog(this, "", "Menyimpan data keranjang", true);
            new OkhttpRequester(this, params, keluar, this);
        }catch (Exception e){
            // Any exception while collecting the rows finishes the activity without sending
            // anything.
            finish();
        }
    }

    /**
     * The value goes to setVisibility, so callers must pass View.VISIBLE, INVISIBLE or GONE.
     */
    public void setLanjutButton(int visibility) {
        konfirmasi_cart.setVisibility(visibility);
    }


    /**
     * Returns {"opsi_warna":[...],"opsi_ukuran":[...]} holding the labels of the checked chips in
     * each group, or "" if reading the chips throws.
     */
    private String getVarianSingleOpsi(list_keranjang listdata){
        try {
            ChipGroup opsi_warna_atas = listdata.getViewHolder().chip_grup_warna;
            ChipGroup opsi_ukuran_atas = listdata.getViewHolder().chip_grup_ukuran;
            JSONObject obj = new JSONObject();
            Chip chipwarna;
            Chip chipukuran;
            JSONArray array_warna = new JSONArray();
            for (int y = 0; y < opsi_warna_atas.getChildCount(); y++) {
                chipwarna = (Chip) opsi_warna_atas.getChildAt(y);
                if (chipwarna.isChecked()) {
                    array_warna.put(chipwarna.getText().toString());
                }
            }
            JSONArray array_ukuran = new JSONArray();
            for (int y = 0; y < opsi_ukuran_atas.getChildCount(); y++) {
                chipukuran = (Chip) opsi_ukuran_atas.getChildAt(y);
                if (chipukuran.isChecked()) {
                    array_ukuran.put(chipukuran.getText().toString());
                }
            }
            obj.put("opsi_warna", array_warna);
            obj.put("opsi_ukuran", array_ukuran);
            return obj.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Maps multi_varian 1 to true and any other value, including a missing one read as 0, to
     * false.
     */
    private Boolean cekMulti(int tipe){
        if (tipe == 1){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns {"opsi":[...]} with the labels of the checked chips in the variant option group, or
     * "" on any exception.
     */
    public String getVarianOpsi(list_keranjang listdata){
        try {
            ChipGroup opsi_warna_atas = listdata.getViewHolder().chip_grup_opsi;
            JSONObject obj = new JSONObject();
            Chip chipwarna;
            JSONArray array_warna = new JSONArray();
            for (int y = 0; y < opsi_warna_atas.getChildCount(); y++) {
                chipwarna = (Chip) opsi_warna_atas.getChildAt(y);
                if (chipwarna.isChecked()) {
                    array_warna.put(chipwarna.getText().toString());
                }
            }
            obj.put("opsi", array_warna);
            return obj.toString();
        }catch (Exception e){
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // With items, up saves with tag 3 and the screen closes when that reply or a
                // timeout arrives; with an empty cart it finishes directly.
                if (!empty){
                    simpanCatatandanJumlah(3);
                    langsung_close = true;
                }else {
                    finish();
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same exit rule as the up button: a non-empty cart is saved with tag 3, an empty one just
        // finishes.
        if (!empty){
            simpanCatatandanJumlah(3);
            langsung_close = true;
        }else {
            finish();
        }
    }

    /**
     * Returns false at the first item whose note is mandatory but blank, putting an error and
     * focus on that field; an exception while checking counts as passing.
     */
    private Boolean checkCatatanWajib(){
        try {
            for (list_keranjang listPembelian : listdataArray) {
                if (listPembelian.getCatatan_wajib()) {
                    if (TextUtils.isEmpty(listPembelian.getViewHolder().catatan_tambahan.getText().toString())) {
                        listPembelian.getViewHolder().catatan_tambahan.setError("Silahkan isi kolom ini");
                        listPembelian.getViewHolder().catatan_tambahan.requestFocus();
                        return false;
                    }
                }
            }
        }catch (Exception e){}
        return true;
    }
}
