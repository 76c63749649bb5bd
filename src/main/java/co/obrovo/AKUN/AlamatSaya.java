/*
 * Lists the user's saved addresses in a RecyclerView. The list comes from a POST sent through
 * OkhttpRequester tagged with code 1, and the reply is handled in onTaskCompleted. The "dari"
 * extra sets RESULT_CODER to 200 when it is "konfirmasi" and to 400 otherwise. That value is the
 * request code for TambahAlamat, and onActivityResult uses it to choose between reloading the list
 * (400) and returning RESULT_OK to its own caller and closing (200). Replies tagged 2 and 3 also
 * either reload the list or, under "konfirmasi", close the screen.
 */
package co.obrovo.AKUN;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.DATA_OBJEK.list_alamat;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;
import co.obrovo.RECYCLE_OLAH.Recycler_Alamat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
IMPLEMENT ACTIVITY RESULT
KD
200 : KONFIRMASI
400 : DEFAULT
 */
public class AlamatSaya extends AppCompatActivity implements AsyncTaskCompleteListener {
    private RecyclerView rv_alamat;
    private FloatingActionButton fab_add_alamat;
    private ProgressBar progress_alamat;
    private LinearLayout no_data;
    private Recycler_Alamat adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Stays 400 when the launching intent has no "dari" extra.
     */
    private int RESULT_CODER=400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alamat_saya);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_alamat=findViewById(R.id.rv_alamat_saya);
        fab_add_alamat=findViewById(R.id.fab_add_alamat);
        progress_alamat=findViewById(R.id.alsy);
        no_data=findViewById(R.id.alamat_nodata);

        // The null check comes first because equals on a missing extra would throw.
        if(getIntent().getStringExtra("dari")!=null){

            if(getIntent().getStringExtra("dari").equals("konfirmasi")){
                RESULT_CODER=200;
            }else{
                RESULT_CODER=400;
            }
        }

        fab_add_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AlamatSaya.this,TambahAlamat.class);
                intent.putExtra("dari","alamatsaya");
                // Using RESULT_CODER as the request code makes the reply come back to
                // onActivityResult already tagged with this screen's mode.
                startActivityForResult(intent,RESULT_CODER);
            }
        });

        //GET DATA
        getData();
    }

    /**
     * Sends the endpoint URL under "url" with the user id. The requester object is not kept, and
     * its reply reaches onTaskCompleted with code 1.
     */
    private void getData(){
        HashMap<String,String> post=new HashMap<>();
        post.put("url",getString(R.string.helpclient)+"akun/get_alamat.php");
        post.put("id_user",GueUtils.id_user(AlamatSaya.this));
        new OkhttpRequester(AlamatSaya.this,post,1,AlamatSaya.this);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Under 400 the list reloads only when TambahAlamat returns RESULT_OK. Under 200 any
            // result, including a cancel, closes this screen with RESULT_OK.
            if(requestCode==400){
                if(resultCode==RESULT_OK){
                    getData();
                }
            }else if(requestCode==200){
                Intent send_data=new Intent();
                setResult(RESULT_OK,send_data);
                finish();
            }
        }
    }

    @Override
    public void onTaskCompleted(String result, int code) {
        // The spinner is hidden for every reply code before the code is examined.
        progress_alamat.setVisibility(View.GONE);
        switch (code){
            case 1 : addData(result); break;
            case 2 : {
                // A success status shows a toast and reloads the list. Otherwise, if cek_duplikat
                // matches the reply, a dialog is shown instead and the list is left as it is.
                if(GueUtils.cek_status(AlamatSaya.this,result)){
                    Toasty.success(AlamatSaya.this,"Alamat telah dihapus",Toasty.LENGTH_LONG,true).show();
                    getData();
                }else if(GueUtils.cek_duplikat(this,result)){
                    new AlertDialog.Builder(AlamatSaya.this)
                            .setMessage("Alamat ini sedang digunakan pada transaksi anda.\n\nAlamat bisa dihapus jika seluruh transaksi anda telah berstatus 'SELESAI'.")
                            .setPositiveButton("Oke",null).show();
                }
                break;
            }
            case 3 : {
                if(GueUtils.cek_status(AlamatSaya.this,result)){
                    // After a success status, a "konfirmasi" launch passes RESULT_OK back and
                    // closes. Any other launch reloads the list instead.
                    if(getIntent().getStringExtra("dari")!=null){
                        if(getIntent().getStringExtra("dari").equals("konfirmasi")){
                            Intent send_data=new Intent();
                            setResult(RESULT_OK,send_data);
                            finish();
                        }else{
                            getData();
                        }
                    }else{
                        getData();
                    }
                    Toasty.success(AlamatSaya.this,"Alamat utama telah diubah",Toasty.LENGTH_LONG,true).show();
                }
            }
        }
    }

    @Override
    public void onTimeOut() {
        no_data.setVisibility(View.VISIBLE);
    }

    /**
     * Each row becomes one list_alamat. For example, kecamatan "A", kota "B", provinsi "C" and
     * kode_pos "123" give "A, B, Provinsi C, pos 123", and the recipient text is nama_penerima
     * followed by the phone number in brackets.
     */
    private void addData(String result){
        ArrayList<list_alamat>list_alamats=new ArrayList<>();
        try {
            JSONObject main= new JSONObject(result);
            JSONArray array=main.getJSONArray("data");
            for (int i=0;i<array.length();i++){
                JSONObject data=array.getJSONObject(i);
                // Rows whose status is "none" are not added; they make the empty-state layout
                // visible instead.
                if(!data.optString("status").equals("none")){
                    String alamat=data.optString("kecamatan")+", "+data.optString("kota")+", Provinsi "+data.optString("provinsi")+", pos "+data.optString("kode_pos");
                    String detil=data.optString("alamat_lengkap");
                    String nama_penerima=data.optString("nama_penerima")+" ("+data.optString("nomor_telepon")+")";
                    list_alamats.add(new list_alamat(data.optInt("id_alamat"),alamat,detil,nama_penerima,data.optInt("default_ekspedisi")));
                    no_data.setVisibility(View.GONE);
                }else{
                    no_data.setVisibility(View.VISIBLE);
                }
            }
            //dummy
            list_alamats.add(new list_alamat(0,"","","",0));
            // Each load builds a new adapter and layout manager, which replaces the previously
            // shown list entirely.
            adapter=new Recycler_Alamat(this,list_alamats);
            layoutManager=new LinearLayoutManager(this);
            rv_alamat.setLayoutManager(layoutManager);
            rv_alamat.setHasFixedSize(true);
            rv_alamat.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // Malformed JSON or a missing "data" array ends up here, so the list keeps whatever it
            // showed before.
            Toasty.warning(this,"Silahkan ulangi kembali",Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Going up closes the screen without setResult, so the caller receives the default
        // canceled result.
        if(item.getItemId()==android.R.id.home){finish();}
        return super.onOptionsItemSelected(item);
    }
}
