/*
 * Drives one RecyclerView that mixes three row layouts, chosen per item by its getTipe_view_ulasan
 * code. Types 1 and 3 are single reviews, type 2 is the rating summary, and every other code uses
 * the separator layout, where 4 shows a heading, 5 a no-reviews text, 6 a "see all" button and 7 a
 * loading spinner. The hosting Activity backs image loading and the dialogs opened from rows, and
 * it must be a Detail_Barang whenever a type 1 or type 6 row is clicked. The item list is shared
 * with callers: addNullData and removeNull append and drop a trailing loader row, and addData
 * appends a page.
 */
package co.obrovo.ULASAN;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.Detail_Barang;
import co.obrovo.DialogDetailGambar;
import co.obrovo.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecycleUlasan extends RecyclerView.Adapter<RecycleUlasan.ViewHolder> {
    /**
     * Owned jointly with the caller, which passes this list in and may still hold it. The helper
     * methods below change it in place and then notify the adapter.
     */
    ArrayList <List_SemuaUlasan> list_semuaUlasan;
    /**
     * Serves as Picasso's context and is cast to FragmentActivity or Detail_Barang to reach a
     * fragment manager when a dialog opens.
     */
    Activity activity;
    /**
     * Both values are only forwarded as Bundle arguments to the review dialogs opened from rows.
     */
    String id_barang, ulasan_title;

    public RecycleUlasan(Activity activity, ArrayList<List_SemuaUlasan> list_semuaUlasan, String id_barang, String ulasan_title) {
        this.activity = activity;
        this.list_semuaUlasan = list_semuaUlasan;
        this.id_barang = id_barang;
        this.ulasan_title = ulasan_title;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType is the item's own type code, as returned by getItemViewType. Codes 1 and 3
        // share the review card and differ only in the edit link set up during binding.
        if(viewType == 1 || viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_ulasan, parent, false);
            return new UlasanView(v);
        } else if(viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_rating, parent, false);
            return new TotalRating(v);
        } else {
            // Every remaining code, 4 to 7 or any unknown value, gets the separator layout, and
            // onBindViewHolder then picks which child to show.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ulasan_pemisah, parent, false);
            return new UlasanPemisah(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Each branch casts to the holder subtype created for this position. The field checks
        // below therefore rely on onCreateViewHolder's type mapping.
        if(holder instanceof UlasanView) {
            // The server's empty or literal "null" text hides the body. Holders are recycled, so
            // the else branch must set VISIBLE again.
            if(list_semuaUlasan.get(position).getUlasan().getIsi_ulasan().equals("") || list_semuaUlasan.get(position).getUlasan().getIsi_ulasan().equals("null")) {
                ((UlasanView) holder).txt_isi_ulasan.setVisibility(View.GONE);
            } else {
                ((UlasanView) holder).txt_isi_ulasan.setText(list_semuaUlasan.get(position).getUlasan().getIsi_ulasan());
                ((UlasanView) holder).txt_isi_ulasan.setVisibility(View.VISIBLE);
            }

            if(list_semuaUlasan.get(position).getUlasan().getAnonim().equals("1")) {
                // Anonymous reviews show only the first and last letter of the name
                String nama = list_semuaUlasan.get(position).getUlasan().getNama_user();
                // Only names longer than three characters keep their last letter. For example
                // "Budi" (4 chars) gives 'B' + 2 stars + 'i' = "B**i".
                if(nama.length() > 3) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(nama.charAt(0));

                    // Adds length − 2 stars, so the first and last characters plus the stars give
                    // exactly the original length.
                    for(int i = 0; i < (nama.length() - 2); i++) {
                        builder.append("*");
                    }

                    builder.append(nama.charAt(nama.length() - 1));
                    ((UlasanView) holder).txt_nama_user.setText(builder.toString());
                } else {
                    ((UlasanView) holder).txt_nama_user.setText(String.valueOf(nama.charAt(0) + "***"));
                }
            } else {
                ((UlasanView) holder).txt_nama_user.setText(list_semuaUlasan.get(position).getUlasan().getNama_user());
            }

            ((UlasanView) holder).txt_tanggal.setText(list_semuaUlasan.get(position).getUlasan().getTanggal_ulasan());

            // The image view is shown and loaded only for a real URL. Otherwise it is set to GONE,
            // so a recycled holder does not keep the previous review's picture.
            if(!list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan().equals("") && !list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan().equals("null")) {
                ((UlasanView) holder).gambar_ulasan.setVisibility(View.VISIBLE);
                Picasso.with(activity)
                        .load(list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan())
                        .placeholder(R.drawable.progress_image)
                        .into(((UlasanView)holder).gambar_ulasan);

                ((UlasanView) holder).gambar_ulasan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reads the URL again through the position captured at bind
                        // time. It opens the full-size image dialog through the Activity's support
                        // fragment manager, which requires the Activity to be a FragmentActivity.
                        DialogDetailGambar detailGambar = new DialogDetailGambar();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan());
                        detailGambar.setArguments(bundle);
                        detailGambar.show(((FragmentActivity) activity).getSupportFragmentManager(), "detail_gambar");
                    }
                });
            } else {
                ((UlasanView) holder).gambar_ulasan.setVisibility(View.GONE);
            }

            // With no profile photo, the image is cleared, because a recycled holder may still
            // show an earlier photo. The avatar then shows the uppercased first letter of the name
            // already displayed, which for anonymous reviews is the masked name.
            if(list_semuaUlasan.get(position).getUlasan().getFoto_profil().equals("") || list_semuaUlasan.get(position).getUlasan().getFoto_profil().equals("null")) {
                ((UlasanView) holder).i_foto_user.setImageResource(0);
                ((UlasanView) holder).txt_inisial_ulasan.setText(String.valueOf(((UlasanView) holder).txt_nama_user.getText().toString().charAt(0)).toUpperCase());
            } else {
                // With a photo, the initial text is emptied so it does not overlap the loaded
                // image.
                Picasso.with(activity)
                        .load(list_semuaUlasan.get(position).getUlasan().getFoto_profil())
                        .placeholder(R.drawable.progress_image)
                        .into(((UlasanView)holder).i_foto_user);
                ((UlasanView) holder).txt_inisial_ulasan.setText("");
            }

            ((UlasanView) holder).ratingBar_ulasan.setRating(list_semuaUlasan.get(position).getUlasan().getRating());

            // Only type 1 reviews get the edit link; type 3 reviews hide it.
            if(list_semuaUlasan.get(position).getTipe_view_ulasan() == 1) {
                ((UlasanView)holder).txt_ubah_ulasan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit dialog receives only the product id. The Detail_Barang Activity
                        // is registered as its listener right after show(), so a saved edit is
                        // reported back to it.
                        DialogUlasan dialogUlasan = new DialogUlasan();
                        Bundle bundle = new Bundle();
                        bundle.putString("id_barang", id_barang);
                        dialogUlasan.setArguments(bundle);
                        dialogUlasan.show(((Detail_Barang)activity).getSupportFragmentManager(), "ulasan");
                        dialogUlasan.setUlasanListener((Detail_Barang) activity);
                    }
                });
                ((UlasanView) holder).txt_ubah_ulasan.setVisibility(View.VISIBLE);
                ((UlasanView) holder).txt_ubah_ulasan.setPaintFlags(((UlasanView) holder).txt_ubah_ulasan.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                ((UlasanView) holder).txt_ubah_ulasan.setVisibility(View.GONE);
            }

            // The admin reply card appears only when the reply is neither empty nor the literal
            // "null".
            if(list_semuaUlasan.get(position).getUlasan().getBalasan_admin().equals("") || list_semuaUlasan.get(position).getUlasan().getBalasan_admin().equals("null")) {
                ((UlasanView) holder).card_balasan_admin.setVisibility(View.GONE);
            } else {
                ((UlasanView) holder).card_balasan_admin.setVisibility(View.VISIBLE);
                ((UlasanView) holder).txt_balasan_admin.setText(list_semuaUlasan.get(position).getUlasan().getBalasan_admin());
            }
        } else if(holder instanceof TotalRating) {
            ((TotalRating) holder).txt_rating5.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating5());
            ((TotalRating) holder).txt_rating4.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating4());
            ((TotalRating) holder).txt_rating3.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating3());
            ((TotalRating) holder).txt_rating2.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating2());
            ((TotalRating) holder).txt_rating1.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating1());
            ((TotalRating) holder).txt_total_rating.setText(list_semuaUlasan.get(position).getTotalUlasan().getTotalRatingString());
            ((TotalRating) holder).txt_total_ulasan.setText(list_semuaUlasan.get(position).getTotalUlasan().getTotalUlasan() + " ulasan");
            ((TotalRating) holder).total_rating.setRating(list_semuaUlasan.get(position).getTotalUlasan().getTotalRating());
            ((TotalRating) holder).progres1.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress1());
            ((TotalRating) holder).progres2.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress2());
            ((TotalRating) holder).progres3.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress3());
            ((TotalRating) holder).progres4.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress4());
            ((TotalRating) holder).progres5.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress5());
        } else if(holder instanceof UlasanPemisah) {
            // The separator layout holds all four optional children, and each code reveals just
            // one of them.
            if(list_semuaUlasan.get(position).getTipe_view_ulasan() == 4) {
                ((UlasanPemisah) holder).txt_pemisah_ulasan.setText(list_semuaUlasan.get(position).getTxt_judul_pemisah());
                ((UlasanPemisah) holder).txt_pemisah_ulasan.setVisibility(View.VISIBLE);
            } else if(list_semuaUlasan.get(position).getTipe_view_ulasan() == 5) {
                ((UlasanPemisah) holder).txt_no_ulasan.setVisibility(View.VISIBLE);
            } else if(list_semuaUlasan.get(position).getTipe_view_ulasan() == 6) {
                ((UlasanPemisah) holder).btn_lihatsemua.setVisibility(View.VISIBLE);
                ((UlasanPemisah) holder).btn_lihatsemua.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full review list dialog gets the product id and the title text, and
                        // is shown through the Detail_Barang Activity's fragment manager.
                        DialogSemuaUlasan ulasan = new DialogSemuaUlasan();
                        Bundle args = new Bundle();
                        args.putString("id_barang", id_barang);
                        args.putString("ulasan_title", ulasan_title);
                        ulasan.setArguments(args);
                        ulasan.show(((Detail_Barang)activity).getSupportFragmentManager(), "semua_ulasan");
                    }
                });
            } else if(list_semuaUlasan.get(position).getTipe_view_ulasan() == 7) {
                ((UlasanPemisah) holder).progress_ulasan.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the item's code means RecyclerView recycles holders only between items with
        // the same code.
        return list_semuaUlasan.get(position).getTipe_view_ulasan();
    }

    @Override
    public int getItemCount() {
        return list_semuaUlasan.size();
    }

    /**
     * Appends a type 7 item, which binds as the spinner row, to mark that another page is loading.
     */
    public void addNullData() {
        // The empty string is only passed into the List_SemuaUlasan constructor, and the separator
        // branch never reads it for code 7.
        list_semuaUlasan.add(new List_SemuaUlasan(7, ""));
        notifyItemInserted(list_semuaUlasan.size() - 1);
    }

    /**
     * Removes whatever item is last, so callers must have appended the loader row with addNullData
     * first.
     */
    public void removeNull() {
        list_semuaUlasan.remove(list_semuaUlasan.size() - 1);
        // After removal, size() equals the index the row had. For example, 11 items means removing
        // index 10, after which size() is 10 and notifyItemRemoved(10) is called.
        notifyItemRemoved(list_semuaUlasan.size());
    }

    /**
     * Appends the new page to the shared list and redraws every row, because the positions of the
     * existing rows do not change.
     */
    public void addData(ArrayList <List_SemuaUlasan> list_semuaUlasan) {
        this.list_semuaUlasan.addAll(list_semuaUlasan);
        notifyDataSetChanged();
    }

    /**
     * A common supertype, so onCreateViewHolder can return any of the three concrete holders
     * below.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the review card's views once, at creation, so binding only sets their content.
     */
    private class UlasanView extends ViewHolder {
        CardView card_ulasan, card_balasan_admin;
        TextView txt_nama_user, txt_isi_ulasan, txt_tanggal, txt_ubah_ulasan, txt_balasan_admin, txt_inisial_ulasan;
        ImageView gambar_ulasan, i_foto_user;
        RatingBar ratingBar_ulasan;

        public UlasanView(@NonNull View itemView) {
            super(itemView);
            card_ulasan = itemView.findViewById(R.id.card_ulasan);
            card_balasan_admin = itemView.findViewById(R.id.card_balasan_admin);
            txt_nama_user = itemView.findViewById(R.id.txt_nama_user);
            txt_isi_ulasan = itemView.findViewById(R.id.txt_isi_ulasan);
            txt_tanggal = itemView.findViewById(R.id.txt_tanggal);
            txt_ubah_ulasan = itemView.findViewById(R.id.txt_ubah_ulasan);
            txt_balasan_admin = itemView.findViewById(R.id.txt_balasan_admin);
            gambar_ulasan = itemView.findViewById(R.id.gambar_ulasan);
            ratingBar_ulasan = itemView.findViewById(R.id.ratingBar_ulasan);
            i_foto_user = itemView.findViewById(R.id.i_foto_user);
            txt_inisial_ulasan = itemView.findViewById(R.id.txt_inisial_ulasan);
        }
    }

    /**
     * Holds the summary's per-star count labels, per-star progress bars, and the overall rating
     * text and stars.
     */
    private class TotalRating extends ViewHolder {
        TextView txt_total_rating, txt_total_ulasan, txt_rating1, txt_rating2, txt_rating3, txt_rating4, txt_rating5;
        RatingBar total_rating;
        ProgressBar progres5, progres4, progres3, progres2, progres1;

        public TotalRating(@NonNull View itemView) {
            super(itemView);
            txt_total_rating = itemView.findViewById(R.id.txt_total_rating);
            txt_total_ulasan = itemView.findViewById(R.id.txt_total_ulasan);
            txt_rating1 = itemView.findViewById(R.id.txt_rating1);
            txt_rating2 = itemView.findViewById(R.id.txt_rating2);
            txt_rating3 = itemView.findViewById(R.id.txt_rating3);
            txt_rating4 = itemView.findViewById(R.id.txt_rating4);
            txt_rating5 = itemView.findViewById(R.id.txt_rating5);
            progres5 = itemView.findViewById(R.id.progres5);
            progres4 = itemView.findViewById(R.id.progres4);
            progres3 = itemView.findViewById(R.id.progres3);
            progres2 = itemView.findViewById(R.id.progres2);
            progres1 = itemView.findViewById(R.id.progres1);
            total_rating = itemView.findViewById(R.id.total_rating);
        }
    }

    /**
     * The same holder serves codes 4 to 7, and binding makes only one of its children visible.
     */
    private class UlasanPemisah extends ViewHolder {
        TextView txt_pemisah_ulasan, txt_no_ulasan;
        Button btn_lihatsemua;
        ProgressBar progress_ulasan;

        public UlasanPemisah(@NonNull View itemView) {
            super(itemView);
            txt_pemisah_ulasan = itemView.findViewById(R.id.txt_pemisah_ulasan);
            txt_no_ulasan = itemView.findViewById(R.id.txt_no_ulasan);
            btn_lihatsemua = itemView.findViewById(R.id.btn_lihatsemua);
            progress_ulasan = itemView.findViewById(R.id.progress_ulasan);
        }
    }
}
