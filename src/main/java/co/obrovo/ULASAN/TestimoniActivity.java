/*
 * Shows the store's testimonials in a paged, endlessly scrolling list, unless a stored config flag
 * says the feature is off. getData fetches the first page with request code 1, and onTaskCompleted
 * then rebuilds the adapter and scroll listener from it. Each onLoadMore shows a loader row and,
 * after a short delay, requests the next page with code 2 at an offset 10 higher. data_sort then
 * removes the loader row and appends the results. A new testimonial reported through
 * UlasanListener restarts the list from the first page.
 */
package co.obrovo.ULASAN;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.BrandUtls;
import co.obrovo.GueUtils;
import co.obrovo.InfiniteScrollRecycle;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestimoniActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener, UlasanListener {
    RecyclerView rv_testimoni;
    ArrayList <ListTestimoni> list_testimoni;
    RecycleTestimoni recycleTestimoni;
    private LinearLayoutManager layoutManager;
    InfiniteScrollRecycle infiniteScrollRecycle;
    /**
     * The paging offset sent as "sort": 0 for the first page, and raised by 10 before each further
     * request.
     */
    int sort = 0;
    ProgressBar progres_testimoni;
    /**
     * liner_ulasan is the tap target for writing a testimonial, and ulasan_nodata is the panel
     * shown when there is nothing to list.
     */
    LinearLayout liner_ulasan, ulasan_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimoni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Testimoni " + getString(R.string.toko_name));

        rv_testimoni = findViewById(R.id.rv_testimoni);
        liner_ulasan = findViewById(R.id.liner_ulasan);
        ulasan_nodata = findViewById(R.id.ulasan_nodata);
        progres_testimoni = findViewById(R.id.progres_testimoni);

        liner_ulasan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the account check passes. This Activity is its
                // listener, so a submitted testimonial calls onUlasanCreated.
                if(GueUtils.onStatusAkunCheck(TestimoniActivity.this)) {
                    DialogTestimoni testimoni = new DialogTestimoni();
                    testimoni.show(getSupportFragmentManager(), "testimoni");
                    testimoni.setUlasanListener(TestimoniActivity.this);
                }
            }
        });

        // Loading goes ahead when there is no config or no "testimoni_aktif" key. Only an explicit
        // false disables the screen.
        if(BrandUtls.getUlasan(this, "testimoni") != null) {
            JSONObject object = BrandUtls.getUlasan(this, "testimoni");
            if(object.has("testimoni_aktif")) {
                if(object.optBoolean("testimoni_aktif")) {
                    getData();
                } else {
                    ulasan_nodata.setVisibility(View.VISIBLE);
                    progres_testimoni.setVisibility(View.GONE);
                    TextView txt_testimoni = findViewById(R.id.txt_testimoni);
                    txt_testimoni.setText("Saat ini fitur testimoni belum bisa digunakan");
                    // INVISIBLE rather than GONE hides the write button but keeps its space in the
                    // layout.
                    liner_ulasan.setVisibility(View.INVISIBLE);
                }
            } else {
                getData();
            }
        } else {
            getData();
        }
    }

    protected void getData() {
        // Resets the offset so that later loadMore pages count from the first page again.
        sort = 0;
        String urlTestimoni = getString(R.string.helpclient) + "ulasan/get_semua_testimoni.php";
        HashMap<String, String> sendData = new HashMap<>();
        sendData.put("url", urlTestimoni);
        sendData.put("sort", "0");
        // Request code 1 sends the reply to the first-page branch of onTaskCompleted.
        new OkhttpRequester(TestimoniActivity.this, sendData, 1, TestimoniActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to each visible fragment, so dialogs shown here receive results that
        // arrive at the Activity.
        for(Fragment fragment : getSupportFragmentManager().getFragments())
            if(fragment != null && fragment.isVisible())
                fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for(Fragment fragment : getSupportFragmentManager().getFragments())
            if(fragment != null && fragment.isVisible())
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTaskCompleted(String response, int from) {
        // The first-page reply replaces the whole list: a new adapter, layout manager and scroll
        // listener, so a reload after a new testimonial starts clean.
        if(from == 1) {
            progres_testimoni.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                list_testimoni = new ArrayList<>();
                // The server signals an empty result with data "none". The empty list is still
                // given to an adapter, so later paging calls have one to use.
                if(jsonObject.optString("data").equals("none")) {
                    ulasan_nodata.setVisibility(View.VISIBLE);
                } else {
                    ulasan_nodata.setVisibility(View.GONE);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        list_testimoni.add(new ListTestimoni(0, object.optString("id_user"), object.optString("tanggal_testimoni"), object.optString("isi_testimoni"), object.optString("tingkat_kepuasan"), object.optString("url_gambar_testimoni"), object.optString("nama_user"), object.optString("foto_profil")));
                    }
                }

                recycleTestimoni = new RecycleTestimoni(TestimoniActivity.this, list_testimoni, this);
                layoutManager = new LinearLayoutManager(TestimoniActivity.this);
                rv_testimoni.setHasFixedSize(true);
                rv_testimoni.setLayoutManager(layoutManager);
                infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, TestimoniActivity.this);
                // Marks the scroll listener as ready, so reaching the end can trigger onLoadMore.
                infiniteScrollRecycle.setLoaded();
                rv_testimoni.setOnScrollListener(infiniteScrollRecycle);
                rv_testimoni.setAdapter(recycleTestimoni);
            } catch (Exception e) {
                // If parsing fails, the user is asked to retry, and no adapter is attached from
                // this reply.
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        } else if(from == 2) {
            // setLoaded runs after the page is merged, so the next load can only start once this
            // one is finished.
            data_sort(response);
            infiniteScrollRecycle.setLoaded();
        }
    }

    private void data_sort(String jsonResponse) {
        // The loader row is removed before parsing, so it goes away even if the reply is
        // malformed.
        recycleTestimoni.removeNull();
        ArrayList<ListTestimoni> arrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if (jsonObject.optString("data").equals("none")) {
                // A "none" reply means no further pages, and the scroll listener is told so.
                infiniteScrollRecycle.addEndOfRequests();
            } else {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    arrayList.add(new ListTestimoni(0, object.optString("id_user"), object.optString("tanggal_testimoni"), object.optString("isi_testimoni"), object.optString("tingkat_kepuasan"), object.optString("url_gambar_testimoni"), object.optString("nama_user"), object.optString("foto_profil")));
                }
            }

            // An empty page still passes through here, so the list is refreshed after the loader
            // row is removed.
            recycleTestimoni.addData(arrayList);
            recycleTestimoni.notifyDataSetChanged();
        } catch (Exception e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadMore() {
        // Posting defers adding the loader row until after the current scroll callback, instead of
        // changing the adapter inside it.
        rv_testimoni.post(new Runnable() {
            @Override
            public void run() {
                recycleTestimoni.addNullData();
            }
        });

        // Waits 1200 ms before requesting, so the spinner row is visible first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the request once the Activity is destroyed, because the delayed runnable
                // outlives it.
                if (!isDestroyed()) {
                    // For example, the third page request sends sort=20.
                    sort = sort + 10;
                    String urlTestimoni = getString(R.string.helpclient) + "ulasan/get_semua_testimoni.php";
                    HashMap<String, String> sendData = new HashMap<>();
                    sendData.put("url", urlTestimoni);
                    sendData.put("sort", String.valueOf(sort));
                    new OkhttpRequester(TestimoniActivity.this, sendData, 2, TestimoniActivity.this);
                }
            }
        }, 1200L);
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onUlasanCreated() {
        // Reloads from offset 0, so a new testimonial appears without restarting the screen.
        getData();
    }
}
