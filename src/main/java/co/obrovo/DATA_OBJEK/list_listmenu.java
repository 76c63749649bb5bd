package co.obrovo.DATA_OBJEK;

import co.obrovo.R;

/**
 * One row of the account menu: tipe_tampilan 0 is an account item, 1 an "other" item, 2 a section title. tujuan is a
 * destination code of Recycler_Akun; path_id picks the built-in icon when path_url is empty.
 */
public class list_listmenu {

    private static final int[] IKON = {R.drawable.ic_akun, R.drawable.keranjang, R.drawable.user_default, R.drawable.ic_home,
            R.drawable.ic_jelajah, R.drawable.ic_notif, R.drawable.ic_favorite_48px, R.drawable.rek, R.drawable.sand,
            R.drawable.ic_info_48px, R.drawable.ic_transaksi, R.drawable.basket, R.drawable.time, R.drawable.ic_check_circle_48px,
            R.drawable.box, R.drawable.shoppingcart};

    private final int tipe_tampilan;
    private final String judul_menu;
    private final String path_url;
    private final Integer tujuan;
    private final String id;
    private final int path_id;

    public list_listmenu(int tipe_tampilan, String judul_menu, String path_url, Integer tujuan, String id, int path_id) {
        this.tipe_tampilan = tipe_tampilan;
        this.judul_menu = judul_menu;
        this.path_url = path_url;
        this.tujuan = tujuan;
        this.id = id;
        this.path_id = path_id;
    }

    public int getTipe_tampilan() {
        return tipe_tampilan;
    }

    public String getJudul_menu() {
        return judul_menu;
    }

    public String getPath_url() {
        return path_url;
    }

    public int getDefault_id() {
        return IKON[Math.abs(path_id) % IKON.length];
    }

    public int getTujuan() {
        return tujuan;
    }

    public String getId() {
        return id;
    }
}
