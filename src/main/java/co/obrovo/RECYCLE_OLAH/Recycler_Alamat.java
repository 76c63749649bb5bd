/*
 * Binds each list_alamat to a row_alamat card and turns its two buttons into posts to
 * get_alamat.php with an "aksi" of hapus or utama. The replies go to the AlamatSaya screen, which
 * is both this adapter's owner and the request listener. That screen tells the replies apart by
 * request id and has to refresh the list itself, because this adapter never changes it.
 */
package co.obrovo.RECYCLE_OLAH;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AKUN.AlamatSaya;
import co.obrovo.DATA_OBJEK.list_alamat;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Address cards with delete (request id 2) and make-main (request id 3) buttons; the blank tail row shows nothing.
 */
public class Recycler_Alamat extends RecyclerView.Adapter<Recycler_Alamat.ViewHolder> {

    private final AlamatSaya activity;
    private final ArrayList<list_alamat> list;

    public Recycler_Alamat(AlamatSaya activity, ArrayList<list_alamat> list) {
        this.activity = activity;
        this.list = list;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama_penerima, alamat, detil, alamat_utama;
        View tombol;
        Button hapus, utama;

        ViewHolder(View view) {
            super(view);
            nama_penerima = view.findViewById(R.id.nama_penerima);
            alamat = view.findViewById(R.id.alamat);
            detil = view.findViewById(R.id.detil);
            alamat_utama = view.findViewById(R.id.alamat_utama);
            tombol = view.findViewById(R.id.linier_tombol_alamat);
            hapus = view.findViewById(R.id.hapus_alamat);
            utama = view.findViewById(R.id.utama_alamat);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alamat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final list_alamat data = list.get(position);
        holder.nama_penerima.setText(data.getNama_penerima());
        holder.alamat.setText(data.getAlamat());
        holder.detil.setText(data.getDetil());
        // default_ekspedisi 1 marks the main address: it shows the badge and hides the make-main
        // button; any other value does the reverse.
        holder.alamat_utama.setVisibility(data.getDefault_ekspedisi() == 1 ? View.VISIBLE : View.GONE);
        // A row with id_alamat 0 has no server address to act on, so both buttons are hidden.
        holder.tombol.setVisibility(data.getId_alamat() == 0 ? View.GONE : View.VISIBLE);
        holder.utama.setVisibility(data.getDefault_ekspedisi() == 1 ? View.GONE : View.VISIBLE);
        // Listeners are set again on every bind, so a recycled card always acts on the row it
        // currently shows.
        holder.hapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kirim(data, "hapus", 2);
            }
        });
        holder.utama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kirim(data, "utama", 3);
            }
        });
    }

    /**
     * Sends only the address id, user and action, and changes no local data; the screen learns the
     * result from the reply.
     */
    private void kirim(list_alamat data, String aksi, int requestId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", activity.getString(R.string.helpclient) + "akun/get_alamat.php");
        params.put("id_user", GueUtils.id_user(activity));
        params.put("id_alamat", String.valueOf(data.getId_alamat()));
        params.put("aksi", aksi);
        // The activity is the listener, so its onTaskCompleted receives request id 2 for a delete
        // and 3 for make-main.
        new OkhttpRequester(activity, params, requestId, activity);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
