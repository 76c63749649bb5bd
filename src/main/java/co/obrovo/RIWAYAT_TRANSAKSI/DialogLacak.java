/*
 * Shows a full-screen dialog that tracks one shipment by its waybill number. onCreateView fills
 * the header from the fragment arguments, maps the courier text to a short courier code and posts
 * the waybill to the first tracking endpoint with request code 1. onTaskCompleted routes the reply
 * by request code. If the first reply carries status code 400, checkFromRajaOngkir posts to the
 * second endpoint with code 2, and checkFromAlt handles that reply. Both parsers strip marketplace
 * and warehouse names from each entry, pick an OrderStatus from keywords and fill the RecyclerView
 * with a sticky-header timeline.
 */
package co.obrovo.RIWAYAT_TRANSAKSI;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import es.dmoral.toasty.Toasty;

import id.RESI.ActivityAdapter;
import id.RESI.OrderStatus;
import id.RESI.StickyHeaderDecoration;
import id.RESI.TimeLineModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogLacak extends DialogFragment implements AsyncTaskCompleteListener {

    public static final String TAG = "LACAK";
    /**
     * resi is the waybill number sent to both endpoints and copied to the clipboard; ekspedisi is
     * the raw courier text from the arguments.
     */
    private String resi, ekspedisi;

    private Bundle argumen;

    private TextView resi_keranjang, resi_nomor, resi_list_produk, ekspedisi_lacak;

    private RecyclerView recycler_lacak;

    private ProgressBar progress_resi;
    private Button copy_resi;
    /**
     * Courier code produced by the keyword chain in onCreateView and reused by the fallback
     * request, so it must be set before any reply arrives.
     */
    String ekspedisi_kirim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.dialog_lacak_resi,container, false);

        ImageButton buttonClose = view.findViewById(R.id.button_close);


        resi_keranjang = view.findViewById(R.id.resi_keranjang);
        resi_nomor = view.findViewById(R.id.resi_nomor);
        recycler_lacak = view.findViewById(R.id.recycler_lacak);
        resi_list_produk = view.findViewById(R.id.resi_list_produk);
        ekspedisi_lacak = view.findViewById(R.id.ekspedisi_lacak);
        progress_resi = view.findViewById(R.id.progress_resi);
        copy_resi = view.findViewById(R.id.copy_resi);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The arguments are expected to hold kurir, nomor_keranjang, list_produk and resi; without
        // them ekspedisi stays null.
        argumen = getArguments();
        if (argumen != null){
            ekspedisi = argumen.getString("kurir");
            resi_keranjang.setText("@"+argumen.getString("nomor_keranjang"));
            String listproduk = argumen.getString("list_produk");
            // drop the trailing separator and end the list with a period
            resi_list_produk.setText(listproduk.substring(0,listproduk.length() - 2)+".");
            resi = argumen.getString("resi");
            resi_nomor.setText(resi);
            copy_resi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The waybill is read when the button is tapped, so the copy always holds the
                    // value set from the arguments.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("nomor resi", resi);
                    clipboard.setPrimaryClip(clip);
                    Toasty.success(getActivity(), "Nomor resi telah dicopy", Toast.LENGTH_LONG).show();

                }
            });

            ekspedisi_lacak.setText(ekspedisi.toUpperCase());

        }

        if (ekspedisi.toLowerCase().contains("jne")){
            ekspedisi_kirim = "jne";
        } else if(ekspedisi.toLowerCase().contains("jnt") || ekspedisi.toLowerCase().contains("j&t")){
            ekspedisi_kirim = "jnt";
        }else if(ekspedisi.toLowerCase().contains("sicepat")){
            ekspedisi_kirim = "sicepat";
        }else if(ekspedisi.toLowerCase().contains("tiki")){
            ekspedisi_kirim = "tiki";
        }else if(ekspedisi.toLowerCase().contains("pos")){
            ekspedisi_kirim = "pos";
        }else if(ekspedisi.toLowerCase().contains("wahana")){
            ekspedisi_kirim = "wahana";
        }else if(ekspedisi.toLowerCase().contains("jet")){
            ekspedisi_kirim = "jet";
        }else if(ekspedisi.toLowerCase().contains("first")){
            ekspedisi_kirim = "first";
        }else if(ekspedisi.toLowerCase().contains("ninja")){
            ekspedisi_kirim = "ninja";
        }else if(ekspedisi.toLowerCase().contains("lion")){
            ekspedisi_kirim = "lion";
        }else if(ekspedisi.toLowerCase().contains("first")){
            ekspedisi_kirim = "first";
        }else if(ekspedisi.toLowerCase().contains("sap")){
            ekspedisi_kirim = "sap";
        }else {
            ekspedisi_kirim = "none";
        }


        // The url entry travels in the same map as the form fields; OkhttpRequester is given the
        // map and must treat url as the target.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url","https://api.shopbuilder.example/admin/toko/transaksi/get_resi.php");
        postData.put("resi",resi);
        postData.put("ekspedisi",ekspedisi_kirim);

        // Request code 1 comes back through onTaskCompleted and selects checkFromRajaOngkir; the
        // progress bar stays visible until a parser hides it.
        new OkhttpRequester(getActivity(), postData, 1, this);



        return view;
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {

        // Skips replies that arrive after the dialog is detached, when getActivity would be null
        // and the views gone.
        if(isAdded()){
            if (request_code == 1){

                checkFromRajaOngkir(response);

            }else if (request_code == 2){

                checkFromAlt(response);

            }

        }

    }

    /**
     * Parses the second endpoint's reply, reached only after the first returned code 400. Every
     * path, including any parse exception, ends by hiding the progress bar.
     */
    private void checkFromAlt(String response) {
        try {

            ArrayList<TimeLineModel> itemList = new ArrayList<>();
            JSONObject data = new JSONObject(response);

            // A missing or false result counts as no data and shows the warning instead of a
            // timeline.
            if (data.optBoolean("result")){

                JSONObject dataRes = data.getJSONObject("data");

                JSONArray riwayat = dataRes.getJSONArray("tracking");
                for (int i = 0; i < riwayat.length(); i++) {
                    JSONObject jsonObject = riwayat.getJSONObject(i);
                    String status    = jsonObject.optString("desc");
                    // The raw date goes into the model's third argument and the tanggaldikit value
                    // with flag 1 into its fifth, which the adapter and sticky header read.
                    String manifestDate = GueUtils.tanggaldikit(jsonObject.optString("date"), 1);

                    status = removeThirdParty(status);

                    OrderStatus orderStatus;

                    // Order matters because the checks are substring tests: "processed at transit"
                    // hits transit first and gets ACTIVE1, and "received on destination" must
                    // precede the plain "received" test to get ACTIVE5 instead of ACTIVE2. Text
                    // with no keyword gets ACTIVE3.
                    if (status.toLowerCase().contains("manifested")) {
                        orderStatus = OrderStatus.ACTIVE2;
                    }else if(status.toLowerCase().contains("transit")){
                        orderStatus = OrderStatus.ACTIVE1;
                    }else  if(status.toLowerCase().contains("processed")){
                        orderStatus = OrderStatus.ACTIVE2;
                    } else   if (status.toLowerCase().contains("warehouse")) {
                        orderStatus = OrderStatus.ACTIVE1;
                    } else if(status.toLowerCase().contains("delivery")){
                        orderStatus = OrderStatus.ACTIVE4;
                    } else   if (status.toLowerCase().contains("delivered")) {
                        orderStatus = OrderStatus.ACTIVE5;
                    } else   if (status.toLowerCase().contains("received on destination")) {
                        orderStatus = OrderStatus.ACTIVE5;
                    } else   if (status.toLowerCase().contains("received")) {
                        orderStatus = OrderStatus.ACTIVE2;
                    } else   {
                        orderStatus = OrderStatus.ACTIVE3;
                    }

                    itemList.add(new TimeLineModel(status, "", jsonObject.optString("date"), orderStatus,manifestDate));
                }

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                RecyclerView.ItemAnimator animator = recycler_lacak.getItemAnimator();
                // Turning off change animations stops rows from flashing when the adapter rebinds
                // them.
                if (animator instanceof DefaultItemAnimator) {
                    ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
                }
                recycler_lacak.setLayoutManager(mLayoutManager);

                ActivityAdapter mAdapter = new ActivityAdapter(getActivity(), itemList);
                StickyHeaderDecoration decoration = new StickyHeaderDecoration(mAdapter);
                recycler_lacak.setAdapter(mAdapter);
                // Each successful parse adds a new decoration to the same RecyclerView.
                recycler_lacak.addItemDecoration(decoration);

            }else {

                Toasty.warning(getActivity(),"Saat ini data pada resi belum tersedia",Toast.LENGTH_LONG).show();

            }

        }catch (Exception e){
            Toasty.warning(getActivity(),"Saat ini data pada resi belum tersedia",Toast.LENGTH_LONG).show();
        }

        progress_resi.setVisibility(View.GONE);

    }

    /**
     * Parses the first endpoint's reply, nested under rajaongkir with a status object and a result
     * holding a manifest array. Code 400 triggers the second request; any other code is parsed as
     * a timeline. Only JSONException is caught here, and it hides the progress bar and shows the
     * warning.
     */
    private void checkFromRajaOngkir(String response) {
        try {
            ArrayList<TimeLineModel> itemList = new ArrayList<>();
            JSONObject dataJson = new JSONObject(response);
            JSONObject data = dataJson.getJSONObject("rajaongkir");
            JSONObject stat = data.getJSONObject("status");
            String stkode = stat.optString("code");

            // code 400: retry with the alternative tracking endpoint
            if (stkode.equals("400")){
                HashMap<String, String> postData = new HashMap<>();
                // Request code 2 makes onTaskCompleted pass the reply to checkFromAlt, which hides
                // the progress bar, so it is left visible here.
                postData.put("url","https://api.shopbuilder.example/admin/toko/transaksi/get_resi_v2.php");
                postData.put("resi",resi);
                postData.put("ekspedisi",ekspedisi_kirim);

                new OkhttpRequester(getActivity(), postData, 2, this);
            }else {
                progress_resi.setVisibility(View.GONE);

                JSONObject result = data.getJSONObject("result");

                JSONArray riwayat = result.getJSONArray("manifest");
                for (int i = 0; i < riwayat.length(); i++) {
                    JSONObject jsonObject = riwayat.getJSONObject(i);
                    String status = jsonObject.optString("manifest_description");
                    status = removeThirdParty(status);

                    OrderStatus orderStatus;

                    // Same keyword order as in checkFromAlt except that a plain "received" entry
                    // has no branch and falls through to ACTIVE3.
                    if (status.toLowerCase().contains("manifested")) {
                        orderStatus = OrderStatus.ACTIVE2;
                    }else if(status.toLowerCase().contains("transit")){
                        orderStatus = OrderStatus.ACTIVE1;
                    }else  if(status.toLowerCase().contains("processed")){
                        orderStatus = OrderStatus.ACTIVE2;
                    } else   if (status.toLowerCase().contains("warehouse")) {
                        orderStatus = OrderStatus.ACTIVE1;
                    } else if(status.toLowerCase().contains("delivery")){
                        orderStatus = OrderStatus.ACTIVE4;
                    } else   if (status.toLowerCase().contains("delivered")) {
                        orderStatus = OrderStatus.ACTIVE5;
                    } else   if (status.toLowerCase().contains("received on destination")) {
                        orderStatus = OrderStatus.ACTIVE5;
                    } else   {
                        orderStatus = OrderStatus.ACTIVE3;
                    }
                    String cityName    = jsonObject.optString("city_name");
                    // Marketplace names inside the city become "-", and an empty city_name in the
                    // source is shown as "-" rather than an empty label.
                    cityName    = cityName.replace("Shopee","-");
                    cityName    = cityName.replace("shopee","-");
                    if (jsonObject.optString("city_name").equals("")){
                        cityName = "-";
                    }
                    // The third argument joins manifest_date and manifest_time with a space; the
                    // fifth uses tanggaldikit with flag 0 on the date alone.
                    itemList.add(new TimeLineModel(status, "Kota : "+removeThirdParty(cityName),
                            jsonObject.optString("manifest_date")+" "+ jsonObject.optString("manifest_time"),
                            orderStatus,GueUtils.tanggaldikit(jsonObject.optString("manifest_date"), 0)));
                }

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                RecyclerView.ItemAnimator animator = recycler_lacak.getItemAnimator();
                if (animator instanceof DefaultItemAnimator) {
                    ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
                }
                recycler_lacak.setLayoutManager(mLayoutManager);

                ActivityAdapter mAdapter = new ActivityAdapter(getActivity(), itemList);
                StickyHeaderDecoration decoration = new StickyHeaderDecoration(mAdapter);
                recycler_lacak.setAdapter(mAdapter);
                recycler_lacak.addItemDecoration(decoration);

            }

        }catch (JSONException e){
            progress_resi.setVisibility(View.GONE);
            Toasty.warning(getActivity(),"Saat ini data pada resi belum tersedia",Toast.LENGTH_LONG).show();
        }
    }

    // strips marketplace and warehouse names from tracking texts
    private String removeThirdParty(String status) {
        status = status.replace("dari [Shopee]","");
        status = status.replace("[Shopee]","");
        status = status.replace("Shopee","");
        status = status.replace("shopee","");
        status = status.replace("SHOPEE","");

        status = status.replace("dari [Tokopedia]","");
        status = status.replace("[Tokopedia]","");
        status = status.replace("Tokopedia","");
        status = status.replace("tokopedia","");
        status = status.replace("TOKOPEDIA","");

        status = status.replace("Bukalapak","");
        status = status.replace("bukalapak","");

        status = status.replace("Lazada","");
        status = status.replace("lazada","");


        status = status.replace("blibli","");
        status = status.replace("Blibli","");


        status = status.replace("HAISTAR","");
        status = status.replace("RATES","");
        status = status.replace("Rates","");
        status = status.replace("[Haistar Surabaya]","");
        status = status.replace("Haistar Surabaya","");

        return status;
    }


    @Override
    public void onTimeOut() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle must run before the dialog is built in onCreateDialog, so it belongs in
        // onCreate.
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is shown as a plain embedded fragment, hence the
        // check.
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Window size is set in onStart, after the dialog window exists, so that it fills the
            // screen instead of wrapping its content.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
