/*
 * Pairs an account's display name with an image URL for one row of the account spinner.
 */
package co.obrovo.KONFIRMASI;

public class ListRekening {
    String nama_rekening;
    String url_gambar_rek;

    public ListRekening(String nama_rekening, String url_gambar_rek) {
        this.nama_rekening = nama_rekening;
        this.url_gambar_rek = url_gambar_rek;
    }

    public String getNama_rekening() {
        return nama_rekening;
    }

    public String getUrl_gambar_rek() {
        return url_gambar_rek;
    }
}
