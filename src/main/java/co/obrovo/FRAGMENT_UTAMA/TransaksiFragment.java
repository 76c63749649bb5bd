/*
 * Shows the user's orders in three swipeable tabs titled Tagihan, Proses and Riwayat, whose page
 * fragments are held by the nested Adapter. Once the view is built, setAdapterTask checks on the
 * main thread whether a user id is stored. With no id, every tab gets a login prompt; otherwise
 * getData sends a request whose reply comes back to onTaskCompleted. That reply is split into
 * three lists by payment and shipping status, and each non-empty list is wrapped in a
 * Recycler_ListTransaksi and handed to its tab, while each empty one gets a message instead.
 * Recycler_ListTransaksi draws each order as a card with status badges, an optional review button
 * and a tap that opens the order detail.
 */
package co.obrovo.FRAGMENT_UTAMA;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.BrandUtls;
import co.obrovo.DATA_OBJEK.list_tagihan;
import co.obrovo.Dashboard;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;
import co.obrovo.RIWAYAT_TRANSAKSI.DetailPesanan;
import co.obrovo.RIWAYAT_TRANSAKSI.ProsesFragment;
import co.obrovo.RIWAYAT_TRANSAKSI.RiwayatFragment;
import co.obrovo.RIWAYAT_TRANSAKSI.TagihanFragment;
import co.obrovo.ULASAN.DialogUlasan;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback, so getData can pass this to OkhttpRequester and receive the
 * reply in onTaskCompleted.
 */
