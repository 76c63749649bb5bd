/*
 * Fills a vertical list with one product card per row, from a stored copy of the rows when there
 * is one and otherwise from get_tampilan.php. onCreateView inflates the page and starts
 * getdataTampilan. A network reply arrives in onTaskCompleted, which stores the "data" array under
 * the tab's cache key. Both that reply and a cache hit then go to tampilkan, which rebuilds every
 * card. The tipe field picks both the cache key and the server's tipe parameter, and the cache
 * flag lets a caller force one network load.
 */
package co.obrovo.FRAGMENT_UTAMA;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.Detail_Barang;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Home tab: the page of the shop's layout ("tampilan"), one card a product, kept in its cache, which Dashboard
 * clears and reloads when its version changes. Its scroll position tells whether the page is at the top.
 */
public class HomeFragmentNew extends Fragment implements AsyncTaskCompleteListener {

    /**
     * When false, the next getdataTampilan skips the stored copy and goes to the server;
     * getdataTampilan sets it back to true as it does so.
     */
    public boolean cache = true;
    /**
     * Subclasses set this in their constructor, before onCreateView runs, because it chooses the
     * cache and the request's tipe.
     */
    protected String tipe = "home";
    private InfiniteScrollRecycle gulir;
    private LinearLayout linier_tampilan;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tampilan, container, false);
        linier_tampilan = view.findViewById(R.id.linier_tampilan);
        // The layout manager is built here, but the listener is null, so this object never asks
        // for another page; it is only consulted by isOnTop.
        gulir = new InfiniteScrollRecycle(new LinearLayoutManager(getActivity()), null);
        ((NestedScrollView) view.findViewById(R.id.nested_tampilan)).setOnScrollChangeListener(gulir);
        getdataTampilan();
        return view;
    }

    /**
     * True before onCreateView has run (gulir still null); afterwards the answer comes from
     * gulir.checkCanScroolUp().
     */
    public boolean isOnTop() {
        return gulir == null || gulir.checkCanScroolUp();
    }

    public void clearTampilan() {
        if (linier_tampilan != null) {
            linier_tampilan.removeAllViews();
        }
    }

    public void getdataTampilan() {
        // Without the inflated container there is nowhere to put cards, so calls made before
        // onCreateView do nothing.
        if (linier_tampilan == null) {
            return;
        }
        String simpanan = tipe.equals("home") ? GueUtils.getTampilanCache(getActivity()) : GueUtils.getJelajahCache(getActivity());
        // The stored copy is used only while cache is true and GueUtils.cekList accepts it;
        // otherwise the code falls through to a network request.
        if (cache && GueUtils.cekList(simpanan)) {
            tampilkan(simpanan);
            return;
        }
        // A forced reload happens once: after this request the flag is true again, so the next
        // call reads the cache that onTaskCompleted is about to fill.
        cache = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.helpclient) + "get_tampilan.php");
        params.put("r", getString(R.string.width_sign_title));
        params.put("id_user", GueUtils.id_user(getActivity()));
        params.put("tipe", tipe);
        // Request id 1 is the only one this fragment sends; OkhttpRequester delivers the reply to
        // onTaskCompleted on the main thread.
        new OkhttpRequester(getActivity(), params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int requestId) {
        // The reply can arrive after the fragment is detached, when getActivity() is null, so it
        // is ignored then.
        if (isAdded()) {
            try {
                // The reply must look like {"data":[...]}. Only the array is re-serialised and
                // cached, so the cache and a fresh reply take the same path into tampilkan. If
                // parsing fails, nothing is cached and the cards already shown stay.
                String data = new JSONObject(response).getJSONArray("data").toString();
                if (tipe.equals("home")) {
                    GueUtils.setTampilanCache(getActivity(), data);
                } else {
                    GueUtils.setJelajahCache(getActivity(), data);
                }
                tampilkan(data);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onTimeOut() {
    }

    private void tampilkan(String data) {
        // Clearing first lets a reload replace the cards instead of appending a second set.
        clearTampilan();
        try {
            JSONArray list = new JSONArray(data);
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                // optString turns a missing key into an empty string. The object is final because
                // the click listener below captures it.
                final ListKategoriProduk produk = new ListKategoriProduk(o.optString("id_barang"), o.optString("nama_barang"),
                        o.optString("harga_barang"), o.optString("kondisi_barang"), o.optString("url_gambar_barang"),
                        o.optString("harga_asli"), o.optString("provinsi"), o.optString("grosir"));
                View kartu = getLayoutInflater().inflate(R.layout.cardview_produk, linier_tampilan, false);
                Picasso.with(getActivity()).load(produk.getUrl_gambar_barang()).placeholder(R.drawable.progress_image)
                        .into((ImageView) kartu.findViewById(R.id.gambar_produk));
                ((TextView) kartu.findViewById(R.id.nama_produk)).setText(produk.getNama_barang());
                ((TextView) kartu.findViewById(R.id.harga_produk)).setText(GueUtils.getAngkaHarga(produk.getHarga_barang()));
                TextView harga_asli = kartu.findViewById(R.id.harga_asli_produk);
                // The original price appears, struck through, only when it is not "0" and differs
                // from the selling price. For example, harga_barang "50000" with harga_asli
                // "75000" shows both; harga_asli "0" or "50000" leaves the view as the layout has
                // it.
                if (!produk.getHarga_asli().equals("0") && !produk.getHarga_asli().equals(produk.getHarga_barang())) {
                    harga_asli.setText(GueUtils.getAngkaHarga(produk.getHarga_asli()));
                    harga_asli.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    harga_asli.setVisibility(View.VISIBLE);
                }
                if (GueUtils.getShowLokasi(getActivity())) {
                    TextView provinsi = kartu.findViewById(R.id.provinsi_produk);
                    provinsi.setText(produk.getProvinsi());
                    provinsi.setVisibility(View.VISIBLE);
                }
                // Each card opens Detail_Barang with its own product id.
                kartu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), Detail_Barang.class);
                        intent.putExtra("id_barang", produk.getId_barang());
                        startActivity(intent);
                    }
                });
                // If a later row fails to parse, the catch below stops the loop, and the cards
                // added so far stay on screen.
                linier_tampilan.addView(kartu);
            }
        } catch (JSONException e) {
        }
    }
}
