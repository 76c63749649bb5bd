/*
 * Holds one chat row as plain strings. Only the read status can change after construction, so a
 * row can be marked read in place without building a new one.
 */
package co.obrovo.DATA_OBJEK;

/**
 * One chat message, or a day header when the first three fields are null.
 */
public class list_chat {

    /**
     * The only final field; the others are set once by the constructor.
     */
    private final String no_identifikasi_pesan;
    private String pesan_teks;
    private String dari;
    private String tanggal_pesan;
    private String status_baca;

    public list_chat(String no_identifikasi_pesan, String pesan_teks, String dari, String tanggal_pesan, String status_baca) {
        this.no_identifikasi_pesan = no_identifikasi_pesan;
        this.pesan_teks = pesan_teks;
        this.dari = dari;
        this.tanggal_pesan = tanggal_pesan;
        this.status_baca = status_baca;
    }

    public String getNo_identifikasi_pesan() {
        return no_identifikasi_pesan;
    }

    public String getPesan_teks() {
        return pesan_teks;
    }

    public String getDari() {
        return dari;
    }

    public String getTanggal_pesan() {
        return tanggal_pesan;
    }

    public String getStatus_baca() {
        return status_baca;
    }

    /**
     * The only mutator. The text, sender and date stay as first built.
     */
    public void setStatus_baca(String status_baca) {
        this.status_baca = status_baca;
    }
}
