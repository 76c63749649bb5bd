/*
 * Fetches a list of pages from the server on create and shows them in a two-column grid through
 * Recycler_Halaman. Rows whose status is "none" are not listed and instead switch on the
 * empty-state layout. A timeout hides the grid and shows the empty layout.
 */
package co.obrovo.AKUN;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.DATA_OBJEK.list_halaman;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;
import co.obrovo.RECYCLE_OLAH.Recycler_Halaman;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListHalamanActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    private RecyclerView rvView;
    private LinearLayout no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_halaman);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        no_data = findViewById(R.id.halaman_nodata);
        rvView = findViewById(R.id.rv_halaman);

        get_data();
    }

    /**
     * The reply arrives in onTaskCompleted with code 1, the only code handled.
     */
    private void get_data(){
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.helpclient)+"akun/get_halaman.php");
        params.put("r", getString(R.string.width_sign_title));
        new OkhttpRequester(this, params, 1, this);
    }


    @Override
    public void onTaskCompleted(String s, int code) {
        // Every reply first restores the grid and hides the empty layout, clearing any state left
        // by an earlier timeout, before addData may switch the empty layout back on.
        rvView.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        if(code == 1) {
            addData(s);
        }
    }

    private void addData(String s) {
        try {
            ArrayList<list_halaman> lists = new ArrayList<>();

            JSONObject b = new JSONObject(s);
            JSONArray data = b.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);

                // A "none" row shows the empty layout, but the loop goes on and the adapter is
                // still set with any other rows.
                if(object.optString("status").equals("none")){
                    no_data.setVisibility(View.VISIBLE);
                }else{
                    lists.add(new list_halaman(
                            object.optString("id_page"),
                            object.optString("nama_page"),
                            object.optString("icon_page"),
                            object.optString("isi_page"),
                            object.optString("isi_lainnya"),
                            object.optString("status"),
                            object.optString("tipe"),
                            object.optString("posisi")
                    ));
                }
            }

            // A new adapter and layout manager are installed on every reply, replacing the
            // previous list outright.
            Recycler_Halaman recycleAdapter = new Recycler_Halaman(this, lists, this);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,2);
            rvView.setLayoutManager(layoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(recycleAdapter);
            recycleAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            onTimeOut();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeOut() {
        // A timeout always ends in the empty state, whatever was shown before.
        rvView.setVisibility(View.GONE);
        no_data.setVisibility(View.VISIBLE);
    }
}
