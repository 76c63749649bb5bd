/*
 * Shows a full-screen shipping-cost calculator for one product, whose name, weight, price, image
 * and origin ids arrive in the fragment arguments. The destination comes either from the user's
 * stored primary address or from a cascade of province, city and subdistrict spinners. Every
 * network call goes through OkhttpRequester with a numeric id, and onTaskCompleted routes each
 * reply by that id: 2 fills cities, 3 fills subdistricts, 4 loads the primary address and 1
 * renders the cost list. The chosen destination ids stay in fields and in the position-keyed maps
 * until the check button builds its request.
 */
package co.obrovo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import es.dmoral.toasty.Toasty;

public class DialogCekOngkir extends DialogFragment implements AsyncTaskCompleteListener{

    CardView card_user;
    Spinner provinsi_ongkir,kec_ongkir,kota_ongkir;
    LinearLayout linier_hasil,pilih_lokasi_linier;
    ProgressBar progressBar_ongkir;
    /**
     * Each map links a spinner position to the server id sent in the next request. Positions start
     * at 0 and follow result order, so key 2 holds the id of the third result.
     */
    LinkedHashMap<Integer,String> mapProvinsi,mapKota,mapKecamatan;
    Button btn_cek_ongkir;
    RadioButton radio_pilih_lokasi,radio_pengiriman_utama;
    TextView provinsi_user,kota_user,kec_user,hasil_txt;
    /**
     * id_origin_pengiriman holds the destination id from the primary address and stays null until
     * that reply arrives. id_origin_manual holds the subdistrict picked in the spinners.
     * nomor_origin_produk is the product's origin number from the arguments.
     */
    String id_origin_pengiriman,id_origin_manual,nomor_origin_produk;
    Bundle argument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view  = inflater.inflate(R.layout.dialog_cek_ongkir, container, false);
        ImageButton close = view.findViewById(R.id.button_close);
        radio_pilih_lokasi = view.findViewById(R.id.radio_pilih_lokasi);
        pilih_lokasi_linier = view.findViewById(R.id.pilih_lokasi_linier);
        radio_pengiriman_utama = view.findViewById(R.id.radio_pengiriman_utama);
        provinsi_ongkir = view.findViewById(R.id.provinsi_ongkir);
        kota_ongkir = view.findViewById(R.id.kota_ongkir);
        linier_hasil = view.findViewById(R.id.linier_hasil);
        kec_ongkir = view.findViewById(R.id.kec_ongkir);
        card_user = view.findViewById(R.id.card_user);
        progressBar_ongkir = view.findViewById(R.id.progressBar_ongkir);
        btn_cek_ongkir = view.findViewById(R.id.btn_cek_ongkir);
        kec_user = view.findViewById(R.id.kec_user);
        kota_user = view.findViewById(R.id.kota_user);
        hasil_txt = view.findViewById(R.id.hasil_txt);
        provinsi_user = view.findViewById(R.id.provinsi_user);
        TextView nama_produk = view.findViewById(R.id.nama_produk);
        // Only the city and subdistrict maps are created here, while mapProvinsi is rebuilt on
        // every cek_ongkir_provinsi call. Later lists overwrite these maps by position, so keys
        // beyond a shorter new list stay behind, but no spinner position reaches them.
        mapKota = new LinkedHashMap<Integer, String>();
        mapKecamatan = new LinkedHashMap<Integer, String>();
        TextView berat_produk = view.findViewById(R.id.berat_produk);
        TextView harga_produk = view.findViewById(R.id.harga_produk);
        ImageView gambar_produk = view.findViewById(R.id.gambar_ongkir);
        // The arguments are read without a null check, so the dialog must be shown with a Bundle
        // holding these keys.
        argument = getArguments();
        nama_produk.setText(argument.getString("nama_produk"));
        // The raw weight string is shown here with a gram suffix and is later sent unchanged as
        // berat in the cost request.
        berat_produk.setText(argument.getString("berat_produk") + " gr");
        nomor_origin_produk = argument.getString("nomor_origin_produk");
        harga_produk.setText(GueUtils.getAngkaHarga(argument.getString("harga_produk")));
        Picasso.with(getActivity()).load(argument.getString("gambar")).placeholder(R.drawable.progress_image).into(gambar_produk);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        radio_pilih_lokasi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pilih_lokasi_linier.setVisibility(View.VISIBLE);
                    card_user.setVisibility(View.GONE);
                    // The province list is parsed from a string resource rather than fetched.
                    // Filling its spinner starts the city and subdistrict cascade set up in
                    // cek_ongkir_provinsi.
                    cek_ongkir_provinsi(getString(R.string.provinsi));
                }
            }
        });

        radio_pengiriman_utama.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pilih_lokasi_linier.setVisibility(View.GONE);
                    card_user.setVisibility(View.VISIBLE);
                    // The primary address is fetched only once. After it arrives, the cached id is
                    // reused whenever the user switches back to this option.
                    if (id_origin_pengiriman == null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.helpclient) + "ongkir/get_alamat_utama.php");
                        new OkhttpRequester(getActivity(), params, 4, DialogCekOngkir.this);
                    }
                }
            }
        });

        // Checking a radio here fires the listener attached above, so both listeners must already
        // be set. A user id of "none" starts in manual selection, and any other id starts on the
        // primary address.
        if (GueUtils.id_user(getActivity()).equals("none")) {
            radio_pilih_lokasi.setChecked(true);
        } else {
            radio_pengiriman_utama.setChecked(true);
        }

        btn_cek_ongkir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radio_pengiriman_utama.isChecked()) {
                    // When there is no usable primary destination (null, empty or the text
                    // "null"), no request is sent. The manual option is enabled instead so the
                    // user can pick a location.
                    if (id_origin_pengiriman == null || id_origin_pengiriman.equals("") || id_origin_pengiriman.equals("null")) {
                        radio_pilih_lokasi.setEnabled(true);
                    } else {
                        Map<String,String> params = new HashMap<>();
                        params.put("url", getString(R.string.helpclient) + "ongkir/new_api/cek_ongkir_new.php");
                        params.put("nomor_origin",nomor_origin_produk);
                        params.put("nomor_destinasi", id_origin_pengiriman);
                        params.put("berat", argument.getString("berat_produk"));
                        params.put("id_origin", argument.getString("id_origin"));
                        new OkhttpRequester(getActivity(), params, 1, DialogCekOngkir.this);
                        progressBar_ongkir.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Manual mode sends id_origin_manual as it is, and it stays null until a
                    // subdistrict has been selected.
                    Map<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.helpclient) + "ongkir/new_api/cek_ongkir_new.php");
                    params.put("nomor_origin", nomor_origin_produk);
                    params.put("nomor_destinasi", id_origin_manual);
                    params.put("berat", argument.getString("berat_produk"));
                    params.put("id_origin", argument.getString("id_origin"));
                    new OkhttpRequester(getActivity(), params, 1, DialogCekOngkir.this);
                    progressBar_ongkir.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public void onTaskCompleted(String output, int id) {
        // The progress bar is hidden for every reply, whatever its id.
        progressBar_ongkir.setVisibility(View.INVISIBLE);
        if (id == 2){
            cek_ongkir_kota(output);
        } else if (id == 3) {
            cek_ongkir_kecamatan(output);
        } else {
            // Any JSONException in the address or cost parsing is caught below and reported. The
            // views then stay as they were, apart from the progress bar already hidden.
            try {
                if (id == 4) {
                    JSONObject obj = new JSONObject(output);
                    // Only the first alamat_user entry is used. A status of "none" means there is
                    // no stored address, so the dialog switches to manual selection and disables
                    // the primary option.
                    JSONObject alamat = obj.getJSONArray("alamat_user").getJSONObject(0);
                    if (!alamat.optString("status").equals("none")) {
                        provinsi_user.setText(alamat.optString("provinsi"));
                        kota_user.setText(alamat.optString("kota"));
                        kec_user.setText(alamat.optString("kecamatan"));
                        id_origin_pengiriman = alamat.optString("nomor_destinasi");
                    } else {
                        radio_pilih_lokasi.setChecked(true);
                        radio_pengiriman_utama.setEnabled(false);
                    }
                } else if (id == 1) {
                    StringBuilder hasil = new StringBuilder();
                    JSONObject obj = new JSONObject(output);
                    // A status of "gagal" replaces the whole list with a single not-available
                    // message.
                    if (obj.optString("status").equals("gagal")) {
                        hasil.append("Ongkos kirim tidak tersedia");
                    } else {
                        JSONObject rajaongkir = obj.getJSONObject("rajaongkir");
                        JSONArray results = rajaongkir.getJSONArray("results");
                        // Each result is one courier and each of its costs entries is one service,
                        // and only the first element of a service's cost array is shown. For
                        // example, code "jne", service "REG", value "10000" and etd "2-3" produce
                        // "JNE - REG. ", the formatted 10000, ",-  Estimasi 2-3 hari" and then a
                        // blank line.
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject aObject = results.getJSONObject(i);
                            JSONArray costs = aObject.getJSONArray("costs");
                            for (int j = 0; j < costs.length(); j++) {
                                Boolean boleh = true;
                                JSONObject cekSetting = costs.getJSONObject(j);
                                // Only JNE services are filtered, using the per-service settings
                                // carried in the same reply, so other couriers are always listed.
                                if (aObject.optString("code").toLowerCase().equals("jne")) {
                                    boleh = getJNEtype(obj,cekSetting.optString("service"));
                                }

                                if (boleh) {
                                    JSONObject cost = cekSetting.getJSONArray("cost").getJSONObject(0);
                                    hasil.append(aObject.optString("code").toUpperCase())
                                            .append(" - ").append(cekSetting.optString("service"))
                                            .append(". ").append(GueUtils.getAngkaHarga(cost.optString("value")))
                                            .append(",- ").append(" Estimasi ").append(cost.optString("etd")).append(" hari").append("\n\n");
                                }
                            }
                        }

                        // kostum holds a nested JSON string for an extra courier. Unless it is
                        // "none", it is appended as name = formatted price after the standard
                        // services.
                        if (obj.has("kostum")) {
                            if (!obj.optString("kostum").equals("none")) {
                                JSONObject kostum = new JSONObject(obj.optString("kostum"));
                                hasil.append(kostum.optString("nama_kostum_ekspedisi") + " = " + GueUtils.getAngkaHarga(kostum.optString("harga_kostum_ongkir")));
                            }
                        }
                    }
                    hasil_txt.setText(hasil);
                    linier_hasil.setVisibility(View.VISIBLE);
                    progressBar_ongkir.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Decides whether a JNE service may be listed. data_jne is itself a JSON string, and when it
     * is absent, empty, "{}" or unparsable, every service is allowed. Otherwise the service name
     * is lowercased and looked up in setting_jne, so "YES" reads the key "yes". optBoolean yields
     * false when that key is missing or not a boolean, which hides the service.
     */
    private Boolean getJNEtype(JSONObject obj, String str) {
        try{
        if (obj.has("data_jne")) {
            if (!obj.optString("data_jne").equals("") && !obj.optString("data_jne").equals("{}")) {
                JSONObject getJSON = new JSONObject(obj.optString("data_jne"));
                JSONObject setting_jne = getJSON.getJSONObject("setting_jne");
                return setting_jne.optBoolean(str.toLowerCase());
            } else {
                return true;
            }
        } else {
            return true;
        }
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null){
            // The window is stretched to fill the screen in onStart, once the dialog exists, and
            // the slide animation is applied to that same window.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Apply animations
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Builds the province spinner from a JSON string whose rajaongkir.results entries carry
     * province_id and province. Once the adapter and listener are set, the spinner reports its
     * initial selection, so cities for the first province are requested without user action. Each
     * later pick requests cities again with id 2.
     */
    private void cek_ongkir_provinsi(String ss) {
        mapProvinsi = new LinkedHashMap<Integer, String>();
        try {
            JSONObject obj = new JSONObject(ss);
            JSONObject rajaongkir = obj.getJSONObject("rajaongkir");
            JSONArray results = rajaongkir.getJSONArray("results");
            List<String> labels = new ArrayList<String>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject aObject = results.getJSONObject(i);
                mapProvinsi.put(i,aObject.optString("province_id"));
                labels.add(aObject.optString("province"));
            }
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            provinsi_ongkir.setAdapter(dataAdapter);
            provinsi_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Map<String,String> params = new HashMap<>();
                    params.put("url", getString(R.string.helpclient) + "ongkir/get_kota.php");
                    // The id is looked up by the spinner's current position, which matches the
                    // label order used to fill mapProvinsi.
                    params.put("id_provinsi", mapProvinsi.get(provinsi_ongkir.getSelectedItemPosition()));
                    new OkhttpRequester(getActivity(),params,2,DialogCekOngkir.this);
                    progressBar_ongkir.setVisibility(View.VISIBLE);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Handles the id 2 reply with the same parsing shape, using city_id and city_name. A selection
     * requests subdistricts with id 3, so a new province chain-loads its cities and then their
     * subdistricts.
     */
    private void cek_ongkir_kota(String ss) {
        try {
            JSONObject obj = new JSONObject(ss);
            JSONObject rajaongkir = obj.getJSONObject("rajaongkir");
            JSONArray results = rajaongkir.getJSONArray("results");
            List<String> labels = new ArrayList<String>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject aObject = results.getJSONObject(i);
                mapKota.put(i,aObject.optString("city_id"));
                labels.add(aObject.optString("city_name"));
            }
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            kota_ongkir.setAdapter(dataAdapter);
            kota_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Map<String,String> params = new HashMap<>();
                    params.put("url", getString(R.string.helpclient) + "ongkir/get_kecamatan.php");
                    params.put("city_id", mapKota.get(kota_ongkir.getSelectedItemPosition()));
                    new OkhttpRequester(getActivity(),params,3,DialogCekOngkir.this);
                    progressBar_ongkir.setVisibility(View.VISIBLE);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (JSONException e) {
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the id 3 reply. Here a selection makes no request and only stores the subdistrict id
     * in id_origin_manual for the check button.
     */
    private void cek_ongkir_kecamatan(String ss) {
        try {
            JSONObject obj = new JSONObject(ss);
            JSONObject rajaongkir = obj.getJSONObject("rajaongkir");
            JSONArray results = rajaongkir.getJSONArray("results");
            List<String> labels = new ArrayList<String>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject aObject = results.getJSONObject(i);
                mapKecamatan.put(i,aObject.optString("subdistrict_id"));
                labels.add(aObject.optString("subdistrict_name"));
            }
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            kec_ongkir.setAdapter(dataAdapter);
            kec_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    id_origin_manual = mapKecamatan.get(kec_ongkir.getSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (JSONException e) {
        }
    }
}
