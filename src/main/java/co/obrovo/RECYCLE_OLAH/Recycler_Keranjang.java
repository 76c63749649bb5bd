/*
 * Binds cart lines and keeps the cart total and the continue button in step with the quantities on
 * screen. Each bound line stores its holder on its list item, and from then on the quantity
 * TextView, not the model, holds the working quantity. The minus and plus buttons edit that
 * TextView within the minimum and the stock, and hitungTotal re-reads every line to price it by
 * wholesale tier and check its stock. Type 1 lines show colour and size chips, while type 2 lines
 * show a variant spinner whose selection also drives price, stock and option chips.
 */
package co.obrovo.RECYCLE_OLAH;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.DATA_OBJEK.list_keranjang;
import co.obrovo.GueUtils;
import co.obrovo.KONFIRMASI.KeranjangBelanja;
import co.obrovo.ListVarian;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cart lines: price by wholesale tier, quantity within stock and minimum, note, and colour/size chips or the
 * variant spinner with its option chips. Each change recomputes the cart total; the continue button shows only
 * while every line is in stock. A deleted line is sent with request id 4, which reloads the cart.
 */
public class Recycler_Keranjang extends RecyclerView.Adapter<Recycler_Keranjang.ViewHolder> {

    private final KeranjangBelanja activity;
    private final ArrayList<list_keranjang> list;

