/*
 * Shows a purchase dialog for one product and hands the buyer's choice back through a callback.
 * The caller builds it with stock, minimum quantity, pre-order days and digital-note settings,
 * then calls showDialog, which inflates the layout and binds every view. After that, one
 * setVarianTipe overload fills either colour and size chips or a spinner of priced variants with
 * option chips. That order matters because both overloads touch views bound in showDialog. The
 * quantity buttons keep the count between the minimum and the current stock. The buy button checks
 * the note, closes the dialog and passes the id, quantity, a composed note text and, for variants,
 * the variant id to the OnBuyConfirm registered through onBuyConfirmed.
 */
package co.obrovo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.obrovo.DATA_OBJEK.RepeatListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the dialog's views together with the state that the listeners read when they fire, such as
 * stok, min_beli, tipePesanan and listVarian.
 */
public class ItemSingleBuy {

    private TextView nama_barang, caption_digital;
    private EditText jumlah, catatan_tambahan;
    private Button beli, tambah, kurang;
    private Dialog dialogBuy;
    private Activity activity;
    private String id_barang = null, judul_detail = null;
    /**
     * Starts as the product stock; in variant mode each spinner selection overwrites it, so the
     * plus button checks against the selected variant's stock.
     */
    private int stok = 0;
    private List<String> chip_warna, chip_ukuran;
    private ChipGroup chip_grup_warna, chip_grup_ukuran, chip_grup_opsi;
    private InfoDigital infoDigital;
    private LinearLayout linier_semua, linier_single_varian, linier_multi_varian, linier_opsi, linier_warna, linier_ukuran;
    /**
     * Number of pre-order days; when non-null it is written into the buy button's label.
     */
    private String preorder = null;
    /**
     * Only enforced when greater than 1: it pre-fills the quantity and blocks decrementing below
     * it.
     */
    private Integer min_beli = null;
    private Spinner spinner_varian;
    /**
     * Kept in the same order as the spinner labels, so a spinner position indexes directly into
     * this list.
     */
    private ArrayList<ListVarian> listVarian;

    /**
     * Stays null until a setVarianTipe overload runs; with null, the buy click only closes the
     * dialog and sends nothing.
     */
    private TipePesanan tipePesanan;

    private OnBuyConfirm onBuyConfirm;

    /**
     * Only stores the values; no views exist until showDialog inflates the layout.
     */
    public ItemSingleBuy(Activity activity, String id_barang, String judul_detail, int stok, InfoDigital infoDigital, String preorder, Integer min_beli) {
        this.activity = activity;
        this.id_barang = id_barang;
        this.judul_detail = judul_detail;
        this.stok = stok;
        this.infoDigital = infoDigital;
        this.preorder = preorder;
        this.min_beli = min_beli;
    }

    /**
     * Replaces the min_beli given to the constructor, switches to variant mode and fills the
     * spinner, so showDialog must already have run.
     */
    public void setVarianTipe(ArrayList<ListVarian> listVarian, Integer min_beli) {
        this.listVarian = listVarian;
        this.tipePesanan = TipePesanan.MULTI_VARIAN;
        this.min_beli = min_beli;
        setMultiVarianModel();
    }

    private void setMultiVarianModel() {
        linier_multi_varian.setVisibility(View.VISIBLE);

        // The listener is attached before the adapter, so the spinner's initial selection of
        // position 0 also runs it and sets up options and stock.
        spinner_varian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the previous variant's chips so options from different variants don't
                // pile up.
                chip_grup_opsi.removeAllViews();
                if (!listVarian.get(position).getList_pilhan().isEmpty()) {
                    linier_opsi.setVisibility(View.VISIBLE);
                    for (int j = 0; j < listVarian.get(position).getList_pilhan().size(); j++) {
                        String opsi = listVarian.get(position).getList_pilhan().get(j);

                        // linier_semua is passed only to supply layout parameters (attach is
                        // false); the chip is then added to chip_grup_opsi.
                        Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, linier_semua, false);
                        chip.setText(opsi);
                        chip_grup_opsi.addView(chip);
                    }
                    // Variants flagged as multi allow several option chips to be checked at once;
                    // otherwise only one.
                    if (listVarian.get(position).getMulti_varian()) {
                        chip_grup_opsi.setSingleSelection(false);
                    } else {
                        chip_grup_opsi.setSingleSelection(true);
                    }
                } else {
                    linier_opsi.setVisibility(View.GONE);
                }


