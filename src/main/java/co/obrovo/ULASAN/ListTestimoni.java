/*
 * Plain holder for one testimonial row: a view type code plus the reviewer's id, name and photo,
 * the date, text, satisfaction level and image URL, all kept as strings.
 */
package co.obrovo.ULASAN;

public class ListTestimoni {
    int tipe_view;
    String id_user,tanggal_testimoni,isi_testimoni,tingkat_kepuasan,url_gambar_testimoni,nama_user,foto_user;

    /**
     * Sets only the view type and leaves every text field null, so the getters below return null
     * for such a row.
     */
    public ListTestimoni(int tipe) {
        tipe_view = tipe;
    }

    public int getTipe_view() {
        return tipe_view;
    }

    /**
     * Full constructor; the values are stored as given with no checks.
     */
    public ListTestimoni(int tipe_view, String id_user, String tanggal_testimoni, String isi_testimoni, String tingkat_kepuasan, String url_gambar_testimoni, String nama_user, String foto_user) {
        this.tipe_view = tipe_view;
        this.id_user = id_user;
        this.tanggal_testimoni = tanggal_testimoni;
        this.isi_testimoni = isi_testimoni;
        this.tingkat_kepuasan = tingkat_kepuasan;
        this.url_gambar_testimoni = url_gambar_testimoni;
        this.nama_user = nama_user;
        this.foto_user = foto_user;
    }

    public String getId_user() {
        return id_user;
    }

    public String getTanggal_testimoni() {
        return tanggal_testimoni;
    }

    public String getIsi_testimoni() {
        return isi_testimoni;
    }

    public String getTingkat_kepuasan() {
        return tingkat_kepuasan;
    }

    public String getUrl_gambar_testimoni() {
        return url_gambar_testimoni;
    }

    public String getNama_user() {
        return nama_user;
    }

    public String getFoto_user() {
        return foto_user;
    }


}
