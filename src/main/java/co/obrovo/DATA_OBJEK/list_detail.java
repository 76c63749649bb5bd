/*
 * Holds one order line. Its values are fixed by the constructor: harga_barang and ongkos_kirim are
 * ints, while jumlah_barang is text. A cashback result and status are added later through
 * setCashback.
 */
package co.obrovo.DATA_OBJEK;

/**
 * One shipped line of an order.
 */
public class list_detail {

    private String nomor_keranjang;
    private String nomor_pembayaran;
    /**
     * Postage is held as a whole number, while the quantity stays text.
     */
    private int ongkos_kirim;
    private String ekspedisi;
    private String nama_barang;
    private String jumlah_barang;
    /**
     * The price is an int, but jumlah_barang is a string, so a caller computing a line total must
     * parse the quantity first.
     */
    private int harga_barang;
    private String url_gambar_barang;
    private String id_barang;
    private String catatan;
    private String nama_pengirim;
    private String provinsi;
    private String kota;
    private String kode_pos;
    private String no_hp;
    private String nomor_resi;
    private String status_pengiriman;
    private int dihapus;
    private String delivery_data;

    public list_detail(String nomor_keranjang, String nomor_pembayaran, int ongkos_kirim, String ekspedisi, String nama_barang, String jumlah_barang, int harga_barang, String url_gambar_barang, String id_barang, String catatan, String nama_pengirim, String provinsi, String kota, String kode_pos, String no_hp, String nomor_resi, String status_pengiriman, int dihapus, String delivery_data) {
        this.nomor_keranjang = nomor_keranjang;
        this.nomor_pembayaran = nomor_pembayaran;
        this.ongkos_kirim = ongkos_kirim;
        this.ekspedisi = ekspedisi;
        this.nama_barang = nama_barang;
        this.jumlah_barang = jumlah_barang;
        this.harga_barang = harga_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.id_barang = id_barang;
        this.catatan = catatan;
        this.nama_pengirim = nama_pengirim;
        this.provinsi = provinsi;
        this.kota = kota;
        this.kode_pos = kode_pos;
        this.no_hp = no_hp;
        this.nomor_resi = nomor_resi;
        this.status_pengiriman = status_pengiriman;
        this.dihapus = dihapus;
        this.delivery_data = delivery_data;
    }

    public String getNomor_keranjang() {
        return nomor_keranjang;
    }

    public String getEkspedisi() {
        return ekspedisi;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getJumlah_barang() {
        return jumlah_barang;
    }

    public int getHarga_barang() {
        return harga_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public String getCatatan() {
        return catatan;
    }

    public String getNomor_resi() {
        return nomor_resi;
    }

    /**
     * Both stay null until setCashback runs, so readers must handle null on lines that never
     * received cashback.
     */
    private String hasil_cashback;
    private String status_cashback;

    /**
     * Sets result and status together, so the pair always comes from the same call.
     */
    public void setCashback(String hasil_cashback, String status) {
        this.hasil_cashback = hasil_cashback;
        this.status_cashback = status;
    }

    public String getHasil_cashback() {
        return hasil_cashback;
    }

    public String getStatus_cashback() {
        return status_cashback;
    }
}