                stok = listVarian.get(position).getStok();

                if (stok <= 0) {
                    Toasty.warning(activity, "Stok produk ini sedang kosong", Toast.LENGTH_SHORT).show();
                    beli.setVisibility(View.GONE);
                } else {
                    // The "0" prefix lets a cleared field parse as 0 ("" becomes "0"), while "5"
                    // becomes "05", which is 5. If the field holds 8 and the variant's stock is 5,
                    // it is clamped to 5.
                    int jumlah_pesanan = Integer.parseInt("0" + jumlah.getText().toString());
                    if (jumlah_pesanan > stok) {
                        jumlah.setText(String.valueOf(stok));
                    }
                    beli.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each label is the variant title plus its formatted price, for example "Besar (…)". The
        // labels keep listVarian's order.
        ArrayList<String> list = new ArrayList<>();
        for (ListVarian listVarian : listVarian) {
            list.add(listVarian.getJudul() + " (" + GueUtils.getAngkaHarga(listVarian.getHarga_produk().toString()) + ")");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, list);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_varian.setAdapter(adapter);
    }

    /**
     * Simple mode: colour and size lists become single-choice chip groups; either list may be null
     * or empty to hide its row.
     */
    public void setVarianTipe(List<String> chip_warna, List<String> chip_ukuran) {
        this.chip_warna = chip_warna;
        this.chip_ukuran = chip_ukuran;
        this.tipePesanan = TipePesanan.SINGLE_VARIAN;
        setSingleVarianMode();
    }

    public void showDialog() {
        dialogBuy = new Dialog(activity);
        // requestFeature must be called before setContentView; Android rejects window features
        // that are requested after content is added.
        dialogBuy.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.add_transaksi_dialog, null);
        dialogBuy.setContentView(view);
        dialogBuy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        nama_barang = view.findViewById(R.id.nama_barang_add);
        caption_digital = view.findViewById(R.id.caption_digital);
        beli = view.findViewById(R.id.beli);
        kurang = view.findViewById(R.id.kurang3);
        catatan_tambahan = view.findViewById(R.id.catatan_tambahan_single);
        jumlah = view.findViewById(R.id.jumlah3);
        tambah = view.findViewById(R.id.tambah3);
        linier_single_varian = view.findViewById(R.id.linier_single_varian);
        linier_multi_varian = view.findViewById(R.id.linier_multi_varian);
        linier_opsi = view.findViewById(R.id.linier_opsi);
        linier_warna = view.findViewById(R.id.linier_warna);
        linier_ukuran = view.findViewById(R.id.linier_ukuran);
        linier_semua = view.findViewById(R.id.linier_semua);
        chip_grup_warna = view.findViewById(R.id.chip_grup_warna);
        chip_grup_ukuran = view.findViewById(R.id.chip_grup_ukuran);
        chip_grup_opsi = view.findViewById(R.id.chip_grup_opsi);
        spinner_varian = view.findViewById(R.id.spinner_varian);

        // A non-empty caption becomes both the label and the note field's hint; otherwise the
        // label falls back to "Catatan :".
        if (infoDigital != null) {
            if (!infoDigital.getCaption().equals("")) {
                caption_digital.setText(infoDigital.getCaption());
                catatan_tambahan.setHint(infoDigital.getCaption());
            } else {
                caption_digital.setText("Catatan :");
            }

            // The input type "angka" switches the note field to a phone keypad so it takes digits.
            if (infoDigital.getTipe_input().equals("angka")) {
                catatan_tambahan.setInputType(InputType.TYPE_CLASS_PHONE);
            }
        } else {
            caption_digital.setText("Catatan :");
        }

