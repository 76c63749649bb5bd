/*
 * Holds the bills tab of the transaction list on the shared fragment_proses layout.
 * TransaksiFragment hands in the list adapter through setTagihanFragment, calls noDataTagihan when
 * the list is empty, and calls hideTagihan to hide the spinner. Unlike the other tabs, hideTagihan
 * checks for a null spinner, so it can be called before onCreateView has run.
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

public class TagihanFragment extends Fragment {

    private RecyclerView rvView;
    private TextView txt_nodata;
    private LinearLayout proses_nodata;
    private ImageView img_nodata;
    private ProgressBar progress;

    /**
     * Shows the empty-state panel with the given text and the shopping cart image, then swaps in
     * txt_13 and img_7 from the brand JSON when those keys exist; errors there are swallowed and
     * the defaults remain.
     */
    public  void noDataTagihan(String textNoData){
        proses_nodata.setVisibility(View.VISIBLE);
        txt_nodata.setText(textNoData);
        img_nodata.setImageResource(R.drawable.shoppingcart);
        try {
            if (isAdded()){
                if (BrandUtls.getTeksnIcon(getActivity()) != null){

                    JSONObject jsonObject = BrandUtls.getTeksnIcon(getActivity());
                    if (jsonObject.has("txt_13")){
                        txt_nodata.setText(jsonObject.optString("txt_13"));
                    }
                    if (jsonObject.has("img_7")){
                        // The shopping cart drawable stays visible while loading and replaces a
                        // failed download.
                        Picasso.with(getActivity())
                                .load(jsonObject.optString("img_7"))
                                .placeholder(R.drawable.shoppingcart)
                                .error(R.drawable.shoppingcart)
                                .into(img_nodata);
                    }
                }
            }
        }catch (Exception e){}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_proses,container, false);
        rvView = v.findViewById(R.id.rv_proses);
        txt_nodata = v.findViewById(R.id.textView40);
        proses_nodata = v.findViewById(R.id.proses_nodata);
        img_nodata = v.findViewById(R.id.imageView17);
        progress = v.findViewById(R.id.p);


        return v;
    }

    /**
     * Same wiring as the other tabs: vertical layout manager, then the adapter from
     * TransaksiFragment, then a full refresh, with any failure ignored.
     */
    public void setTagihanFragment(TransaksiFragment.Recycler_ListTransaksi adapter) {
        try{
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            rvView.setLayoutManager(llm);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
    }


    public void hideTagihan() {
        try {
            // progress is null until onCreateView runs, so the spinner is hidden only once it
            // exists.
            if (progress != null){
                progress.setVisibility(View.GONE);

            }
        }catch (Exception e){

        }
    }

}
