/*
 * Loads the signed-in user's referral history with a single request and shows each referred member
 * as a card in a RecyclerView. The reply's "data" array is turned into list_referral items, or
 * into an empty-state panel when the server marks that there is no data. The items then go to the
 * inner adapter, which picks a status icon and text for each row from its butuh_konfirmasi value.
 * Each load replaces the list and adapter rather than adding to the old ones.
 */
package co.obrovo.Referral;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class RiwayatReferralFragment extends Fragment implements AsyncTaskCompleteListener {
    ProgressBar progress_notif_ref;
    RecyclerView rv_referal;
    LinearLayout reff_nodata;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_referral_riwayat, container, false);
        progress_notif_ref = v.findViewById(R.id.progress_notif_ref2);
        rv_referal = v.findViewById(R.id.rv_referal);
        reff_nodata = v.findViewById(R.id.reff_nodata);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // As in the info tab, a user id of "none" skips the request and leaves the layout as
        // inflated.
        if(!GueUtils.id_user(getActivity()).equals("none"))getData();
    }
    /**
     * Sends id_user to get_riwayat_referral.php under the R.string.helpclient base URL. Request
     * code 1 is the only code onTaskCompleted acts on.
     */
    public void getData(){
        HashMap<String,String>map=new HashMap<>();
        map.put("url",getString(R.string.helpclient)+"referral/get_riwayat_referral.php");
        map.put("id_user",GueUtils.id_user(getActivity()));
        new OkhttpRequester(getActivity(),map,1,this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTimeOut() {
        // A timeout only hides the spinner. The list and empty panel stay as they were, and no
        // message is shown.
        progress_notif_ref.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (requestCode==1){
            progress_notif_ref.setVisibility(View.GONE);
            // The spinner is hidden before parsing, so it goes away even when the reply cannot be
            // parsed.
            addData(response);
        }
    }
    /**
     * Expects {"data":[...]}. Each element whose status is not "none" becomes one row. An element
     * with status "none" is the server's empty marker and reveals the no-data panel instead. A
     * parse error shows a warning and leaves the existing list untouched.
     */
    private void addData(String response){
        String nama_user;
        String tanggal;
        String komisi;
        int konfirmasi;
        try {
            JSONObject jo = new JSONObject(response);
            // A new list is made for each reply, so a repeated load replaces the rows instead of
            // adding duplicates after the old ones.
            list_referrals = new ArrayList<>();
            JSONArray json = jo.getJSONArray("data");
            for (int i = 0; i < json.length(); i++) {
                JSONObject data = json.getJSONObject(i);
                if (!data.optString("status").equals("none")) {
                    nama_user = data.optString("nama_user");
                    tanggal = data.optString("tanggal_daftar");
                    komisi = data.optString("hasil_komisi_upline");
                    // optInt returns 0 when the key is missing. Such a row is therefore shown as
                    // confirmed, with the check icon.
                    konfirmasi = data.optInt("butuh_konfirmasi");
                    list_referrals.add(new list_referral(nama_user,tanggal,komisi,konfirmasi));
                } else {
                    reff_nodata.setVisibility(View.VISIBLE);
                }
            }
            // The layout manager and adapter are set again on every successful parse. The adapter
            // is built over the new list, so the RecyclerView shows exactly the rows from this
            // reply.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rv_referal.setLayoutManager(mLayoutManager);
            // Nested scrolling is turned off, so the list does not run its own nested scroll
            // inside a scrolling parent.
            rv_referal.setNestedScrollingEnabled(false);
            adapter = new Recycle_RiwayatReferral(getActivity(), list_referrals);
            rv_referal.setHasFixedSize(false);
            rv_referal.setAdapter(adapter);
        }catch (JSONException e){
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The adapter and backing list are kept as fields. They are only reassigned in addData.
     */
    Recycle_RiwayatReferral adapter;
    ArrayList<list_referral> list_referrals;
    /**
     * One history row: the member's name, registration date, commission text and confirmation
     * status, all copied from a single "data" element.
     */
    private class list_referral{
        String nama_user;
        String tanggal_daftar;
        String komisi;
        int butuh_konfirmasi;
        public list_referral(String nama_user, String tanggal_daftar, String komisi,int butuh_konfirmasi) {
            this.nama_user = nama_user;
            this.tanggal_daftar = tanggal_daftar;
            this.komisi = komisi;
            this.butuh_konfirmasi = butuh_konfirmasi;
        }
        public String getNama_user() {
            return nama_user;
        }

        public String getTanggal_daftar() {
            return tanggal_daftar;
        }

        public String getKomisi() {
            return komisi;
        }
        public int getButuh_konfirmasi() {
            return butuh_konfirmasi;
        }
    }
    /**
     * Binds list_referral items to cardview_referral cards. It holds the list passed in, so later
     * changes to that list appear only after a rebind.
     */
    private class Recycle_RiwayatReferral extends RecyclerView.Adapter<Recycle_RiwayatReferral.ViewHolder>{
        Activity activity;
        ArrayList<list_referral> list_referral;
        public Recycle_RiwayatReferral(Activity activity, ArrayList<list_referral> referrals) {
            this.activity = activity;
            this.list_referral = referrals;
        }
        @Override
        public int getItemViewType(int position) {
            // There is only one card layout, so every position reports view type 0.
            return 0;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_referral, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.nama_member.setText(list_referral.get(position).getNama_user());
            // A status of 0 shows the date and the commission, formatted by
            // GueUtils.getAngkaHarga, with a check icon. A status of 1 adds a pending line because
            // the user's email is not confirmed, and 3 adds a pending line because the minimum
            // transaction has not been met. Both pending cases use the sand icon.
            if (list_referral.get(position).getButuh_konfirmasi()==0) {
                holder.info_ref_riwayat.setText(list_referral.get(position).getTanggal_daftar() + ".\nKomisi : " + GueUtils.getAngkaHarga(list_referral.get(position).getKomisi()));
                holder.img_status_ref.setImageResource(R.drawable.ic_check_circle_48px);
            }else if (list_referral.get(position).getButuh_konfirmasi()==1){
                holder.info_ref_riwayat.setText(list_referral.get(position).getTanggal_daftar() + ".\nKomisi : " + GueUtils.getAngkaHarga(list_referral.get(position).getKomisi())+"\nStatus :  Pending. Email user belum dikonfirmasi.");
                holder.img_status_ref.setImageResource(R.drawable.sand);
            }else if (list_referral.get(position).getButuh_konfirmasi()==3){
                holder.info_ref_riwayat.setText(list_referral.get(position).getTanggal_daftar() + ".\nKomisi : " + GueUtils.getAngkaHarga(list_referral.get(position).getKomisi())+"\nStatus :  Pending. Minimum transaksi belum terpenuhi.");
                holder.img_status_ref.setImageResource(R.drawable.sand);
            }

        }

        @Override
        public int getItemCount() {
            return list_referral.size();
        }
        /**
         * Looks up the card's name, info text and status icon once, so onBindViewHolder can reuse
         * them each time the card is recycled.
         */
        private class ViewHolder extends RecyclerView.ViewHolder  {
            TextView nama_member;
            TextView info_ref_riwayat;
            ImageView img_status_ref;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                nama_member = itemView.findViewById(R.id.nama_member);
                info_ref_riwayat = itemView.findViewById(R.id.info_ref_riwayat);
                img_status_ref = itemView.findViewById(R.id.img_status_ref);
            }
        }

    }
}
