/*
 * Holds the fields of one product entry as strings, set through the constructor and read back
 * through getters; only the id, name, price and image URL can be changed afterwards.
 */
package co.obrovo.FRAGMENT_UTAMA;

public class ListKategoriProduk {
    private String id_barang;
    private String nama_barang;
    private String harga_barang;
    private String kondisi_barang;
    private String url_gambar_barang;
    private String harga_asli;
    private String grosir;
    private String delivery_txt;
    private String provinsi;

    /**
     * The argument order differs from the field order: provinsi comes before grosir, so callers
     * must pass them in that order or the two values swap silently.
     */
    public ListKategoriProduk(String id_barang, String nama_barang, String harga_barang, String kondisi_barang, String url_gambar_barang, String harga_asli, String provinsi, String grosir) {
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
        this.kondisi_barang = kondisi_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.harga_asli = harga_asli;
        this.provinsi = provinsi;
        this.grosir = grosir;
    }

    public String getId_barang() {
        return id_barang;
    }

    public void setId_barang(String id_barang) {
        this.id_barang = id_barang;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    public String getHarga_barang() {
        return harga_barang;
    }

    public void setHarga_barang(String harga_barang) {
        this.harga_barang = harga_barang;
    }

    public String getKondisi_barang() {
        return kondisi_barang;
    }

    /**
     * grosir has no setter, like kondisi_barang, harga_asli and provinsi, so these keep their
     * constructor values for the object's lifetime.
     */
    public String getGrosir() {
        return grosir;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }

    public String getHarga_asli() {
        return harga_asli;
    }

    public String getDelivery_txt() {
        return delivery_txt;
    }

    public String getProvinsi() {
        return provinsi;
    }
}
