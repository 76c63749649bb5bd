/*
 * Binds favourite products to rows with their name, formatted price and image. Tapping a row opens
 * Detail_Barang for that product. The buy button first needs GueUtils.onStatusAkunCheck to pass;
 * it then builds an ItemSingleBuy dialog, gives it either the variant list or the colours and
 * sizes, and registers this adapter as its OnBuyConfirm listener. The confirmed choice comes back
 * through OnBuyConfirmed, which starts KonfirmasiTranskasiSingle with the product, quantity, note
 * and optional variant.
 */
package co.obrovo.RECYCLE_OLAH;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AKUN.FavoriteActivity;
import co.obrovo.DATA_OBJEK.list_favorite;
import co.obrovo.Detail_Barang;
import co.obrovo.GueUtils;
import co.obrovo.ItemSingleBuy;
import co.obrovo.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.obrovo.OnBuyConfirm;
import co.obrovo.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Favourite products: a tap opens the product page, the buy button opens the buy dialog and then checkout.
 */
public class Recycler_Favorit extends RecyclerView.Adapter<Recycler_Favorit.ViewHolder> implements OnBuyConfirm {

    /**
     * Serves as the context for Picasso and the buy dialog, and starts the next screens.
     */
    private final FavoriteActivity activity;
    private final ArrayList<list_favorite> list;

    public Recycler_Favorit(FavoriteActivity activity, ArrayList<list_favorite> list) {
        this.activity = activity;
        this.list = list;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View linier;
        ImageView gambar;
        TextView nama, harga;
        Button beli;

        ViewHolder(View view) {
            super(view);
            linier = view.findViewById(R.id.linier_favorit);
            gambar = view.findViewById(R.id.gambar_favorit);
            nama = view.findViewById(R.id.nama_favorit);
            harga = view.findViewById(R.id.harga_favorit);
            beli = view.findViewById(R.id.beli_favorit);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final list_favorite data = list.get(position);
        holder.nama.setText(data.getNama_barang());
        holder.harga.setText(GueUtils.getAngkaHarga(data.getHarga_barang()));
        if (!data.getUrl_gambar_barang().equals("")) {
            Picasso.with(activity).load(data.getUrl_gambar_barang()).placeholder(R.drawable.progress_image).into(holder.gambar);
        }
        // A row tap passes only the product id to Detail_Barang.
        holder.linier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Detail_Barang.class);
                intent.putExtra("id_barang", data.getId_barang());
                activity.startActivity(intent);
            }
        });
        holder.beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when the account check returns false.
                if (GueUtils.onStatusAkunCheck(activity)) {
                    ItemSingleBuy item = new ItemSingleBuy(activity, data.getId_barang(), data.getNama_barang(),
                            data.getStok_barang(), data.getDigital(), data.getPreorder(), data.getMin_beli());
                    // The dialog is shown first and its variants are set afterwards.
                    item.showDialog();
                    // A non-empty variant list takes precedence; a null or empty one falls back to
                    // the product's colour and size values.
                    if (data.getListVarian() != null && !data.getListVarian().isEmpty()) {
                        item.setVarianTipe(data.getListVarian(), data.getMin_beli());
                    } else {
                        item.setVarianTipe(data.getWarna(), data.getUkuran());
                    }
                    // One listener, this adapter, serves every row. The product id therefore comes
                    // back through the callback rather than from the bound row.
                    item.onBuyConfirmed(Recycler_Favorit.this);
                }
            }
        });
    }

    @Override
    public void OnBuyConfirmed(String id_barang, String jumlah, String pesan, String id_varian) {
        // ItemSingleBuy calls this on confirmation, and the extras carry the chosen product,
        // quantity and note.
        Intent newOrder = new Intent(activity, KonfirmasiTranskasiSingle.class);
        newOrder.putExtra("id_barang", id_barang);
        newOrder.putExtra("jumlah_item", jumlah);
        newOrder.putExtra("catatan_tambahan", pesan);
        // The varian extra is added only when a variant id came back, so products without variants
        // send no such extra.
        if (id_varian != null) {
            newOrder.putExtra("varian", id_varian);
        }
        activity.startActivity(newOrder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