public class TransaksiFragment extends Fragment implements AsyncTaskCompleteListener {
    private Adapter adapter;
    /**
     * All three lists are reused across replies: they are cleared at the start of each parse, and
     * the same list objects are handed to the row adapters, so those adapters read whatever the
     * lists currently hold.
     */
    private ArrayList<list_tagihan> list_proses = new ArrayList<>();
    private ArrayList<list_tagihan> list_riwayat = new ArrayList<>();
    private ArrayList<list_tagihan> list_tagihan = new ArrayList<list_tagihan>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaksi, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabs = view.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Page positions start at 0 in the order pages were added, so this opens on the Proses
        // tab.
        viewPager.setCurrentItem(1);
        // Loading is started from onPostExecute rather than directly here, so the login check and
        // the tab updates happen only after this method has returned.
        new setAdapterTask().execute();
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager makes the three pages belong to this fragment rather than to
        // the activity.
        adapter = new Adapter(getChildFragmentManager());
        // The order of these calls fixes positions 0, 1 and 2, which onTaskCompleted and
        // setAdapterTask depend on when they cast mFragments entries to TagihanFragment,
        // ProsesFragment and RiwayatFragment.
        adapter.addFragment(new TagihanFragment(), "Tagihan");
        adapter.addFragment(new ProsesFragment(), "Proses");
        adapter.addFragment(new RiwayatFragment(), "Riwayat");
        // A limit of 3 is more than the two neighbours any page can have, so with three pages none
        // of them is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        Adapter(FragmentManager fm) {
            super(fm);

        }

        void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        // A page the fragment manager still holds is shown in place of the new one: keep that one
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Writing the returned fragment back into the list means the later casts of mFragments
            // entries reach the fragment that is actually attached.
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    private void getData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getString(R.string.helpclient) + "riwayat_transaksi/list_transaksi.php");
        hashMap.put("r", getString(R.string.width_sign_title));
        // Mode 1 is passed through, and the reply is delivered to onTaskCompleted on this
        // fragment.
        new OkhttpRequester(getActivity(), hashMap, 1, this);
    }

    @Override
    public void onTaskCompleted(String result, int mode) {
        // A reply can arrive after the fragment has been removed; without this guard getActivity
        // and the child fragments could no longer be used.
        if (isAdded()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty data array makes this throw a JSONException, which ends the parse and
                // shows the retry warning at the bottom.
                JSONObject pertama = jsonArray.getJSONObject(0);
                list_tagihan.clear();
                list_proses.clear();
                list_riwayat.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // When the first element's status is "none", no element is sorted into any
                    // list, so all three stay empty and each tab shows its no-data message.
                    if (!pertama.optString("status").equals("none")) {
                        if (object.optString("status_bayar").equals("pending")) {
                            list_tagihan.add(new list_tagihan(
                                            object.optString("nama_barang"),
                                            object.optString("nomor_pembayaran"),
                                            object.optString("total"),
                                            object.optString("url_gambar_barang"),
                                            object.optString("status_bayar"),
                                            object.optString("status_pengiriman")));
                        } else {

                            // The && binds tighter than ||, so an order goes to Riwayat when its
                            // shipping status is "lunas" or "selesai"; for example, payment
                            // "lunas" with shipping "dikirim" falls through to Proses.
                            if (!object.optString("status_bayar").equals("pending") &&
                                    object.optString("status_pengiriman").equals("lunas") ||
                                    object.optString("status_pengiriman").equals("selesai")) {
                                list_riwayat.add(new list_tagihan(
                                                object.optString("nama_barang"),
                                                object.optString("nomor_pembayaran"),
                                                object.optString("total"),
                                                object.optString("url_gambar_barang"),
                                                object.optString("status_bayar"),
                                                object.optString("status_pengiriman")
                                        ));
                            } else {
                                list_proses.add(new list_tagihan(
                                                object.optString("nama_barang"),
                                                object.optString("nomor_pembayaran"),
                                                object.optString("total"),
                                                object.optString("url_gambar_barang"),
                                                object.optString("status_bayar"),
                                                object.optString("status_pengiriman")));
                            }
                        }
                    }
                }

                // These casts only hold while setupViewPager adds the pages in the Tagihan,
                // Proses, Riwayat order.
                TagihanFragment mTagihanFragment = (TagihanFragment) adapter.mFragments.get(0);
                ProsesFragment mProsesFragment = (ProsesFragment) adapter.mFragments.get(1);
                RiwayatFragment mRiwayatFragment = (RiwayatFragment) adapter.mFragments.get(2);

                // Each hide call is made only on a page that is currently attached.
                if (mTagihanFragment.isAdded()) {
                    mTagihanFragment.hideTagihan();
                }

                if (mProsesFragment.isAdded()) {
                    mProsesFragment.hideProses();
                }

                if (mRiwayatFragment.isAdded()) {
                    mRiwayatFragment.hideRiwayat();
                }

                // Any exception while handing data to the tabs is caught and ignored; one thrown
                // partway leaves the tabs after it in this block unchanged.
                try {
                    if (list_proses.size() > 0) {
                        mProsesFragment.setProsesTransaski(new Recycler_ListTransaksi(getActivity(), list_proses));
                    } else {
                        mProsesFragment.noDataProses("Belum ada pesanan yang diproses, ayo mulai belanja!");
                    }

                    if (list_riwayat.size() > 0) {
                        mRiwayatFragment.setRiwayatFragment(new Recycler_ListTransaksi(getActivity(), list_riwayat));
                    } else {
                        mRiwayatFragment.noDataRiwayat("Belum ada riwayat pesanan, ayo mulai berbelanja!");
                    }

                    if (list_tagihan.size() > 0) {
                        mTagihanFragment.setTagihanFragment(new Recycler_ListTransaksi(getActivity(), list_tagihan));
                    } else {
                        mTagihanFragment.noDataTagihan("Belum ada tagihan, ayo mulai berbelanja!");
                    }
                } catch (Exception e) {

                }
            } catch (JSONException e) {
                // Missing or malformed JSON only shows a retry toast; the lists have either been
                // cleared or not yet touched, and the tabs keep what they showed before.
                Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onTimeOut() {

    }

    private class setAdapterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // No background work is done; the task only serves to run onPostExecute on the main
            // thread after the current work there finishes.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isAdded()) {
                // A stored id equal to "none" is taken as no signed-in user, which skips the
                // request and shows a login prompt in all three tabs.
                if (!GueUtils.id_user(getActivity()).equals("none")) {
                    getData();
                } else {
                    TagihanFragment mTagihanFragment = (TagihanFragment) adapter.mFragments.get(0);
                    ProsesFragment mProsesFragment = (ProsesFragment) adapter.mFragments.get(1);
                    RiwayatFragment mRiwayatFragment = (RiwayatFragment) adapter.mFragments.get(2);

                    mTagihanFragment.hideTagihan();
                    mProsesFragment.hideProses();
                    mRiwayatFragment.hideRiwayat();

                    // The store name comes from a string resource, so the same prompt text is used
                    // for every tab.
                    String message = "Login atau Daftar di " + getActivity().getString(R.string.toko_name);

                    mProsesFragment.noDataProses(message);
                    mRiwayatFragment.noDataRiwayat(message);
                    mTagihanFragment.noDataTagihan(message);

                }
            }
        }
    }

    /**
     * As an inner class it uses the enclosing fragment's getActivity, both to read the review
     * settings and to show the review dialog.
     */
    public class Recycler_ListTransaksi extends RecyclerView.Adapter<Recycler_ListTransaksi.ViewHolder> implements AsyncTaskCompleteListener {
        Dialog settingsDialog;
        private ArrayList<list_tagihan> rvData;
        private Activity activity;

        Recycler_ListTransaksi(Activity act, ArrayList<list_tagihan> data) {
            rvData = data;
            activity = act;
        }

        @Override
        public void onTaskCompleted(String result, int mode) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                JSONObject object = jsonArray.getJSONObject(0);
                // Only an "ok" status acts; any other status leaves the dialog and screen as they
                // are.
                if (object.optString("status").equals("ok")) {
                    settingsDialog.dismiss();
                    Toasty.success(activity, "Konfirmasi Anda kami terima. Terimakasih telah berbelanja di " + activity.getString(R.string.app_name), Toast.LENGTH_LONG, true).show();
                    Intent intent = new Intent(activity, Dashboard.class);
                    // Together these flags clear the current task and start Dashboard in a fresh
                    // one, so pressing back does not return to the old screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            } catch (JSONException e) {
                Toasty.error(activity, "Terjadi kesalahan saat menyimpan data", Toast.LENGTH_LONG, true).show();
                // A parse failure shows two toasts: the save error through the stored activity and
                // the retry warning through the fragment's activity.
                Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onTimeOut() {

        }

        @NonNull
        @Override
        public Recycler_ListTransaksi.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_transaksi, parent, false);
            // Each row gets a DataViewHolder, which adds nothing to ViewHolder.
            return new DataViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Both statuses are upper-cased, so the badge checks below match the server's values
            // whatever their letter case.
            String status_pengiriman = rvData.get(position).getStatus_pengiriman().toUpperCase();
            String status_bayar = rvData.get(position).getStatus_bayar().toUpperCase();
            // The total is read as an item count, and Integer.parseInt throws on any non-numeric
            // value. For example, "3" gives result 2 and a title of name plus "+ (2) item
            // lainnya", while "1" gives 0 and the bare name.
            int result = Integer.parseInt(rvData.get(position).getTotal());
            result = (result - 1);
            if (result == 0) {
                holder.p_judul.setText(rvData.get(position).getNama_barang());
            } else {
                holder.p_judul.setText(rvData.get(position).getNama_barang() + " + (" + result + ") item lainnya");
            }

            holder.status_pengiriman.setText(status_pengiriman);
            holder.status_bayar.setText(status_bayar);

            if (status_pengiriman.equals("SELESAI")) {
                holder.status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background);
            }

            // These checks run in order and later ones can override earlier ones; for example,
            // payment DI BATALKAN with shipping DIPROSES leaves the text "DI BATALKAN" but gets
            // the proses background.
            if (status_bayar.equals("DI BATALKAN")) {
                holder.status_bayar.setBackgroundResource(R.drawable.return_text_background);
                holder.status_pengiriman.setBackgroundResource(R.drawable.return_text_background);
                holder.status_pengiriman.setText("DI BATALKAN");
            }

            if (status_pengiriman.equals("DIPROSES")) {
                holder.status_pengiriman.setBackgroundResource(R.drawable.proses_text_background);
            }

            if (status_pengiriman.equals("DIKIRIM")) {
                holder.status_pengiriman.setBackgroundResource(R.drawable.dikirim_text_background);
            }

            if (status_pengiriman.equals("DITERIMA")) {
                holder.status_pengiriman.setBackgroundResource(R.drawable.diterima_text_background);
            }

            if (status_bayar.equals("DI KONFIRMASI")) {
                holder.status_bayar.setBackgroundResource(R.drawable.proses_text_background);
            }

            if (status_bayar.equals("LUNAS")) {
                holder.status_bayar.setBackgroundResource(R.drawable.diterima_text_background);
            }

            // A review is offered only for received or finished orders whose payment was not
            // cancelled.
            if ((status_pengiriman.equals("DITERIMA") || status_pengiriman.equals("SELESAI")) && !status_bayar.equals("DI BATALKAN")) {
                // With no stored settings the button is shown; with settings, both ulasan_aktif
                // and riwayat must be true.
                if (BrandUtls.getUlasan(getActivity(), "ulasan") != null) {
                    JSONObject jsonObject = BrandUtls.getUlasan(getActivity(), "ulasan");
                    if (jsonObject.optBoolean("ulasan_aktif")) {
                        if (jsonObject.optBoolean("riwayat")) {
                            holder.btn_beri_ulasan.setVisibility(View.VISIBLE);
                            holder.btn_beri_ulasan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUlasan dialogUlasan = new DialogUlasan();
                                    Bundle args = new Bundle();
                                    args.putString("nomor_pembayaran", rvData.get(position).getNomor_pembayaran());
                                    dialogUlasan.setArguments(args);
                                    // Casting to Dashboard means this click works only while that
                                    // activity hosts the fragment.
                                    dialogUlasan.show(((Dashboard)getActivity()).getSupportFragmentManager(), "ulasan");
                                }
                            });

                        } else {
                            holder.btn_beri_ulasan.setVisibility(View.GONE);
                        }
                    } else {
                        holder.btn_beri_ulasan.setVisibility(View.GONE);
                    }
                }else{
                    // Same listener as above: it opens the review dialog for this row's payment
                    // number.
                    holder.btn_beri_ulasan.setVisibility(View.VISIBLE);
                    holder.btn_beri_ulasan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUlasan dialogUlasan = new DialogUlasan();
                            Bundle args = new Bundle();
                            args.putString("nomor_pembayaran", rvData.get(position).getNomor_pembayaran());
                            dialogUlasan.setArguments(args);
                            dialogUlasan.show(((Dashboard)getActivity()).getSupportFragmentManager(), "ulasan");
                        }
                    });

                }

            } else {
                holder.btn_beri_ulasan.setVisibility(View.GONE);
            }
            holder.p_nomor_pembayaran.setText("#" + rvData.get(position).getNomor_pembayaran());
            // Rows with an empty image URL skip loading and keep whatever image the view already
            // has.
            if (!rvData.get(position).getUrl_gambar_barang().equals("")) {
                Picasso.with(activity).load(rvData.get(position).getUrl_gambar_barang()).centerCrop().resize(150, 150).into(holder.p_gambar);
            }
            // Tapping the card opens DetailPesanan for this row's payment number.
            holder.cardview_transaksi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //goto new activity
                    Intent i = new Intent(activity, DetailPesanan.class);
                    i.putExtra("nomor_pembayaran", rvData.get(position).getNomor_pembayaran());
                    activity.startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so a holder is never
            // reused for another position, and badges or button visibility set for one row cannot
            // carry over to a different one.
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView p_judul, p_nomor_pembayaran, status_pengiriman, status_bayar;
            CardView cardview_transaksi;
            ImageView p_gambar;
            Button btn_beri_ulasan;

            /**
             * Looks up the title, payment number, badges, image and review button inside the
             * inflated cardview_transaksi layout.
             */
            ViewHolder(View v) {
                super(v);
                p_judul = v.findViewById(R.id.r_judul);
                p_nomor_pembayaran = v.findViewById(R.id.nomor_pembayaran);
                cardview_transaksi = v.findViewById(R.id.cardview_transaksi);
                status_pengiriman = v.findViewById(R.id.status_pengiriman);
                status_bayar = v.findViewById(R.id.status_bayar);
                p_gambar = v.findViewById(R.id.gambar_brg);
                btn_beri_ulasan = v.findViewById(R.id.btn_beri_ulasan);
            }
        }

        /**
         * Adds nothing to ViewHolder; onCreateViewHolder creates this subtype for every row.
         */
        class DataViewHolder extends Recycler_ListTransaksi.ViewHolder {
            DataViewHolder(View v) {
                super(v);
            }
        }
    }
}
