/*
 * Shows the logged-in user's read notifications in a RecyclerView inside a NestedScrollView,
 * loading them from the server one page at a time. getDataBaca sends the first request with code
 * 1. OkhttpRequester answers through onTaskCompleted, which sends code 1 replies to addData and
 * code 2 replies to data_sort. addData builds the adapter and the scroll listener, and data_sort
 * appends a later page. onLoadMore adds a placeholder row, waits 1.5 seconds, raises the sort
 * offset and asks for the next page with code 2. Because data_sort uses both the adapter and the
 * scroll listener, addData must have built them before any code 2 reply arrives.
 */
package co.obrovo.NOTIFIKASI;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.FRAGMENT_UTAMA.InfiniteScrollRecycle;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SudahDibaca extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    private NestedScrollView nested;
    private ProgressBar progress_notif;
    private RecyclerView rvView;

    private LinearLayoutManager layoutManager;
    /**
     * Stays null until addData runs; data_sort uses it unchecked, while checkUlang checks it
     * first.
     */
    Recycler_Notifikasi adapter;
    /**
     * Paging offset sent as the "sort" parameter: 0 for the first page, then raised by 8 before
     * each later request, giving 0, 8, 16 and so on.
     */
    int sort=0;
    /**
     * Built in addData with this fragment as its load-more listener and set as the scroll listener
     * of the NestedScrollView.
     */
    InfiniteScrollRecycle infiniteScrollRecycle;

    public SudahDibaca() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sudah_dibaca, container, false);

        nested = view.findViewById(R.id.nested_notif);
        progress_notif = view.findViewById(R.id.progress_notif2);
        rvView = view.findViewById(R.id.rv_sudah_dibaca);

        // The first page is requested as soon as the views are found, using whatever sort value
        // the fragment holds at that moment.
        getDataBaca();

        return view;
    }

    /**
     * Request code 1 marks this as the initial load, so onTaskCompleted passes the reply to
     * addData. The user id comes from GueUtils, and the status value asks for read notifications.
     */
    public void getDataBaca(){
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.helpclient)+"akun/get_notif.php");
        data.put("id_user", GueUtils.id_user(getActivity()));
        data.put("status", "sudah_dibaca");
        data.put("sort", String.valueOf(sort));

        new OkhttpRequester(getActivity(), data, 1, this);
    }

    @Override
    public void onTaskCompleted(String result, int code) {
        // The reply can arrive after the fragment has been detached; isAdded keeps it from
        // touching views or resources in that case.
        if(isAdded()){
            progress_notif.setVisibility(View.GONE);
            if(code == 1){
                addData(result);
            }else if(code == 2){
                data_sort(result);
                // After the page is appended, setLoaded lets the scroll listener ask for another
                // page.
                infiniteScrollRecycle.setLoaded();
            }
        }
    }

    /**
     * Parses the "data" array into rows that are marked read and not deleted. If the first
     * element's "status" is "none", there is nothing to show and no row is added. An empty array
     * makes getJSONObject(0) throw, which ends in the toast below.
     */
    private void addData(String result){
        ArrayList<list_notif> list_notifs = new ArrayList();

        try {
            JSONObject server_data = new JSONObject(result);

            JSONArray array = server_data.getJSONArray("data");
            JSONObject object = array.getJSONObject(0);
            for (int a = 0; a < array.length(); a++) {
                list_notif notif;
                JSONObject notifikasi = array.getJSONObject(a);
                if (!object.optString("status").equals("none")) {
                    notif = new list_notif(
                            notifikasi.optString("id_notifikasi"),
                            notifikasi.optString("judul_notif"),
                            notifikasi.optString("isi_notif"),
                            notifikasi.optString("tipe_tujuan"),
                            notifikasi.optString("tujuan"),
                            notifikasi.optString("tanggal"),
                            true, false
                    );
                    list_notifs.add(notif);
                }

                adapter = new Recycler_Notifikasi(getActivity(), list_notifs, 1);
                layoutManager = new LinearLayoutManager(getContext());

                infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, this);
                nested.setOnScrollChangeListener(infiniteScrollRecycle);

                rvView.setLayoutManager(layoutManager);
                rvView.setHasFixedSize(false);
                rvView.setAdapter(adapter);
            }
        } catch (JSONException ignored) {
            // A malformed reply shows a prompt to try again and leaves the current list unchanged.
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Runs when the next page is wanted. The placeholder row is added through post, so the adapter
     * changes after the current scroll callback has finished rather than during it.
     */
    @Override
    public void onLoadMore() {
        rvView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData();
            }
        });

        // The 1.5 second delay runs before the request is sent. If the fragment is no longer
        // visible by then, nothing is sent and sort stays where it was.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isVisible()){
                    // Example: after the first page, sort goes from 0 to 8, and "8" is sent as the
                    // sort parameter.
                    sort += 8;
                    HashMap<String, String> data = new HashMap<>();
                    data.put("url", getString(R.string.helpclient)+"akun/get_notif.php");
                    data.put("r", getActivity().getString(R.string.width_sign_title));
                    data.put("id_user", GueUtils.id_user(getActivity()));
                    data.put("status", "sudah_dibaca");
                    data.put("sort", String.valueOf(sort));

                    new OkhttpRequester(getActivity(), data, 2, SudahDibaca.this);
                }
            }
        }, 1500);
    }

    /**
     * First removes the placeholder row that onLoadMore added. If the first element's status is
     * "none", it marks the end of requests on the scroll listener; otherwise it parses the page
     * into read, undeleted rows.
     */
    private void data_sort(String result){
        adapter.removeNull();

        ArrayList<list_notif> list_notifs = new ArrayList();
        list_notif notif;

        try {
            JSONObject server_data = new JSONObject(result);

            JSONArray array = server_data.getJSONArray("data");
            JSONObject object = array.getJSONObject(0);
            if (object.optString("status").equals("none")){
                infiniteScrollRecycle.setLoaded();
                infiniteScrollRecycle.addEndOfRequests();
            }else{
                for(int a=0;a<array.length();a++){
                    JSONObject notifikasi = array.getJSONObject(a);
                    notif = new list_notif(
                            notifikasi.optString("id_notifikasi"),
                            notifikasi.optString("judul_notif"),
                            notifikasi.optString("isi_notif"),
                            notifikasi.optString("tipe_tujuan"),
                            notifikasi.optString("tujuan"),
                            notifikasi.optString("tanggal"),
                            true, false
                    );
                    list_notifs.add(notif);

                }
                // The new rows go to the adapter that addData built.
                adapter.addData(list_notifs);
            }
        } catch (JSONException ignored) {
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
        }
    }

    /**
     * Redraws the rows from the adapter's current data; does nothing if no page has built the
     * adapter yet.
     */
    public void checkUlang(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
