/*
 * Shows a product's reviews in a full-screen dialog, loading them from a server page by page as
 * the user scrolls. onCreateView reads the product id and title from the arguments. onStart sends
 * the first request once, with request code 1. onTaskCompleted turns that response into rows,
 * creates the adapter and attaches an InfiniteScrollRecycle listener. Each later page goes through
 * onLoadMore, which adds a placeholder row, waits, and sends request code 2 with a larger offset.
 * data_sort then removes the placeholder and appends the new reviews.
 */
package co.obrovo.ULASAN;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.InfiniteScrollRecycle;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is passed to both OkhttpRequester and InfiniteScrollRecycle, so it receives server
 * responses and load-more events.
 */
public class DialogSemuaUlasan extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    String id_barang;
    RecyclerView rv_semua_ulasan;
    ProgressBar progres_semuaulasan;
    InfiniteScrollRecycle infiniteScrollRecycle;
    TextView ulasan_title;
    RecycleUlasan recycleUlasan;
    /**
     * A new list is built on the first response and handed to the adapter; later pages go to the
     * adapter through addData instead.
     */
    ArrayList<List_SemuaUlasan> list_ulasan;
    /**
     * onStart runs each time the dialog becomes visible, so this flag limits the first request to
     * one. It is set as soon as the request is sent, so a failed first response is not retried.
     */
    Boolean loaded = false;
    /**
     * Offset sent as "sort". It starts at 0 for the first page and rises by 10 before each later
     * page, so pages two and three send 10 and 20.
     */
    int sort = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_semuaulasan, container, false);
        ImageButton button_close = rootView.findViewById(R.id.button_close);
        rv_semua_ulasan = rootView.findViewById(R.id.rv_semua_ulasan);
        progres_semuaulasan = rootView.findViewById(R.id.progres_semuaulasan);
        ulasan_title = rootView.findViewById(R.id.ulasan_title);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        if (getArguments() != null) {
            id_barang = getArguments().getString("id_barang");
            if (getArguments().getString("ulasan_title") != null) {
                // A title of more than 29 characters is cut to its first 28 plus "...", so a
                // 35-character title shows 31 characters. A title of exactly 29 characters is
                // shown whole.
                String ulasan_txt = getArguments().getString("ulasan_title").length() > 29 ? getArguments().getString("ulasan_title").substring(0, 28) + "..." : getArguments().getString("ulasan_title");
                ulasan_title.setText(ulasan_txt);
            }
        } else {
            // Without arguments id_barang stays null, and the view is still returned after dismiss
            // is called.
            dismiss();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window size is set here because the dialog's window is available from onStart.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }

        if (!loaded) {
            HashMap<String, String> getdata = new HashMap<>();
            getdata.put("url", getString(R.string.helpclient) + "ulasan/get_semua_ulasan.php");
            getdata.put("id_barang", id_barang);
            getdata.put("sort", String.valueOf(sort));
            // Request code 1 marks this as the first page in onTaskCompleted.
            new OkhttpRequester(getActivity(), getdata, 1, this);
            loaded = true;
        }
    }

    @Override
    public void onTaskCompleted(String response, int request) {
        // The progress bar is hidden for every response, whatever its request code.
        progres_semuaulasan.setVisibility(View.GONE);
        if (request == 1) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                list_ulasan = new ArrayList<>();
                // The first row uses the same type as the "Semua Ulasan" heading row, with a
                // single space as its text.
                list_ulasan.add(new List_SemuaUlasan(4, " "));
                // The rating row is added only when the response has "total_rating". A missing
                // count defaults to 0 through optInt.
                if (jsonObjectResponse.has("total_rating")) {
                    JSONObject total_rating = jsonObjectResponse.getJSONObject("total_rating");
                    int ra5 = total_rating.optInt("ra5");
                    int ra4 = total_rating.optInt("ra4");
                    int ra3 = total_rating.optInt("ra3");
                    int ra2 = total_rating.optInt("ra2");
                    int ra1 = total_rating.optInt("ra1");
                    list_ulasan.add(new List_SemuaUlasan(2, ra5, ra4, ra3, ra2, ra1));
                }
                // The string "none" signals no reviews. Any other value must be a JSON array, or
                // getJSONArray throws and the catch shows the retry toast.
                if (jsonObjectResponse.optString("semua_ulasan").equals("none")) {
                    list_ulasan.add(new List_SemuaUlasan(5, ""));
                } else {
                    List_SemuaUlasan listSemuaUlasan;
                    listSemuaUlasan = new List_SemuaUlasan(4, "Semua Ulasan");
                    list_ulasan.add(listSemuaUlasan);
                    JSONArray semua_ulasan = jsonObjectResponse.getJSONArray("semua_ulasan");
                    JSONObject jsonObject;
                    for (int i = 0; i < semua_ulasan.length(); i++) {
                        jsonObject = semua_ulasan.getJSONObject(i);
                        // Missing string fields become "" through optString, and a missing rating
                        // becomes 0.
                        listSemuaUlasan = new List_SemuaUlasan(3, jsonObject.optString("id_ulasan"), jsonObject.optString("isi_ulasan"), jsonObject.optString("tanggal_ulasan"), jsonObject.optString("url_gambar_ulasan"), jsonObject.optString("nama_user"), jsonObject.optString("foto_profil"), jsonObject.optString("anonim"), jsonObject.optInt("rating"), jsonObject.optString("balasan_admin"));
                        list_ulasan.add(listSemuaUlasan);
                    }
                }
                recycleUlasan = new RecycleUlasan(getActivity(), list_ulasan, id_barang, "");
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

                rv_semua_ulasan.setHasFixedSize(true);
                rv_semua_ulasan.setLayoutManager(layoutManager);
                infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, this);
                // setLoaded is called once here and again after each later page, which resets the
                // listener between requests.
                infiniteScrollRecycle.setLoaded();
                rv_semua_ulasan.setOnScrollListener(infiniteScrollRecycle);
                rv_semua_ulasan.setAdapter(recycleUlasan);
            } catch (Exception ignored) {
                Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        } else if (request == 2) {
            // setLoaded runs even when data_sort hits an exception, so scrolling can request more
            // pages again.
            data_sort(response);
            infiniteScrollRecycle.setLoaded();
        }
    }

    private void data_sort(String response) {
        // Removes the placeholder row added in onLoadMore before the new page is appended.
        recycleUlasan.removeNull();

        ArrayList<List_SemuaUlasan> list = new ArrayList<>();
        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            if (jsonObjectResponse.optString("semua_ulasan").equals("none")) {
                // With no more reviews, the listener is told the requests have ended. An empty
                // list is still passed to addData below.
                infiniteScrollRecycle.addEndOfRequests();
            } else {
                JSONArray semua_ulasan = jsonObjectResponse.getJSONArray("semua_ulasan");
                JSONObject jsonObject;
                for (int i = 0; i < semua_ulasan.length(); i++) {
                    jsonObject = semua_ulasan.getJSONObject(i);
                    List_SemuaUlasan listSemuaUlasan;
                    listSemuaUlasan = new List_SemuaUlasan(3, jsonObject.optString("id_ulasan"), jsonObject.optString("isi_ulasan"), jsonObject.optString("tanggal_ulasan"), jsonObject.optString("url_gambar_ulasan"), jsonObject.optString("nama_user"), jsonObject.optString("foto_profil"), jsonObject.optString("anonim"), jsonObject.optInt("rating"), jsonObject.optString("balasan_admin"));

                    list.add(listSemuaUlasan);
                }
            }
            recycleUlasan.addData(list);
            // Refreshes the whole list, not only the appended range.
            recycleUlasan.notifyDataSetChanged();
        } catch (Exception e) {
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        // The placeholder is posted to the view's queue, so the adapter change runs after the
        // current scroll callback rather than inside it.
        rv_semua_ulasan.post(new Runnable() {
            @Override
            public void run() {
                recycleUlasan.addNullData();
            }
        });
        // The next request is sent 1200 ms after the placeholder appears. The offset is raised
        // inside the delayed task, so it only grows when a request is really sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may have been closed during the delay
                if (!isAdded()) return;
                // offset of the next page of reviews
                sort = sort + 10;
                HashMap<String, String> getdata = new HashMap<>();
                getdata.put("url", getString(R.string.helpclient) + "ulasan/get_semua_ulasan.php");
                getdata.put("id_barang", id_barang);
                getdata.put("sort", String.valueOf(sort));
                new OkhttpRequester(getActivity(), getdata, 2, DialogSemuaUlasan.this);
            }
        }, 1200);

    }

    /**
     * Timeouts are not handled here, so any placeholder row stays on the list.
     */
    @Override
    public void onTimeOut() {

    }

}
