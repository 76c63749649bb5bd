/*
 * Holds one cart line as final values from the constructor, plus mutable variant data and a view
 * holder. The three setTipeKeranjang overloads set tipe_keranjang to 2 with a variant list, to 1
 * with colour and size lists, or back to 0. None of them clears data stored by another overload.
 * Readers should therefore switch on getTipe_keranjang rather than test which lists are non-null.
 */
package co.obrovo.DATA_OBJEK;

import co.obrovo.ListVarian;
import co.obrovo.RECYCLE_OLAH.Recycler_Keranjang;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.List;

/**
 * One cart line. Type 1 has colour and size chips, type 2 variants, type 0 neither. The row that shows it is kept
 * with it, since the cart reads its inputs back when it saves.
 */
public class list_keranjang {

    private final String id_cart;
    private final String id_barang;
    private final int jumlah_barang;
    private final String tanggal;
    private final String nama_barang;
    private final int stok_barang;
    private final int harga_barang;
    private final String url_gambar_barang;
    private final String catatan_cart;
    private final String harga_grosir;
    private final InfoDigital informasi;
    private final String id_varian;
    private final String data_opsi;
    private final String preorder;
    /**
     * An Integer, so a missing minimum can be null.
     */
    private final Integer min_pembelian;
    /**
     * Starts at 0, so a line whose setters are never called counts as having no options.
     */
    private int tipe_keranjang = 0;
    private ArrayList<ListVarian> listVarian;
    private ArrayList<String> warna;
    private ArrayList<String> ukuran;
    /**
     * Null until setViewHolder is called.
     */
    private Recycler_Keranjang.ViewHolder viewHolder;

    public list_keranjang(String id_cart, String id_barang, int jumlah_barang, String tanggal, String nama_barang, int stok_barang,
                          int harga_barang, String url_gambar_barang, String catatan_cart, String harga_grosir, InfoDigital informasi,
                          String id_varian, String data_opsi, String preorder, Integer min_pembelian) {
        this.id_cart = id_cart;
        this.id_barang = id_barang;
        this.jumlah_barang = jumlah_barang;
        this.tanggal = tanggal;
        this.nama_barang = nama_barang;
        this.stok_barang = stok_barang;
        this.harga_barang = harga_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.catatan_cart = catatan_cart;
        this.harga_grosir = harga_grosir;
        this.informasi = informasi;
        this.id_varian = id_varian;
        this.data_opsi = data_opsi;
        this.preorder = preorder;
        this.min_pembelian = min_pembelian;
    }

    public void setTipeKeranjang(ArrayList<ListVarian> listVarian) {
        this.listVarian = listVarian;
        this.tipe_keranjang = 2;
    }

    /**
     * Resets only the type. Lists stored earlier remain but should be ignored while the type is 0.
     */
    public void setTipeKeranjang() {
        this.tipe_keranjang = 0;
    }

    public void setTipeKeranjang(ArrayList<String> warna, ArrayList<String> ukuran) {
        this.warna = warna;
        this.ukuran = ukuran;
        this.tipe_keranjang = 1;
    }

    public int getTipe_keranjang() {
        return tipe_keranjang;
    }

    public String getId_cart() {
        return id_cart;
    }

    public String getId_barang() {
        return id_barang;
    }

    public int getJumlah_barang() {
        return jumlah_barang;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public int getStok_barang() {
        return stok_barang;
    }

    public int getHarga_barang() {
        return harga_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public String getCatatan_cart() {
        return catatan_cart;
    }

    public String getHarga_grosir() {
        return harga_grosir;
    }

    public InfoDigital getInformasi() {
        return informasi;
    }

    /**
     * False when there is no digital info; otherwise InfoDigital.getWajib_isi decides whether a
     * note is required.
     */
    public boolean getCatatan_wajib() {
        return informasi != null && informasi.getWajib_isi();
    }

    public String getId_varian() {
        return id_varian;
    }

    public String getData_opsi() {
        return data_opsi;
    }

    public Integer getMin_pembelian() {
        return min_pembelian;
    }

    /**
     * Exposed as a List though stored as an ArrayList. It is null unless the variant-list overload
     * has run.
     */
    public List<ListVarian> getListVarian() {
        return listVarian;
    }

    public ArrayList<String> getWarna() {
        return warna;
    }

    public ArrayList<String> getUkuran() {
        return ukuran;
    }

    public Recycler_Keranjang.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(Recycler_Keranjang.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
