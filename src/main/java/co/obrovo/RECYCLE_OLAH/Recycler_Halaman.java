/*
 * Binds info pages to rows showing an icon and a name, and opens KostumPage for the tapped page. A
 * page of type "url" passes its content as id_page with a url flag set; any other type passes its
 * page id.
 */
package co.obrovo.RECYCLE_OLAH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.DATA_OBJEK.list_halaman;
import co.obrovo.KostumPage;
import co.obrovo.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The info pages as icon cells; a tap opens the page in KostumPage, a "url" page with its address.
 */
public class Recycler_Halaman extends RecyclerView.Adapter<Recycler_Halaman.ViewHolder> {

    /**
     * Used to inflate rows and load icons; activity is used only to start KostumPage.
     */
    private final Context context;
    private final ArrayList<list_halaman> list;
    private final Activity activity;

    public Recycler_Halaman(Context context, ArrayList<list_halaman> list, Activity activity) {
        this.context = context;
        this.list = list;
        this.activity = activity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View linier;
        ImageView icon;
        TextView nama;

        ViewHolder(View view) {
            super(view);
            linier = view.findViewById(R.id.linier_halaman);
            icon = view.findViewById(R.id.icon_halaman);
            nama = view.findViewById(R.id.nama_halaman);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_halaman, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final list_halaman data = list.get(position);
        holder.nama.setText(data.getNama_page());
        // A non-empty icon URL loads with a placeholder and falls back to the info icon on error.
        // An empty URL sets the info icon directly, so a reused holder is not left with another
        // page's icon.
        if (!data.getIcon_page().equals("")) {
            Picasso.with(context).load(data.getIcon_page()).placeholder(R.drawable.progress_image).error(R.drawable.ic_info_48px).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.ic_info_48px);
        }
        holder.linier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, KostumPage.class);
                // For "url" pages, isi_page is sent under id_page, so the receiver gets the
                // content instead of the id, and the url extra tells it which of the two it got.
                if (data.getTipe().equals("url")) {
                    intent.putExtra("id_page", data.getIsi_page());
                    intent.putExtra("url", true);
                } else {
                    intent.putExtra("id_page", data.getId_page());
                }
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