        try {
            if (preorder != null) {
                String btn_tambah = "Pre Order (" + preorder + " Hari)";
                beli.setText(btn_tambah);
            }
            // A minimum of, say, 3 pre-fills the quantity with "3"; a minimum of 1 or null leaves
            // the layout's default.
            if (min_beli != null && min_beli > 1) {
                jumlah.setText(String.valueOf(min_beli));
            }
        } catch (Exception e) {

        }

        dialogBuy.show();

        // Listeners are bound only after the views exist and the dialog is showing.
        init();
    }

    private void setSingleVarianMode() {
        linier_single_varian.setVisibility(View.VISIBLE);

        // Single selection makes getCheckedChipId in pesananSingle refer to exactly one chip per
        // group.
        chip_grup_warna.setSingleSelection(true);
        chip_grup_ukuran.setSingleSelection(true);

        if (chip_ukuran != null && !chip_ukuran.isEmpty()) {
            for (int i = 0; i < chip_ukuran.size(); i++) {
                String dipilih = chip_ukuran.get(i);

                Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, chip_grup_ukuran, false);
                chip.setText(dipilih);
                chip_grup_ukuran.addView(chip);
            }
            linier_ukuran.setVisibility(View.VISIBLE);
        } else {
            linier_ukuran.setVisibility(View.GONE);
        }

        if (chip_warna != null && !chip_warna.isEmpty()) {
            for (int i = 0; i < chip_warna.size(); i++) {
                String dipilih = chip_warna.get(i);

                Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, chip_grup_warna, false);
                chip.setText(dipilih);
                chip_grup_warna.addView(chip);
            }
            linier_warna.setVisibility(View.VISIBLE);
            chip_grup_warna.setVisibility(View.VISIBLE);
        } else {
            linier_warna.setVisibility(View.GONE);
        }

        // With no stock the dialog is closed right after the chips are built, so nothing can be
        // ordered.
        if (stok <= 0) {
            Toasty.warning(activity, "Stok produk ini sedang kosong", Toast.LENGTH_SHORT).show();
            dialogBuy.dismiss();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        nama_barang.setText(judul_detail);

        // Decrements the quantity but never below 1, and never below min_beli when it exceeds 1.
        // For example, field 3 with minimum 3 gives 2, which shows the minimum toast and leaves
        // the field unchanged; field 1 gives 0, which does nothing.
        kurang.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cleared field counts as 0.
                int hasil = Integer.parseInt("0" + jumlah.getText().toString()) - 1;
                if (hasil >= 1) {
                    if (min_beli != null && min_beli > 1 && hasil < min_beli) {
                        Toasty.info(activity, "Minimal jumlah pembelian yaitu " + min_beli + " item.", Toast.LENGTH_LONG).show();
                    } else {
                        hasil = Integer.parseInt("0" + jumlah.getText().toString()) - 1;
                        jumlah.setText(String.valueOf(hasil));
                    }
                }
            }
        }));


        // Increments only while the result stays within stok. With stok 5 and field 5, the result
        // 6 triggers the warning and the field stays 5.
        tambah.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasil = Integer.parseInt("0" + jumlah.getText().toString()) + 1;
                if (hasil > stok) {
                    Toasty.warning(activity, "Jumlah pesanan anda melebih stok produk", Toast.LENGTH_SHORT).show();
                } else {
                    jumlah.setText(String.valueOf(hasil));
                }
            }
        }));

        beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When the digital info marks the note as mandatory, an empty note keeps the
                    // dialog open with an error on the field.
                    if (infoDigital != null && infoDigital.getWajib_isi() && TextUtils.isEmpty(catatan_tambahan.getText().toString())) {
                        catatan_tambahan.setError("Catatan wajib di isi");
                        catatan_tambahan.requestFocus();
                    } else {
                        dialogBuy.dismiss();
                        if (tipePesanan == TipePesanan.SINGLE_VARIAN) {
                            onBuyConfirm.OnBuyConfirmed(id_barang, jumlah.getText().toString(), pesananSingle(), null);
                        } else if (tipePesanan == TipePesanan.MULTI_VARIAN) {
                            // Variant mode also sends the id of the variant at the spinner's
                            // selected position; simple mode sends null in that place.
                            onBuyConfirm.OnBuyConfirmed(id_barang, jumlah.getText().toString(), pesananVarian(), listVarian.get(spinner_varian.getSelectedItemPosition()).getId_varian());
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Builds the variant order text: the note line (or just a newline), then "Varian : title",
     * then the checked options. For the note "cepat", variant "Besar" and options A and C checked
     * out of A, B, C, the result is "cepat\nVarian : Besar\nOpsi : A, C.".
     */
    private String pesananVarian() {
        StringBuilder hasil = new StringBuilder();
        if (!TextUtils.isEmpty(catatan_tambahan.getText().toString())) {
            hasil.append(catatan_tambahan.getText().toString());
            hasil.append("\n");
        } else {
            hasil.append("\n");
        }

        if (listVarian.get(spinner_varian.getSelectedItemPosition()) != null) {
            hasil.append("Varian : ");
            hasil.append(listVarian.get(spinner_varian.getSelectedItemPosition()).getJudul());
            hasil.append("\n");
        }

        if (!listVarian.get(spinner_varian.getSelectedItemPosition()).getList_pilhan().isEmpty()) {
            Boolean ada_opsi = false;
            // Each checked chip gets ", " after it, or "." if it is the last chip in the group.
            // With A and B checked out of three, that leaves "A, B, ", which the check below turns
            // into "A, B.".
            if (chip_grup_opsi.getChildCount() > 0) {
                for (int i = 0; i < chip_grup_opsi.getChildCount(); i++) {
                    Chip chip = ((Chip) chip_grup_opsi.getChildAt(i));
                    if (chip.isChecked()) {
                        if (!ada_opsi) {
                            hasil.append("Opsi : ");
                        }
                        hasil.append(chip.getText().toString());
                        if (i == chip_grup_opsi.getChildCount() - 1) {
                            hasil.append(".");
                        } else {
                            hasil.append(", ");
                        }
                        ada_opsi = true;
                    }
                }
                if (hasil.toString().endsWith(", ")) {
                    hasil.replace(hasil.length() - 2, hasil.length(), ".");
                }
            }
        }

        return hasil.toString();
    }

    /**
     * Registers the callback that receives the buy confirmation; it is read only when the buy
     * button is clicked.
     */
    public void onBuyConfirmed(OnBuyConfirm onBuyConfirm) {
        this.onBuyConfirm = onBuyConfirm;
    }

    /**
     * With no chip checked, getCheckedChipId returns View.NO_ID and findViewById gives null. That
     * null decides which of the four formats is returned: colour and size, colour only, size only,
     * or just the note.
     */
    private String pesananSingle() {
        Chip chipWarna = chip_grup_warna.findViewById(chip_grup_warna.getCheckedChipId());
        Chip chipUkuran = chip_grup_ukuran.findViewById(chip_grup_ukuran.getCheckedChipId());

        String warna = null;
        String ukuran = null;

        if (chipWarna != null && chipUkuran != null) {
            warna = chipWarna.getText().toString();
            ukuran = chipUkuran.getText().toString();
            return "Warna dipilih: " + warna + ".\nUkuran dipilih: " + ukuran + ".\nCatatan Tambahan: " + catatan_tambahan.getText().toString();
        } else if (chipWarna != null) {
            warna = chipWarna.getText().toString();
            return "Warna dipilih: " + warna + ".\nCatatan Tambahan: " + catatan_tambahan.getText().toString();
        } else if (chipUkuran != null) {
            ukuran = chipUkuran.getText().toString();
            return "Ukuran dipilih: " + ukuran + ".\nCatatan Tambahan: " + catatan_tambahan.getText().toString();
        }
        return catatan_tambahan.getText().toString();
    }

    /**
     * Chooses which text builder and variant id the buy button sends to the callback.
     */
    enum TipePesanan {
        SINGLE_VARIAN,
        MULTI_VARIAN
    }
}
