package co.obrovo.DATA_OBJEK;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The built-in account menu, used while the shop sets no menu of its own. Each entry has a title, a destination code
 * of Recycler_Akun and the number of its built-in icon.
 */
public class DefaultListMenu {

    public static JSONArray getDefaultMenuAkun(Context context) {
        return menu(new Object[][]{
                {"Keranjang Belanja", 5, 1}, {"Informasi Akun", 6, 2}, {"Alamat Saya", 7, 3}, {"Chat", 8, 4},
                {"Favorit", 9, 6}, {"Topup Saldo", 10, 7}, {"Riwayat Saldo", 11, 8}, {"Referral", 18, 13}});
    }

    public static JSONArray getDefaultMenuLainnya(Context context) {
        return menu(new Object[][]{
                {"Halaman Informasi", 12, 9}, {"Testimoni", 20, 10}, {"Kontak", 13, 5}, {"Peraturan", 14, 11},
                {"Pengaturan", 15, 12}, {"Tentang Aplikasi", 16, 14}, {"Cek Update", 19, 15}, {"Keluar", 17, 0}});
    }

    private static JSONArray menu(Object[][] isi) {
        JSONArray menu = new JSONArray();
        try {
            for (Object[] baris : isi) {
                menu.put(new JSONObject().put("judul_menu", baris[0]).put("path_url", "").put("tujuan", baris[1])
                        .put("id", "").put("path_id", baris[2]));
            }
        } catch (JSONException ignored) {
        }
        return menu;
    }
}
