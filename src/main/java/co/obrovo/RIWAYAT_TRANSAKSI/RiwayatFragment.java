/*
 * Holds the history tab of the transaction list, reusing the in-process tab's layout and view ids.
 * TransaksiFragment supplies the adapter through setRiwayatFragment, calls noDataRiwayat when
 * there is nothing to list, and calls hideRiwayat to hide the spinner. Each of these touches views
 * bound in onCreateView, so they must run after it.
 */
package co.obrovo.RIWAYAT_TRANSAKSI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.BrandUtls;
import co.obrovo.FRAGMENT_UTAMA.TransaksiFragment;
import co.obrovo.R;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class RiwayatFragment extends Fragment {


    private RecyclerView rvView;
    private LinearLayout proses_nodata;
    private ImageView img_nodata;
    private ProgressBar progress;
    private TextView txt_nodata;

    /**
     * Empty-state panel for the history tab: default text and basket image first, then txt_15 and
     * img_9 from the brand JSON override them when present. Any exception while reading the brand
     * data is swallowed, leaving the defaults.
     */
    public void noDataRiwayat(String textNoData){
        proses_nodata.setVisibility(View.VISIBLE);
        txt_nodata.setText(textNoData);
        img_nodata.setImageResource(R.drawable.basket);
        try {
            if (isAdded()){
                if (BrandUtls.getTeksnIcon(getActivity()) != null){

                    JSONObject jsonObject = BrandUtls.getTeksnIcon(getActivity());
                    if (jsonObject.has("txt_15")){
                        txt_nodata.setText(jsonObject.optString("txt_15"));
                    }
                    if (jsonObject.has("img_9")){
                        Picasso.with(getActivity())
                                .load(jsonObject.optString("img_9"))
                                .placeholder(R.drawable.basket)
                                .error(R.drawable.basket)
                                .into(img_nodata);
                    }
                }
            }
        }catch (Exception e){}

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_proses, the same layout used by the in-process tab, so the ids below
        // match that layout.
        View v = inflater.inflate(R.layout.fragment_proses,container, false);

        progress = v.findViewById(R.id.p);
        rvView = v.findViewById(R.id.rv_proses);
        proses_nodata = v.findViewById(R.id.proses_nodata);
        txt_nodata = v.findViewById(R.id.textView40);
        img_nodata = v.findViewById(R.id.imageView17);
        return v;
    }

    /**
     * Sets a vertical layout manager, then the adapter, and refreshes it; any exception is dropped
     * silently.
     */
    public void setRiwayatFragment(TransaksiFragment.Recycler_ListTransaksi adapter) {
        try{
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            rvView.setLayoutManager(llm);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
    }

    public void hideRiwayat() {
        progress.setVisibility(View.GONE);
    }
}
