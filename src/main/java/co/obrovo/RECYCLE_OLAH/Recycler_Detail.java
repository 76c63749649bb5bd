/*
 * Binds order lines to a row layout that shows the product, its unit price, the note, the courier
 * and any cashback. The unit price is worked out from the line's stored amount and its quantity.
 * When a line has a tracking number, its button opens DialogLacak with the courier, the cart
 * number, the tracking number and the names of every line in the same cart, gathered from the
 * whole list at tap time.
 */
package co.obrovo.RECYCLE_OLAH;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.DATA_OBJEK.list_detail;
import co.obrovo.GueUtils;
import co.obrovo.R;
import co.obrovo.RIWAYAT_TRANSAKSI.DialogLacak;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The lines of an order: image, name, quantity and price, note, courier with tracking number and cashback. A line
 * with a tracking number opens the tracking of its shipment.
 */
public class Recycler_Detail extends RecyclerView.Adapter<Recycler_Detail.ViewHolder> {

    private final FragmentActivity activity;
    private final ArrayList<list_detail> list;

    public Recycler_Detail(FragmentActivity activity, ArrayList<list_detail> list) {
        this.activity = activity;
        this.list = list;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView gambar;
        TextView nama, jumlah, catatan, kurir, cashback;
        Button lacak;

        ViewHolder(View view) {
            super(view);
            gambar = view.findViewById(R.id.gambar_detail);
            nama = view.findViewById(R.id.nama_detail);
            jumlah = view.findViewById(R.id.jumlah_detail);
            catatan = view.findViewById(R.id.catatan_detail);
            kurir = view.findViewById(R.id.kurir_detail);
            cashback = view.findViewById(R.id.cashback_detail);
            lacak = view.findViewById(R.id.lacak_detail);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final list_detail data = list.get(position);
        holder.nama.setText(data.getNama_barang());
        // The unit price is harga_barang divided by the parsed quantity: 30000 over "3" shows "3
        // x" followed by the formatted 10000. The quantity must be a numeric string.
        holder.jumlah.setText(data.getJumlah_barang() + " x " + GueUtils.getAngkaHarga(String.valueOf(data.getHarga_barang() / Integer.parseInt(data.getJumlah_barang()))));
        holder.catatan.setText(data.getCatatan());
        // Shows the courier alone when there is no tracking number, otherwise the courier, a dash
        // and the number.
        holder.kurir.setText(data.getEkspedisi() + (data.getNomor_resi().equals("") ? "" : " - " + data.getNomor_resi()));
        // An empty image URL skips the load.
        if (!data.getUrl_gambar_barang().equals("")) {
            Picasso.with(activity).load(data.getUrl_gambar_barang()).placeholder(R.drawable.progress_image).into(holder.gambar);
        }
        // The cashback text shows only when a result exists, giving the formatted amount and its
        // status in brackets; otherwise it is set GONE because holders are reused.
        if (data.getHasil_cashback() != null) {
            holder.cashback.setVisibility(View.VISIBLE);
            holder.cashback.setText("Cashback " + GueUtils.getAngkaHarga(data.getHasil_cashback()) + " (" + data.getStatus_cashback() + ")");
        } else {
            holder.cashback.setVisibility(View.GONE);
        }
        // Only lines with a tracking number get the tracking button.
        if (data.getNomor_resi().equals("")) {
            holder.lacak.setVisibility(View.GONE);
        } else {
            holder.lacak.setVisibility(View.VISIBLE);
            holder.lacak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the names of all lines that share this line's cart number, such as
                    // "Buku, Pena, " with a trailing separator, so the dialog lists the whole
                    // shipment.
                    StringBuilder produk = new StringBuilder();
                    for (list_detail baris : list) {
                        if (baris.getNomor_keranjang().equals(data.getNomor_keranjang())) {
                            produk.append(baris.getNama_barang()).append(", ");
                        }
                    }
                    // These are the arguments DialogLacak receives, under these keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("kurir", data.getEkspedisi());
                    bundle.putString("nomor_keranjang", data.getNomor_keranjang());
                    bundle.putString("list_produk", produk.toString());
                    bundle.putString("resi", data.getNomor_resi());
                    DialogLacak lacak = new DialogLacak();
                    lacak.setArguments(bundle);
                    lacak.show(activity.getSupportFragmentManager(), DialogLacak.TAG);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
