/*
 * Wraps one Dialog built from dialog_popup. initialize must run before any setter or
 * showDialogPop, because they all use the dialog field. After that the caller sets buttons and the
 * image click and shows the popup. getHome, getJelajah and setWaktuTampil only answer questions,
 * so the caller decides when to show it. Every click target ends in buka, which dismisses the
 * popup and hands the destination code and id to a throwaway Recycler_Akun's aksiKlik.
 */
package co.obrovo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import co.obrovo.DATA_OBJEK.list_listmenu;
import co.obrovo.RECYCLE_OLAH.Recycler_Akun;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One promotional popup of the shop: its image, optional left and right buttons and a close button. A click goes
 * where its destination code says, with the codes of the account menu; the popup shows on the tabs it is set for,
 * while today lies in its "mulai" - "selesai" dates (no dates: always).
 */
public class PopUpUtils {

    /**
     * Marks an image with no click destination, so a tap on it does nothing.
     */
    private static final int TIDAK_ADA = -1;
    private final Activity activity;
    private final String url_gambar_popup;
    private final boolean lokasi_home, lokasi_jelajah, tombol_close;
    private Dialog dialog;
    private int tujuanGambar = TIDAK_ADA;
    private String idGambar;

    public PopUpUtils(Activity activity, String id_popup, String id_aplikasi, String url_gambar_popup,
                      boolean lokasi_home, boolean lokasi_jelajah, boolean tombol_close) {
        this.activity = activity;
        this.url_gambar_popup = url_gambar_popup;
        this.lokasi_home = lokasi_home;
        this.lokasi_jelajah = lokasi_jelajah;
        this.tombol_close = tombol_close;
    }

    public void initialize() {
        dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // When no close button is shown, the dialog also ignores the back key and outside touches,
        // leaving the popup's own buttons as the way to leave it.
        dialog.setCancelable(tombol_close);
        View close = dialog.findViewById(R.id.button_close);
        close.setVisibility(tombol_close ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.gambar_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tujuanGambar != TIDAK_ADA) {
                    buka(tujuanGambar, idGambar);
                }
            }
        });
    }

    /**
     * Shows the button with its title and destination; a button that is never set keeps whatever
     * visibility the layout gives it.
     */
    private void setButton(int viewId, final int tujuan, final String id, String judul) {
        Button tombol = dialog.findViewById(viewId);
        tombol.setText(judul);
        tombol.setVisibility(View.VISIBLE);
        tombol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buka(tujuan, id);
            }
        });
    }

    public void setButtonKiri(int tujuan, String id, String judul) {
        setButton(R.id.tombol_kiri, tujuan, id, judul);
    }

    public void setButtonKanan(int tujuan, String id, String judul) {
        setButton(R.id.tombol_kanan, tujuan, id, judul);
    }

    public void setKlikGambar(int tujuan, String id) {
        tujuanGambar = tujuan;
        idGambar = id;
    }

    /**
     * Compares plain strings, which follows time order only when both sides share one zero-padded,
     * most-significant-first format. Both ends are inclusive. optString gives "" for a missing
     * key, which leaves that end open. The result is only returned; nothing is stored.
     */
    public boolean setWaktuTampil(JSONObject waktu_tampil, String tanggal_sekarang) {
        String mulai = waktu_tampil.optString("mulai");
        String selesai = waktu_tampil.optString("selesai");
        return (mulai.equals("") || tanggal_sekarang.compareTo(mulai) >= 0)
                && (selesai.equals("") || tanggal_sekarang.compareTo(selesai) <= 0);
    }

    public boolean getHome() {
        return lokasi_home;
    }

    public boolean getJelajah() {
        return lokasi_jelajah;
    }

    public void showDialogPop() {
        // An empty URL skips loading, so the image keeps the layout's content.
        if (!url_gambar_popup.equals("")) {
            Picasso.with(activity).load(url_gambar_popup).placeholder(R.drawable.progress_image).into((ImageView) dialog.findViewById(R.id.gambar_popup));
        }
        dialog.show();
    }

    private void buka(int tujuan, String id) {
        dialog.dismiss();
        // The adapter is built over an empty list only to reuse its aksiKlik dispatch of
        // destination codes.
        new Recycler_Akun(activity, new ArrayList<list_listmenu>(), false).aksiKlik(tujuan, id);
    }
}
