package co.obrovo.DATA_OBJEK;

/**
 * One address card; the list ends with a blank row (id 0) that is no address. default_ekspedisi 1 marks the main address.
 */
public class list_alamat {

    private int id_alamat;
    private String alamat;
    private String detil;
    private String nama_penerima;
    private int default_ekspedisi;

    public list_alamat(int id_alamat, String alamat, String detil, String nama_penerima, int default_ekspedisi) {
        this.id_alamat = id_alamat;
        this.alamat = alamat;
        this.detil = detil;
        this.nama_penerima = nama_penerima;
        this.default_ekspedisi = default_ekspedisi;
    }

    public int getId_alamat() {
        return id_alamat;
    }

    public String getAlamat() {
        return alamat;
    }

    public String getDetil() {
        return detil;
    }

    public String getNama_penerima() {
        return nama_penerima;
    }

    public int getDefault_ekspedisi() {
        return default_ekspedisi;
    }
}
