/*
 * Holds one variant's id, title, price, stock and option list, plus the multi and utama flags, all
 * set once in the constructor. Comparison goes by price, so sorting a list of variants puts the
 * cheapest first.
 */
package co.obrovo;

import java.util.ArrayList;
import java.util.List;

/**
 * One variant of a product; variants are ordered by price.
 */
public class ListVarian implements Comparable<ListVarian> {

    private final String id_varian;
    private final String judul_varian;
    private final Integer harga_varian;
    private final int stok_varian;
    private final ArrayList<String> opsi;
    private final Boolean multi;
    private final Boolean utama;

    public ListVarian(String id_varian, String judul_varian, int harga_varian, int stok_varian, ArrayList<String> opsi, Boolean multi, Boolean utama) {
        this.id_varian = id_varian;
        this.judul_varian = judul_varian;
        this.harga_varian = harga_varian;
        this.stok_varian = stok_varian;
        this.opsi = opsi;
        this.multi = multi;
        this.utama = utama;
    }

    public String getId_varian() {
        return id_varian;
    }

    public String getJudul() {
        return judul_varian;
    }

    public Integer getHarga_produk() {
        return harga_varian;
    }

    public int getStok() {
        return stok_varian;
    }

    public List<String> getList_pilhan() {
        return opsi;
    }

    public boolean getMulti_varian() {
        // Unboxes the stored Boolean, so a variant built with a null multi flag throws
        // NullPointerException here.
        return multi;
    }

    @Override
    public int compareTo(ListVarian other) {
        // Ascending by price: 15000 sorts before 20000, and equal prices compare as 0.
        return harga_varian.compareTo(other.harga_varian);
    }
}
