/*
 * Fills three chained spinners and posts a new address. The province list is parsed from a string
 * resource when the screen opens. Picking a province sends request 2, and picking a city sends
 * request 3. onTaskCompleted routes each reply by that id to refill the next spinner and its
 * parallel id list. simpan checks the four text fields and the subdistrict, then sends request 1.
 * A reply that GueUtils.cek_status accepts closes the screen with RESULT_OK.
 */
package co.obrovo.AKUN;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The add-address form: recipient, phone, province, city and subdistrict (as in the shipping-cost dialog), postcode
 * and street. A saved address ends the screen with RESULT_OK.
 */
public class TambahAlamat extends AppCompatActivity implements AsyncTaskCompleteListener {

    private EditText nama_penerima, nomor_telepon, kode_pos, alamat_lengkap;
    private Spinner provinsi, kota, kecamatan;
    /**
     * Each list runs parallel to its spinner: index i holds the id behind label i, so a spinner
     * position indexes straight into it.
     */
    private final ArrayList<String> idProvinsi = new ArrayList<>(), idKota = new ArrayList<>(), idKecamatan = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_alamat);
        nama_penerima = findViewById(R.id.nama_penerima);
        nomor_telepon = findViewById(R.id.nomor_telepon);
        kode_pos = findViewById(R.id.kode_pos);
        alamat_lengkap = findViewById(R.id.alamat_lengkap);
        provinsi = findViewById(R.id.provinsi);
        kota = findViewById(R.id.kota);
        kecamatan = findViewById(R.id.kecamatan);
        // The provinces come from a bundled string resource, not from a request, and are parsed
        // just as a server reply would be.
        isiSpinner(provinsi, getString(R.string.provinsi), "province_id", "province", idProvinsi);
        // Request ids 2 and 3 tell onTaskCompleted which spinner a reply refills: a province pick
        // reloads cities, and a city pick reloads subdistricts.
        provinsi.setOnItemSelectedListener(new Pilih("ongkir/get_kota.php", "id_provinsi", idProvinsi, 2));
        kota.setOnItemSelectedListener(new Pilih("ongkir/get_kecamatan.php", "city_id", idKota, 3));
        findViewById(R.id.simpan_alamat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpan();
            }
        });
    }

    /**
     * Sends the id of the chosen row to path under field, and tags the request with requestId so
     * the reply reaches the right spinner.
     */
    private class Pilih implements AdapterView.OnItemSelectedListener {
        private final String path, field;
        private final ArrayList<String> ids;
        private final int requestId;

        Pilih(String path, String field, ArrayList<String> ids, int requestId) {
            this.path = path;
            this.field = field;
            this.ids = ids;
            this.requestId = requestId;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.helpclient) + path);
            // This relies on ids matching the adapter's labels one to one, which isiSpinner keeps
            // by adding both in the same loop iteration.
            params.put(field, ids.get(position));
            new OkhttpRequester(TambahAlamat.this, params, requestId, TambahAlamat.this);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Reads rajaongkir.results and adds idKey and nameKey of each entry to ids and labels in step.
     * Rows read before a parse failure stay, and an unparseable reply leaves both lists empty, so
     * the spinner is cleared.
     */
    private void isiSpinner(Spinner spinner, String reply, String idKey, String nameKey, ArrayList<String> ids) {
        ArrayList<String> labels = new ArrayList<>();
        // Cleared first, so a new province replaces the old city ids instead of adding to them.
        ids.clear();
        try {
            JSONArray results = new JSONObject(reply).getJSONObject("rajaongkir").getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                ids.add(results.getJSONObject(i).optString(idKey));
                labels.add(results.getJSONObject(i).optString(nameKey));
            }
        } catch (JSONException ignored) {
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void simpan() {
        // Stops at the first field that is blank after trimming, marks it and focuses it, so the
        // user is prompted in this order.
        for (EditText wajib : new EditText[]{nama_penerima, nomor_telepon, kode_pos, alamat_lengkap}) {
            if (TextUtils.isEmpty(wajib.getText().toString().trim())) {
                wajib.setError("Silahkan isi kolom ini");
                wajib.requestFocus();
                return;
            }
        }
        // idKecamatan stays empty until a city reply fills it, and the position is -1 with nothing
        // selected, so both cases stop here before the get calls below.
        if (kecamatan.getSelectedItemPosition() < 0 || idKecamatan.isEmpty()) {
            Toasty.warning(this, "Silahkan pilih kecamatan", Toasty.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.helpclient) + "akun/get_alamat.php");
        params.put("id_user", GueUtils.id_user(this));
        params.put("aksi", "tambah");
        params.put("nama_penerima", nama_penerima.getText().toString());
        params.put("nomor_telepon", nomor_telepon.getText().toString());
        // Each id is read from its parallel list at the spinner's current position.
        params.put("id_provinsi", idProvinsi.get(provinsi.getSelectedItemPosition()));
        params.put("id_kota", idKota.get(kota.getSelectedItemPosition()));
        params.put("id_kecamatan", idKecamatan.get(kecamatan.getSelectedItemPosition()));
        params.put("kode_pos", kode_pos.getText().toString());
        params.put("alamat_lengkap", alamat_lengkap.getText().toString());
        GueUtils.showSimpleProgressDialog(this, "", "Menyimpan alamat", false);
        // Request id 1 falls through to the save branches of onTaskCompleted.
        new OkhttpRequester(this, params, 1, this);
    }

    /**
     * Any id other than 2 or 3 is treated as the reply to the save in simpan.
     */
    @Override
    public void onTaskCompleted(String response, int requestId) {
        if (requestId == 2) {
            isiSpinner(kota, response, "city_id", "city_name", idKota);
        } else if (requestId == 3) {
            isiSpinner(kecamatan, response, "subdistrict_id", "subdistrict_name", idKecamatan);
        } else if (GueUtils.cek_status(this, response)) {
            Toasty.success(this, "Alamat telah disimpan", Toasty.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        } else {
            Toasty.error(this, "Alamat gagal disimpan", Toasty.LENGTH_LONG).show();
        }
    }

    /**
     * One message serves all three request ids, and nothing is retried.
     */
    @Override
    public void onTimeOut() {
        Toasty.warning(this, "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
    }
}
