/*
 * Holds a named shipping option whose reported price is the stored price multiplied by a weight
 * set separately.
 */
package co.obrovo.KONFIRMASI;

public class KostumEkspedisi {
    private String nama_kostum_ekspedisi;
    private Integer harga_kostum_ekspedisi;
    private Integer berat = 0;

    public void setNama_kostum_ekspedisi(String nama_kostum_ekspedisi) {
        this.nama_kostum_ekspedisi = nama_kostum_ekspedisi;
    }

    public void setHarga_kostum_ekspedisi(Integer harga_kostum_ekspedisi) {
        this.harga_kostum_ekspedisi = harga_kostum_ekspedisi;
    }

    public KostumEkspedisi(){ }

    public KostumEkspedisi(String nama_kostum_ekspedisi, Integer harga_kostum_ekspedisi){
        this.nama_kostum_ekspedisi = nama_kostum_ekspedisi;
        this.harga_kostum_ekspedisi = harga_kostum_ekspedisi;
    }

    public String getNama_kostum_ekspedisi(){
        return nama_kostum_ekspedisi;
    }

    public Integer getHarga_kostum_ekspedisi(){
        // berat starts at 0, so the price reads 0 until setBerat is called; for example harga 9000
        // and berat 2 give 18000. A null price or weight throws on unboxing.
        return harga_kostum_ekspedisi*berat;
    }

    public String getHarga_kostum_ekspedisiString(){
        return String.valueOf(getHarga_kostum_ekspedisi());
    }

    public void setBerat(Integer berat) {
        this.berat = berat;
    }
}
