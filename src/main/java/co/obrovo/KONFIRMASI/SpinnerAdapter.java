/*
 * Adapts a list of ListRekening entries to rows showing the account name and an image. Each
 * getView call inflates a fresh row, sets the name and chooses the image by the URL text, loading
 * remote images with Picasso.
 */
package co.obrovo.KONFIRMASI;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.obrovo.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    ArrayList<ListRekening> ListRek;

    public SpinnerAdapter(Activity activity, ArrayList<ListRekening> ListRek){
        this.ListRek = ListRek;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return this.ListRek.size();
    }

    @Override
    public Object getItem(int i) {
        return this.ListRek.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        View view = inflater.inflate(R.layout.spinner_rek_txt, null);

        TextView namaRek = view.findViewById(R.id.sapi);
        ImageView gambarRek = view.findViewById(R.id.gambar_rek);

        namaRek.setText(ListRek.get(i).getNama_rekening());
        try{
            // The literal text none hides the image; the text null or an empty string shows the
            // bundled rek drawable; anything else is loaded by Picasso with that drawable as
            // placeholder. A null URL throws on equals and lands in the catch, which also uses the
            // default drawable.
            if(ListRek.get(i).getUrl_gambar_rek().equals("none")){
                gambarRek.setVisibility(View.GONE);
            }else if(ListRek.get(i).getUrl_gambar_rek().equals("null") || ListRek.get(i).getUrl_gambar_rek().equals("")){
                gambarRek.setImageResource(R.drawable.rek);
            }else{
                Picasso.with(activity).load(ListRek.get(i).getUrl_gambar_rek()).placeholder(R.drawable.rek).into(gambarRek);
            }
        }catch (Exception e){
            gambarRek.setImageResource(R.drawable.rek);
        }

        return view;
    }
}