    public Recycler_Keranjang(KeranjangBelanja activity, ArrayList<list_keranjang> list) {
        this.activity = activity;
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Spinner spinner_varian;
        public EditText catatan_tambahan;
        public TextView jumlah;
        public ChipGroup chip_grup_warna, chip_grup_ukuran, chip_grup_opsi;
        TextView nama, harga;
        ImageView gambar;
        Button kurang, tambah, hapus;

        ViewHolder(View view) {
            super(view);
            spinner_varian = view.findViewById(R.id.spinner_varian);
            catatan_tambahan = view.findViewById(R.id.catatan_keranjang);
            jumlah = view.findViewById(R.id.jumlah_keranjang);
            chip_grup_warna = view.findViewById(R.id.chip_grup_warna);
            chip_grup_ukuran = view.findViewById(R.id.chip_grup_ukuran);
            chip_grup_opsi = view.findViewById(R.id.chip_grup_opsi);
            nama = view.findViewById(R.id.nama_keranjang);
            harga = view.findViewById(R.id.harga_keranjang);
            gambar = view.findViewById(R.id.gambar_keranjang);
            kurang = view.findViewById(R.id.kurang_keranjang);
            tambah = view.findViewById(R.id.tambah_keranjang);
            hapus = view.findViewById(R.id.hapus_keranjang);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_keranjang, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final list_keranjang line = list.get(position);
        // Stored so that stok, harga and hitungTotal can later read this row's spinner and
        // quantity; a line that was never bound has no holder and falls back to its model values.
        line.setViewHolder(holder);
        holder.nama.setText(line.getNama_barang());
        holder.jumlah.setText(String.valueOf(line.getJumlah_barang()));
        holder.catatan_tambahan.setText(line.getCatatan_cart());
        // The note hint comes from the line's information caption when one is set.
        if (line.getInformasi() != null && !line.getInformasi().getCaption().equals("")) {
            holder.catatan_tambahan.setHint(line.getInformasi().getCaption());
        }
        if (!TextUtils.isEmpty(line.getUrl_gambar_barang())) {
            Picasso.with(activity).load(line.getUrl_gambar_barang()).placeholder(R.drawable.progress_image).into(holder.gambar);
        }
        // The options already chosen for this line, used to pre-check matching chips.
        List<String> dipilih = pilihan(line.getData_opsi());
        // Chips are cleared before refilling because the holder may have shown another line.
        holder.chip_grup_warna.removeAllViews();
        holder.chip_grup_ukuran.removeAllViews();
        holder.chip_grup_opsi.removeAllViews();
        // Type 1 uses single-choice colour and size groups, type 2 builds the variant spinner, and
        // any other type shows no chips.
        if (line.getTipe_keranjang() == 1) {
            isiChip(holder.chip_grup_warna, line.getWarna(), dipilih, true);
            isiChip(holder.chip_grup_ukuran, line.getUkuran(), dipilih, true);
        } else if (line.getTipe_keranjang() == 2) {
            bindVarian(holder, line, dipilih);
        }

        holder.kurang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minimum is min_pembelian raised to at least 1, or 1 when it is unset. With a
                // minimum of 3 and a quantity of 3, a tap gives 2 and only shows a notice.
                int hasil = Integer.parseInt(holder.jumlah.getText().toString()) - 1;
                int minimal = line.getMin_pembelian() != null ? Math.max(line.getMin_pembelian(), 1) : 1;
                if (hasil < minimal) {
                    Toasty.info(activity, "Minimal jumlah pembelian yaitu " + minimal + " item.", Toasty.LENGTH_LONG).show();
                } else {
                    holder.jumlah.setText(String.valueOf(hasil));
                    hitungTotal();
                }
            }
        });
        holder.tambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit comes from stok, so a type 2 line checks the selected variant; with
                // stock 5 and quantity 5, a sixth is refused.
                int hasil = Integer.parseInt(holder.jumlah.getText().toString()) + 1;
                if (hasil > stok(line)) {
                    Toasty.warning(activity, "Jumlah pesanan anda melebih stok produk", Toasty.LENGTH_LONG).show();
                } else {
                    holder.jumlah.setText(String.valueOf(hasil));
                    hitungTotal();
                }
            }
        });
        holder.hapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting sends aksi "hapus" with the cart id. The list is not changed here; the
                // activity passed as callback handles the response to request 4.
                HashMap<String, String> params = new HashMap<>();
                params.put("url", activity.getString(R.string.helpclient) + "transaksi/cart.php");
                params.put("r", activity.getString(R.string.width_sign_title));
                params.put("id_user", GueUtils.id_user(activity));
                params.put("aksi", "hapus");
                params.put("id_cart", line.getId_cart());
                GueUtils.showSimpleProgressDialog(activity, "", "Menghapus item", false);
                new OkhttpRequester(activity, params, 4, activity);
            }
        });
        // Runs on every bind so the total includes the quantity of the holder just attached.
        hitungTotal();
    }

    /**
     * Fills the spinner with "title (price)" entries and selects the variant whose id matches the
     * line's id_varian, or index 0 when none matches. That variant's options are shown as chips,
     * single-choice unless the variant allows several.
     */
    private void bindVarian(final ViewHolder holder, final list_keranjang line, final List<String> dipilih) {
        final List<ListVarian> varian = line.getListVarian();
        ArrayList<String> judul = new ArrayList<>();
        int terpilih = 0;
        for (int i = 0; i < varian.size(); i++) {
            judul.add(varian.get(i).getJudul() + " (" + GueUtils.getAngkaHarga(varian.get(i).getHarga_produk().toString()) + ")");
            if (varian.get(i).getId_varian().equals(line.getId_varian())) {
                terpilih = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, judul);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.spinner_varian.setVisibility(View.VISIBLE);
        holder.spinner_varian.setAdapter(adapter);
        holder.spinner_varian.setSelection(terpilih);
        isiChip(holder.chip_grup_opsi, varian.get(terpilih).getList_pilhan(), dipilih, !varian.get(terpilih).getMulti_varian());
        holder.spinner_varian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The group's tag holds the index of the variant whose chips are on screen. The
                // callback fired for the initial selection finds the same index and returns, which
                // keeps the pre-checked chips.
                if (holder.chip_grup_opsi.getTag() != null && (int) holder.chip_grup_opsi.getTag() == position) {
                    return;
                }
                // Picking a different variant rebuilds the chips, records its index and recomputes
                // the total, since price and stock follow the spinner.
                holder.chip_grup_opsi.removeAllViews();
                isiChip(holder.chip_grup_opsi, varian.get(position).getList_pilhan(), dipilih, !varian.get(position).getMulti_varian());
                holder.chip_grup_opsi.setTag(position);
                hitungTotal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The tag is set right after the listener, so the first selection callback already sees
        // it.
        holder.chip_grup_opsi.setTag(terpilih);
    }

    private void isiChip(ChipGroup group, List<String> isi, List<String> dipilih, boolean single) {
        // The selection mode is set before the null check, so even a group with no options gets
        // the requested mode.
        group.setSingleSelection(single);
        if (isi == null) {
            return;
        }
        for (String teks : isi) {
            Chip chip = (Chip) LayoutInflater.from(activity).inflate(R.layout.chip_layout, group, false);
            chip.setText(teks);
            group.addView(chip);
            // A chip is checked when its text is among the saved choices, which are one flat list,
            // so equal texts in different groups are all checked.
            chip.setChecked(dipilih.contains(teks));
        }
    }

    /**
     * Collects every value under "opsi", "opsi_warna" and "opsi_ukuran" into one list:
     * {"opsi_warna":["Merah"],"opsi_ukuran":["L"]} gives [Merah, L]. Missing keys are skipped, and
     * null or malformed JSON returns whatever was collected before the failure.
     */
    private static List<String> pilihan(String data_opsi) {
        ArrayList<String> hasil = new ArrayList<>();
        try {
            JSONObject opsi = new JSONObject(data_opsi);
            for (String key : new String[]{"opsi", "opsi_warna", "opsi_ukuran"}) {
                JSONArray array = opsi.optJSONArray(key);
                for (int i = 0; array != null && i < array.length(); i++) {
                    hasil.add(array.optString(i));
                }
            }
        } catch (Exception ignored) {
        }
        return hasil;
    }

    /**
     * A type 2 line with a holder takes the stock of the variant selected in its spinner; every
     * other line uses its own stock.
     */
    private static int stok(list_keranjang line) {
        if (line.getTipe_keranjang() == 2 && line.getViewHolder() != null) {
            return line.getListVarian().get(line.getViewHolder().spinner_varian.getSelectedItemPosition()).getStok();
        }
        return line.getStok_barang();
    }

    /**
     * Chooses the unit price the same way stok chooses the stock.
     */
    private static int harga(list_keranjang line) {
        if (line.getTipe_keranjang() == 2 && line.getViewHolder() != null) {
            return line.getListVarian().get(line.getViewHolder().spinner_varian.getSelectedItemPosition()).getHarga_produk();
        }
        return line.getHarga_barang();
    }

    /**
     * Sums every line in the list, not only the visible ones. A bound line reads its quantity from
     * the TextView and gets its unit price written, while an unbound line uses its stored
     * quantity. Each line's amount comes from GueUtils.hitungHargaOngkir with its wholesale tiers,
     * quantity, price and its label or null. Any line over its stock hides the continue button:
     * quantities 2 and 4 against stocks 5 and 3 hide it.
     */
    private void hitungTotal() {
        int total = 0;
        boolean semuaAda = true;
        for (list_keranjang line : list) {
            ViewHolder holder = line.getViewHolder();
            int jumlah = holder != null ? Integer.parseInt(holder.jumlah.getText().toString()) : line.getJumlah_barang();
            if (holder != null) {
                holder.harga.setText(GueUtils.getAngkaHarga(String.valueOf(harga(line))));
            }
            total += GueUtils.hitungHargaOngkir(line.getHarga_grosir(), jumlah, harga(line), 0, holder != null ? holder.harga : null);
            if (jumlah > stok(line)) {
                semuaAda = false;
            }
        }
        activity.setPerhitunganKeranjang(GueUtils.getAngkaHarga(String.valueOf(total)));
        activity.setLanjutButton(semuaAda ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
