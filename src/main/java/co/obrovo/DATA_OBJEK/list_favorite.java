/*
 * Holds one favourite product: its price as text, stock, digital info, pre-order flag and minimum
 * purchase. Variant data is added after construction through one of two setTipeKeranjang
 * overloads, either a variant list or colour and size lists. Unlike list_keranjang, these setters
 * record no type. A reader tells which form applies by which getters return non-null.
 */
package co.obrovo.DATA_OBJEK;

import co.obrovo.ListVarian;

import id.costum.InfoDigital;

import java.util.ArrayList;

/**
 * One favourite product, with what the buy dialog needs.
 */
public class list_favorite {

    private String id_favorit;
    private String id_barang;
    private String nama_barang;
    private String harga_barang;
    private String kondisi_barang;
    private String url_gambar_barang;
    private String berat;
    private int stok_barang;
    private InfoDigital digital;
    private String preorder;
    /**
     * An Integer, so it can be null; unboxing it without a check throws NullPointerException.
     */
    private Integer min_beli;

    public list_favorite(String id_favorit, String id_barang, String nama_barang, String harga_barang, String kondisi_barang, String url_gambar_barang, String berat, int stok_barang, InfoDigital digital, String preorder, Integer min_beli) {
        this.id_favorit = id_favorit;
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
        this.kondisi_barang = kondisi_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.berat = berat;
        this.stok_barang = stok_barang;
        this.digital = digital;
        this.preorder = preorder;
        this.min_beli = min_beli;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getHarga_barang() {
        return harga_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public int getStok_barang() {
        return stok_barang;
    }

    public InfoDigital getDigital() {
        return digital;
    }

    public String getPreorder() {
        return preorder;
    }

    public Integer getMin_beli() {
        return min_beli;
    }

    private ArrayList<ListVarian> listVarian;
    private ArrayList<String> warna;
    private ArrayList<String> ukuran;

    /**
     * Leaves warna and ukuran as they were, so calling both overloads keeps both sets of data.
     */
    public void setTipeKeranjang(ArrayList<ListVarian> listVarian) {
        this.listVarian = listVarian;
    }

    public void setTipeKeranjang(ArrayList<String> warna, ArrayList<String> ukuran) {
        this.warna = warna;
        this.ukuran = ukuran;
    }

    public ArrayList<ListVarian> getListVarian() {
        return listVarian;
    }

    public ArrayList<String> getWarna() {
        return warna;
    }

    public ArrayList<String> getUkuran() {
        return ukuran;
    }
}
