package id.costum;

/**
 * A product's buyer-note settings: caption, input type ("angka" for digits) and whether the note is mandatory.
 */
public class InfoDigital {

    private final String caption;
    private final String tipe_input;
    private final boolean wajib_isi;

    public InfoDigital(String caption, String tipe_input, boolean wajib_isi) {
        this.caption = caption;
        this.tipe_input = tipe_input;
        this.wajib_isi = wajib_isi;
    }

    public String getCaption() {
        return caption;
    }

    public String getTipe_input() {
        return tipe_input;
    }

    public boolean getWajib_isi() {
        return wajib_isi;
    }
}
