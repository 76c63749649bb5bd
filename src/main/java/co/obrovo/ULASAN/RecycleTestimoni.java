/*
 * Shows testimonials in a RecyclerView, with a loading row appended while more items are fetched.
 * Each ListTestimoni's view type picks the layout: 1 inflates the loading item, and any other
 * value inflates a card bound from the entry's user photo or initial, text, name, date and
 * optional image. The adapter reads and changes the caller's list directly through addNullData,
 * removeNull and addData. A loading row added by addNullData must be removed with removeNull while
 * it is still the last entry, since removeNull drops whatever is last.
 */
package co.obrovo.ULASAN;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.DialogDetailGambar;
import co.obrovo.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecycleTestimoni extends RecyclerView.Adapter<RecycleTestimoni.ViewHolder>{

    Activity activity;
    ArrayList<ListTestimoni> listTestimoni;
    TestimoniActivity testimoniToko;

    /**
     * Keeps the caller's list by reference, so later changes made through this adapter are visible
     * to the caller.
     */
    public RecycleTestimoni(Activity activity, ArrayList<ListTestimoni> listTestimoni, TestimoniActivity testimoniToko) {
        this.activity = activity;
        this.listTestimoni = listTestimoni;
        this.testimoniToko = testimoniToko;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // view type 1 is the loading indicator
        if(viewType==1){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new UlasanLoading(view);
        }else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_testimoni, viewGroup, false);
            return new TestimoniView(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        // Only testimonial cards are bound; the loading row has no data to show.
        if(holder instanceof TestimoniView){
            // Empty strings and the literal "null" both mean no photo. The initial is cleared when
            // a photo loads because a reused holder may still show a previous row's letter.
            // Otherwise a load still pending for the reused card is cancelled, the image is reset
            // with resource 0 and the name's upper-cased first letter is shown, which relies on a
            // non-empty name.
            if(!listTestimoni.get(i).getFoto_user().equals("")
                    && !listTestimoni.get(i).getFoto_user().equals("null")){
                Picasso.with(activity).load(listTestimoni.get(i).getFoto_user())
                        .placeholder(R.drawable.progress_image).into(((TestimoniView)holder).img_testimoni_user);
                ((TestimoniView)holder).inisial.setText("");
            }else {
                Picasso.with(activity).cancelRequest(((TestimoniView)holder).img_testimoni_user);
                ((TestimoniView)holder).img_testimoni_user.setImageResource(0);
                ((TestimoniView)holder).inisial.setText(String.valueOf(listTestimoni.get(i).getNama_user().charAt(0)).toUpperCase());
            }

            // Uses the same "" and "null" test; visibility is set on both branches so a recycled
            // card never keeps an earlier row's state.
            if(!listTestimoni.get(i).getIsi_testimoni().equals("")
                    && !listTestimoni.get(i).getIsi_testimoni().equals("null")) {
                ((TestimoniView) holder).txt_isi_testimoni.setText(listTestimoni.get(i).getIsi_testimoni());
                ((TestimoniView) holder).txt_isi_testimoni.setVisibility(View.VISIBLE);
            }
            else ((TestimoniView) holder).txt_isi_testimoni.setVisibility(View.GONE);

            ((TestimoniView) holder).txt_nama_user.setText(listTestimoni.get(i).getNama_user());
            ((TestimoniView) holder).txt_tanggal.setText(listTestimoni.get(i).getTanggal_testimoni());

            // Hiding the image when there is no usable URL also keeps the tap handler below from
            // firing for such rows.
            if(!listTestimoni.get(i).getUrl_gambar_testimoni().equals("")
                    && !listTestimoni.get(i).getUrl_gambar_testimoni().equals("null")) {
                ((TestimoniView) holder).gambar_testimoni.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(listTestimoni.get(i).getUrl_gambar_testimoni())
                        .placeholder(R.drawable.progress_image).into(((TestimoniView) holder).gambar_testimoni);
            }
            else {
                Picasso.with(activity).cancelRequest(((TestimoniView) holder).gambar_testimoni);
                ((TestimoniView) holder).gambar_testimoni.setVisibility(View.GONE);
            }

            ((TestimoniView) holder).gambar_testimoni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens DialogDetailGambar with the image URL under the "url" argument, taken
                    // from the position captured when the row was bound.
                    DialogDetailGambar detailGambar = new DialogDetailGambar();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", listTestimoni.get(i).getUrl_gambar_testimoni());
                    detailGambar.setArguments(bundle);
                    detailGambar.show(((FragmentActivity) activity).getSupportFragmentManager(), "detail_gambar");
                }
            });
        }else if(holder instanceof UlasanLoading){

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Drives onCreateViewHolder; placeholders from addNullData report 1.
        return listTestimoni.get(position).getTipe_view();
    }

    @Override
    public int getItemCount() {
        return listTestimoni.size();
    }

    private class TestimoniView extends ViewHolder {
        ImageView gambar_testimoni;
        TextView txt_nama_user;
        TextView txt_isi_testimoni;
        TextView txt_tanggal;
        CardView card_testimoni;
        ImageView img_testimoni_user;
        TextView inisial;

        public TestimoniView(@NonNull View view) {
            super(view);
            gambar_testimoni = view.findViewById(R.id.gambar_testimoni);

            txt_nama_user = view.findViewById(R.id.txt_nama_user);
            txt_isi_testimoni = view.findViewById(R.id.txt_isi_testimoni);
            txt_tanggal = view.findViewById(R.id.txt_tanggal);
            card_testimoni = view.findViewById(R.id.card_testimoni);
            img_testimoni_user = view.findViewById(R.id.img_testimoni_user);
            inisial = view.findViewById(R.id.inisial);
        }
    }

    private class UlasanLoading extends ViewHolder{
        public UlasanLoading(@NonNull View view) {
            super(view);

        }
    }

    /**
     * Common base so onCreateViewHolder can return either the card or the loading holder under one
     * generic type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View view) {
            super(view);
        }
    }

    public void addNullData() {
        // Placeholder entry with view type 1, shown as the loading row at the end of the list.
        listTestimoni.add(new ListTestimoni(1));
        notifyItemInserted(listTestimoni.size() - 1);
    }

    public void removeNull() {
        // Removes the last entry without checking its type; after removal size() equals the old
        // last index, which is the position reported as removed.
        listTestimoni.remove(listTestimoni.size() - 1);
        notifyItemRemoved(listTestimoni.size());
    }

    public void addData(ArrayList<ListTestimoni> listTestimoni){
        this.listTestimoni.addAll(listTestimoni);
        // Signals a full refresh rather than a range insert, so every visible row is rebound.
        notifyDataSetChanged();
    }
}
