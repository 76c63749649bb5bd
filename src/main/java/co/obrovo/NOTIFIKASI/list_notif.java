/*
 * Holds one notification as read from the server reply: its id, title, body, target type, target,
 * date and two flags. SudahDibaca builds these objects with optString, so a missing key arrives as
 * an empty string, not null.
 */
package co.obrovo.NOTIFIKASI;

class list_notif {

    private String id_notif;
    private String judul_notif;
    private String isi_notif;
    private String tipe_tujuan;
    private String tujuan;
    private String tanggal;
    /**
     * Read flag; SudahDibaca always passes true, because it asks only for read notifications.
     */
    private Boolean baca;
    /**
     * Deletion flag, false on every row that SudahDibaca builds. It is a boxed Boolean, so it
     * holds null if a caller passes null.
     */
    private Boolean hapus;

    /**
     * Stores each value as given, with no checks.
     */
    public list_notif(String id_notif, String judul_notif, String isi_notif, String tipe_tujuan, String tujuan, String tanggal, Boolean baca, Boolean hapus) {
        this.id_notif = id_notif;
        this.judul_notif = judul_notif;
        this.isi_notif = isi_notif;
        this.tipe_tujuan = tipe_tujuan;
        this.tujuan = tujuan;
        this.tanggal = tanggal;
        this.baca = baca;
        this.hapus = hapus;
    }

    public String getId_notif() {
        return id_notif;
    }

    public void setId_notif(String id_notif) {
        this.id_notif = id_notif;
    }

    public String getJudul_notif() {
        return judul_notif;
    }

    public void setJudul_notif(String judul_notif) {
        this.judul_notif = judul_notif;
    }

    public String getIsi_notif() {
        return isi_notif;
    }

    public void setIsi_notif(String isi_notif) {
        this.isi_notif = isi_notif;
    }

    public String getTipe_tujuan() {
        return tipe_tujuan;
    }

    public void setTipe_tujuan(String tipe_tujuan) {
        this.tipe_tujuan = tipe_tujuan;
    }

    public String getTujuan() {
        return tujuan;
    }

    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public Boolean getHapus() {
        return hapus;
    }

    public void setHapus(Boolean hapus) {
        this.hapus = hapus;
    }

    public Boolean getBaca() {
        return baca;
    }

    public void setBaca(Boolean baca) {
        this.baca = baca;
    }
}
