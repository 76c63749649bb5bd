/*
 * Loads the user's favorite products with one POST (code 1, "aksi" set to get) and lists them with
 * Recycler_Favorit, or shows the empty-state layout. Each usable row of "data" becomes a
 * list_favorite. Its cart type comes from the "varian" array when every entry parses, and
 * otherwise from the "warna" and "ukuran" string lists. The optional digital, preorder and
 * min_beli settings are read from "setting_barang" and stay null when absent or unreadable.
 * Timeouts only change visibility, and JSON errors show a warning toast.
 */
package co.obrovo.AKUN;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.DATA_OBJEK.list_favorite;
import co.obrovo.GueUtils;
import co.obrovo.ListVarian;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;
import co.obrovo.RECYCLE_OLAH.Recycler_Favorit;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    private RecyclerView rv_fav;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar progress_favorit;
    private LinearLayout no_fav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_fav=findViewById(R.id.rv_fav);
        progress_favorit=findViewById(R.id.vafpg);
        no_fav=findViewById(R.id.no_fav);

        //get data
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("url",getString(R.string.helpclient)+"akun/favorite.php");
        hashMap.put("r",getString(R.string.width_sign_title));
        hashMap.put("id_user",GueUtils.id_user(this));
        hashMap.put("aksi","get");
        // The requester is not kept after construction; its reply comes back through
        // onTaskCompleted with code 1.
        new OkhttpRequester(this,hashMap,1,this);
    }


    /**
     * With no reply, the spinner is hidden and the empty-state layout replaces the list.
     */
    @Override
    public void onTimeOut() {
        no_fav.setVisibility(View.VISIBLE);
        progress_favorit.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String result, int code) {
        progress_favorit.setVisibility(View.GONE);
        // Only code 1 carries list data; for any other code the spinner is hidden and nothing else
        // happens.
        if(code==1){
            //add data
            addData(result);
        }
    }

    /**
     * Any JSONException thrown while reading a row aborts the whole load, and the outer catch
     * shows a toast. One bad row therefore leaves the screen with no list at all.
     */
    private void addData(String result){
        ArrayList<list_favorite>list_favs=new ArrayList<>();
        try {
            JSONObject main=new JSONObject(result);
            JSONArray array=main.getJSONArray("data");
            for (int i=0;i<array.length();i++){
                ArrayList<String>warna=new ArrayList<>();
                ArrayList<String>ukuran=new ArrayList<>();
                JSONObject data=array.getJSONObject(i);
                // Rows whose status is "none" are skipped without touching any visibility.
                if(!data.optString("status").equals("none")){
                    //cek warna and ukuran
                    if(GueUtils.cekList(data.optString("warna"))){
                        JSONArray jsonArray=new JSONArray(data.optString("warna"));
                        for (int a=0;a<jsonArray.length();a++){
                            warna.add(jsonArray.getString(a));
                        }
                    }
                    if(GueUtils.cekList(data.optString("ukuran"))){
                        JSONArray jsonArray=new JSONArray(data.optString("ukuran"));
                        for (int a=0;a<jsonArray.length();a++){
                            ukuran.add(jsonArray.getString(a));
                        }
                    }
                    //end

                    //cek varian
                    ArrayList<ListVarian>listVarian=null;
                    if(data.has("varian")){
                        ArrayList<ListVarian>varians=new ArrayList<>();
                        // This call sits outside the inner try, so a "varian" value that is not an
                        // array falls through to the outer catch.
                        JSONArray jsonArray=data.getJSONArray("varian");
                        if(jsonArray.length()>0){
                            try {
                                for (int a=0;a<jsonArray.length();a++){
                                    JSONObject data_varian=jsonArray.getJSONObject(a);
                                    // opsi_varian is stored as a JSON-encoded string, so it is
                                    // parsed a second time to get its options.
                                    JSONArray opsi_varian=new JSONArray(data_varian.optString("opsi_varian"));
                                    ArrayList<String>opsi_varians=new ArrayList<>();
                                    for (int j=0;j<opsi_varian.length();j++){
                                        opsi_varians.add(opsi_varian.optString(j));
                                    }
                                    varians.add(new ListVarian(
                                            data_varian.optString("id_varian"),
                                            data_varian.optString("judul_varian"),
                                            data_varian.optInt("harga_varian"),
                                            data_varian.optInt("stok_varian"),
                                            opsi_varians,
                                            cekMulti(data_varian.optInt("multi_varian")),
                                            GueUtils.cekVarianUtama(data_varian.optString("tipe_varian"))
                                    ));
                                }
                                // The assignment happens only after the loop finishes, so a
                                // failure in any one entry discards every variant of this row
                                // rather than keeping a partial set.
                                listVarian=varians;
                            }catch (Exception e){
                                // broken varian data: fall back to warna/ukuran
                                listVarian=null;
                            }
                        }
                    }
                    //end

                    //cek setting_barang
                    InfoDigital digital=null;
                    String preorder=null;
                    Integer min_beli=null;

                    // Parsing is skipped when the field is empty or holds the text null.
                    if(!data.optString("setting_barang").equals("") && !data.optString("setting_barang").equals("null")){
                        // Errors in here are swallowed, and settings read before the failing step
                        // keep their values. For example, if "digital" is not an object, all three
                        // settings remain null.
                        try {

                            JSONObject jsonObject=new JSONObject(data.optString("setting_barang"));

                            //cek digital
                            if(jsonObject.has("digital")){
                                JSONObject getobjek=jsonObject.getJSONObject("digital");
                                digital=new InfoDigital(
                                        getobjek.optString("caption"),
                                        getobjek.optString("tipe_input"),
                                        getobjek.optBoolean("wajib_isi")
                                );
                            }
                            //END

                            if(jsonObject.has("preorder")){
                                preorder=jsonObject.optString("preorder");
                            }

                            if (jsonObject.has("min_beli")){
                                // optInt yields 0 when min_beli is present but not numeric.
                                min_beli=jsonObject.optInt("min_beli");
                            }

                        }catch (Exception e){

                        }
                    }
                    //END Cek setting barang



                    list_favorite favorite=new list_favorite(
                            data.optString("id_favorit"),
                            data.optString("id_barang"),
                            data.optString("nama_barang"),
                            data.optString("harga_barang"),
                            data.optString("kondisi_barang"),
                            data.optString("url_gambar_barang"),
                            data.optString("berat"),
                            data.optInt("stok_barang"),
                            digital,preorder,min_beli);
                    // Only one of the two cart forms is ever set on a favorite.
                    if (listVarian!=null){
                        favorite.setTipeKeranjang(listVarian);
                    }else{
                        favorite.setTipeKeranjang(warna,ukuran);
                    }
                    list_favs.add(favorite);
                    //end
                }
            }
            // When no rows survive, no adapter is attached and only the empty-state layout is
            // shown.
            if(!list_favs.isEmpty()){
                Recycler_Favorit recycler_favorit=new Recycler_Favorit(this,list_favs);
                layoutManager=new LinearLayoutManager(this);
                rv_fav.setLayoutManager(layoutManager);
                rv_fav.setHasFixedSize(true);
                rv_fav.setAdapter(recycler_favorit);
                recycler_favorit.notifyDataSetChanged();
            }else{
                no_fav.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Toasty.warning(this,"Silahkan ulangi kembali",Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){finish();}
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only for 1; for example, 0 or 2 both give false.
     */
    private Boolean cekMulti(int code){
        Boolean s=false;
        if(code==1){
            s=true;
        }
        return s;
    }

}
