/*
 * Holds one info page as strings fixed at construction. Getters expose the id, name, icon, content
 * and type, while isi_lainnya, status and posisi are only stored.
 */
package co.obrovo.DATA_OBJEK;

/**
 * One info page of the shop.
 */
public class list_halaman {

    private String id_page;
    private String nama_page;
    private String icon_page;
    private String isi_page;
    private String isi_lainnya;
    private String status;
    private String tipe;
    private String posisi;

    public list_halaman(String id_page, String nama_page, String icon_page, String isi_page, String isi_lainnya, String status, String tipe, String posisi) {
        this.id_page = id_page;
        this.nama_page = nama_page;
        this.icon_page = icon_page;
        this.isi_page = isi_page;
        this.isi_lainnya = isi_lainnya;
        this.status = status;
        this.tipe = tipe;
        this.posisi = posisi;
    }

    public String getId_page() {
        return id_page;
    }

    public String getNama_page() {
        return nama_page;
    }

    public String getIcon_page() {
        return icon_page;
    }

    public String getIsi_page() {
        return isi_page;
    }

    /**
     * The type is returned as text exactly as given. The code here gives its values no meaning.
     */
    public String getTipe() {
        return tipe;
    }

}
