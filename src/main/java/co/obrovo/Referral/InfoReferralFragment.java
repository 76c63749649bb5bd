/*
 * Loads the signed-in user's referral settings from the server and turns the reply into one of
 * three screens: a message panel, a join button, or the user's referral code with progress toward
 * member and transaction limits. Every server call goes through OkhttpRequester with a request
 * code: 1 loads the info, 2 joins the program, and 3 saves a custom code. onTaskCompleted routes
 * each reply by that code, and both write paths end by calling getData again, so the screen is
 * always redrawn from the server's state. The view fields are bound once in onCreateView and
 * shared by all handlers, which is why replies check isAdded before touching them.
 */
package co.obrovo.Referral;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoReferralFragment extends Fragment implements AsyncTaskCompleteListener {
    /**
     * View references filled in onCreateView. The handlers below only change their visibility,
     * text, listeners or progress values, so each panel starts in whatever state the inflated
     * layout gives it.
     */
    Button btn_gabung_ref;
    LinearLayout referral_notjoin;
    TextView txt_maxmember;
    ProgressBar progress_member;
    CardView linier_infobatas;
    TextView text_infobatas;
    CardView linier_infotransaksi;
    TextView text_infotransaksi;
    TextView txt_maxtransaksi;
    ProgressBar progress_transaksi;

    LinearLayout linier_info_ref;
    EditText nama_kostum;
    Button btn_simpan_ref;
    CardView liner_refutama;
    CardView linier_edit_ref;
    TextView txt_notjoin;
    TextView txt_ref;
    ImageButton copy_ref;
    ImageView img_notref;

    /**
     * Loading spinner. Both write paths show it before sending, and it is hidden when an info
     * reply (code 1) or a timeout arrives.
     */
    ProgressBar progress_notif_ref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_referral_info, container, false);
        progress_notif_ref=v.findViewById(R.id.progress_notif_ref);
        img_notref=v.findViewById(R.id.img_notref);
        txt_notjoin=v.findViewById(R.id.txt_notjoin);
        txt_ref=v.findViewById(R.id.txt_ref);
        nama_kostum=v.findViewById(R.id.nama_kostum);
        btn_simpan_ref=v.findViewById(R.id.btn_simpan_ref);
        btn_gabung_ref=v.findViewById(R.id.btn_gabung_ref);
        copy_ref=v.findViewById(R.id.copy_ref);
        linier_info_ref=v.findViewById(R.id.linier_info_ref);
        liner_refutama=v.findViewById(R.id.liner_refutama);
        referral_notjoin=v.findViewById(R.id.referral_notjoin);
        linier_edit_ref=v.findViewById(R.id.linier_edit_ref);
        txt_maxmember=v.findViewById(R.id.txt_maxmember);
        progress_member=v.findViewById(R.id.progress_member);
        text_infobatas=v.findViewById(R.id.text_infobatas);
        linier_infotransaksi=v.findViewById(R.id.linier_infotransaksi);
        text_infotransaksi=v.findViewById(R.id.text_infotransaksi);
        txt_maxtransaksi=v.findViewById(R.id.txt_maxtransaksi);
        progress_transaksi=v.findViewById(R.id.progress_transaksi);
        linier_infobatas=v.findViewById(R.id.linier_infobatas);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "none" is the id_user value used for a user who is not signed in. In that case no
        // request is made and the layout stays as inflated.
        if(!GueUtils.id_user(getActivity()).equals("none"))getData();
    }
    /**
     * Sends id_user to get_referral_info.php under the base URL from R.string.helpclient. Request
     * code 1 makes onTaskCompleted hand the reply to addData. It is also called after every join
     * or custom-code reply, so the panels are rebuilt from fresh data.
     */
    public void getData(){
        HashMap<String,String>map=new HashMap<>();
        map.put("url",getString(R.string.helpclient)+"referral/get_referral_info.php");
        map.put("id_user",GueUtils.id_user(getActivity()));
        new OkhttpRequester(getActivity(),map,1,this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTimeOut() {
        // The reply can arrive after the fragment has left its activity. At that point getActivity
        // would return null and the views are no longer shown, so the reply is ignored.
        if (!isAdded()) return;
        progress_notif_ref.setVisibility(View.GONE);
        showNotReady("Gagal terhubung ke server, silahkan coba kembali");
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (!isAdded()) return;
        if (requestCode==1){
            progress_notif_ref.setVisibility(View.GONE);
            // The spinner is hidden before parsing, so it disappears even when addData fails on
            // bad JSON.
            addData(response);
        }else if (requestCode==2){
            // After a join request the spinner stays visible, because this branch does not hide
            // it. The follow-up getData reply (code 1) is what hides it and shows the new state. A
            // reload is made whether or not the join succeeded.
            if (GueUtils.cek_status(getActivity(),response)){
                Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
                getData();
            } else {
                Toasty.error(getActivity(), "Gagal bergabung, silahkan coba kembali", Toast.LENGTH_LONG).show();
                getData();
            }
        }else if (requestCode==3){
            // The reply is expected to look like {"data":[{"status":...}]}, and only the first
            // element is read. "ok" clears the input, "duplikat" means the code is already taken,
            // and any other status or a parse error gives a generic retry message. Every outcome
            // reloads the info.
            try{
                JSONObject jo=new JSONObject(response);
                JSONArray json = jo.getJSONArray("data");
                JSONObject hasil = json.getJSONObject(0);
                if (hasil.optString("status").equals("ok")){
                    Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
                    nama_kostum.setText("");
                    getData();
                }else if (hasil.optString("status").equals("duplikat")){
                    Toasty.error(getActivity(), "Kode referral sudah digunakan, silahkan masukkan kode yang lain.", Toast.LENGTH_LONG).show();
                    getData();
                }else{
                    Toasty.error(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
                    getData();
                }
            }catch (JSONException e){
                Toasty.error(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
                getData();
            }
        }
    }
    /**
     * Checks the reply in a fixed order, and the first failing check decides which message is
     * shown. First the app's status is checked, then the app-wide referral switch, then whether
     * the user's account is active, then whether the user has joined. Only a user whose
     * status_referral is "2" reaches the full code view. Statuses "1" and "3" and unknown values
     * each show their own message.
     */
    private void addData(String response){
        try {
            final JSONObject datar = new JSONObject(response);
            JSONObject setting_app=datar.optJSONObject("setting_app");
            if (setting_app.optString("status").equals("none")){
                showNotReady("Saat ini program Referral tidak tersedia");
            }else{
                JSONObject setting_user=datar.optJSONObject("setting_user");
                // "tidak_aktif" in the app settings turns the program off for everyone, whatever
                // the user's own fields say.
                if (setting_app.optString("status_referral").equals("tidak_aktif")) {
                    showNotReady("Saat ini program Referral tidak tersedia");
                }else{
                    if (!setting_user.optString("status_akun").equals("aktif")){
                        showNotReady("Saat ini akun anda belum aktif, silahkan hubungi admin untuk mengaktifkan akun.");
                    }else{
                        // A user counts as not joined if they have no code or their
                        // status_referral is "0". The literal "null" is checked because optString
                        // returns a JSON null as the text "null", not as an empty string.
                        if (setting_user.optString("kode_referral").equals("null") ||
                                setting_user.optString("kode_referral").equals("") ||
                                setting_user.optString("status_referral").equals("0")){
                            // When tipe_daftar is "pilih_sendiri", no join button is offered here.
                            // Any other value is passed on to initializeGabung, where "moderasi"
                            // adds a confirmation step before the request.
                            if (setting_app.optString("tipe_daftar").equals("pilih_sendiri")){
                                showNotReady("Program referral belum dapat kamu gunakan sekarang.");
                            }else{
                                initializeGabung(setting_app.optString("tipe_daftar"));
                                // This runs after initializeGabung, so the explanatory message and
                                // the join button are shown together.
                                showNotReady("Saat ini kamu belum bergabung ke program Referral, Klik tombol dibawah untuk bergabung ke program referral.");
                            }
                        }else{
                            if (setting_user.optString("status_referral").equals("2")){
                                // The progress maximums are set before any progress value is
                                // applied, so a value is measured against the right limit. optInt
                                // gives 0 when a key is missing.
                                progress_member.setMax(setting_app.optInt("max_downline"));
                                progress_transaksi.setMax(setting_app.optInt("min_transaksi"));
                                liner_refutama.setVisibility(View.VISIBLE);
                                // The custom-code editor appears only when kostum_nama is "1". Its
                                // save listener is attached at the same time.
                                if (setting_app.optString("kostum_nama").equals("1")){
                                    linier_edit_ref.setVisibility(View.VISIBLE);
                                    initializeKostum();
                                }
                                linier_info_ref.setVisibility(View.VISIBLE);
                                btn_gabung_ref.setVisibility(View.GONE);
                                txt_ref.setText(setting_user.optString("kode_referral"));
                                // Copies whatever txt_ref currently shows, which is the
                                // kode_referral set just above, as plain text under the label
                                // "kode referral".
                                copy_ref.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("kode referral", txt_ref.getText().toString());
                                        clipboard.setPrimaryClip(clip);
                                        Toasty.success(getActivity(), "Kode telah disalin", Toast.LENGTH_SHORT).show();
                                    }

                                });
                                //info limit member
                                if (datar.has("batasan_ref")){
                                    // batasan_ref may be the string "none" or an object. An object
                                    // read through optString gives its JSON text, not "none", so
                                    // the limit card is filled only when real counts are present.
                                    if (!datar.optString("batasan_ref").equals("none")){
                                        JSONObject batasan_ref = datar.optJSONObject("batasan_ref");
                                        linier_infobatas.setVisibility(View.VISIBLE);
                                        // Shows the current count against the limit. For example,
                                        // total_riwayat 3 and max_downline 10 display as "3 / 10".
                                        txt_maxmember.setText(batasan_ref.optString("total_riwayat")+" / "+setting_app.optString("max_downline"));
                                        txt_maxtransaksi.setText(batasan_ref.optString("total_transaksi")+" / "+setting_app.optString("min_transaksi"));
                                        // The animated setProgress(int, boolean) exists only from
                                        // API 24 (Build.VERSION_CODES.N). Older devices set the
                                        // value without animation.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            progress_member.setProgress(batasan_ref.optInt("total_riwayat"), true);
                                            progress_transaksi.setProgress(batasan_ref.optInt("total_transaksi"),true);
                                        }else {
                                            progress_member.setProgress(batasan_ref.optInt("total_riwayat"));
                                            progress_transaksi.setProgress(batasan_ref.optInt("total_transaksi"));
                                        }
                                        // The limit notice and tinted card appear once the member
                                        // count reaches the maximum. For example, 10 members with
                                        // max_downline 10 triggers it, while 9 does not.
                                        if (batasan_ref.optInt("total_riwayat") >= setting_app.optInt("max_downline")) {
                                            text_infobatas.setVisibility(View.VISIBLE);
                                            linier_infobatas.setCardBackgroundColor(Color.parseColor("#ffebeb"));
                                        }
                                        // A count below min_transaksi shows the not-yet-eligible
                                        // text on a tinted card. For example, 2 transactions
                                        // against a minimum of 5 gives that result, while 5 of 5
                                        // shows the eligible text.
                                        if (batasan_ref.optInt("total_transaksi") < setting_app.optInt("min_transaksi")){
                                            text_infotransaksi.setText("Anda belum memenuhi syarat untuk mendapatkan komisi");
                                            linier_infotransaksi.setCardBackgroundColor(Color.parseColor("#ffebeb"));
                                        }else{
                                            text_infotransaksi.setText("Anda telah memenuhi syarat untuk mendapatkan komisi");
                                        }
                                        // With a minimum of 0 every count already qualifies, so
                                        // the whole transaction card is hidden instead of showing
                                        // a trivial result.
                                        if (setting_app.optInt("min_transaksi")==0){
                                            linier_infotransaksi.setVisibility(View.GONE);
                                        }else{
                                            linier_infotransaksi.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }else{
                                // The three checks are independent, but at most one can match a
                                // given status. "1" means under review and also swaps in the time
                                // icon. "3" means the user cannot join. Any other value reaching
                                // here ("0" and "2" were handled earlier) shows the contact-admin
                                // error.
                                if(setting_user.optString("status_referral").equals("1")){showNotReady("Akun anda sedang dalam tahap review.\nTerimakasih telah bergabung di program referral "+getActivity().getString(R.string.app_name));img_notref.setImageResource(R.drawable.time);}
                                if(setting_user.optString("status_referral").equals("3"))showNotReady("Maaf, saat ini anda belum dapat bergabung di program referral.");
                                if(!setting_user.optString("status_referral").equals("1")&&
                                        !setting_user.optString("status_referral").equals("3"))showNotReady("Terjadi Kesalahan, silahkan hubungi admin");

                            }
                        }
                    }
                }
            }

        }catch (JSONException e){
            // Malformed JSON leaves every panel as it was and only shows a retry warning.
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the message panel and sets its text without hiding any other panel. Callers that need
     * a clean screen hide panels themselves, as the two request methods below do.
     */
    private void showNotReady(String text) {
        referral_notjoin.setVisibility(View.VISIBLE);
        txt_notjoin.setText(text);
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this again on each reload does
     * not stack duplicate save handlers.
     */
    private void initializeKostum() {
        btn_simpan_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpanKostumKode();
            }
        });
    }
    /**
     * Shows the main card with the join button. tipe_daftar is captured by the click listener, so
     * the flow used is the one from the reply that built this button.
     */
    private void initializeGabung(final String tipe_daftar) {
        liner_refutama.setVisibility(View.VISIBLE);
        btn_gabung_ref.setVisibility(View.VISIBLE);
        btn_gabung_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "moderasi" joins need confirmation through a dialog that cannot be cancelled.
                // "Batal" closes it without sending anything. Every other type joins at once.
                if (tipe_daftar.equals("moderasi")){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Kamu akan mengajukan permintaan bergabung ke program referral.\n" +
                                    "Kami akan meninjau akun anda terlebih dulu sebelum dapat menggunakan program referral.\n\n" +
                                    "Apa kamu ingin melanjutkan pengajuan bergabung ke program referral "+getActivity().getString(R.string.app_name)+"?")
                            .setPositiveButton("Ajukan Referral", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    simpanPengaturanRef();
                                }
                            }).setNegativeButton("Batal",null).setCancelable(false).show();
                }else{
                    simpanPengaturanRef();
                }
            }
        });
    }

    /**
     * Checks the typed code before sending it. An empty field or a code shorter than three
     * characters, such as "AB", puts an error on the field and focuses it. A valid code is
     * upper-cased before sending, so "promo1" goes out as "PROMO1" with request code 3.
     */
    private void simpanKostumKode() {
        String txtnama = nama_kostum.getText().toString();
        if (TextUtils.isEmpty(txtnama)){
            nama_kostum.setError("Masukkan kode referral");
            nama_kostum.requestFocus();
        }else if (txtnama.length()<3){
            nama_kostum.setError("Kode Referral minimal 3 karakter");
            nama_kostum.requestFocus();
        }else{
            // Hides the code card and message panel and shows the spinner while the request runs.
            // The reply's follow-up getData rebuilds the panels.
            progress_notif_ref.setVisibility(View.VISIBLE);
            liner_refutama.setVisibility(View.GONE);
            referral_notjoin.setVisibility(View.GONE);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", getString(R.string.helpclient) + "referral/kostum_ref.php");
            map.put("id_user", GueUtils.id_user(getActivity()));
            map.put("kode_ref", txtnama.toUpperCase());
            new OkhttpRequester(getActivity(), map, 3, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Kode Referral...", false);
        }
    }

    /**
     * Sends the join request for this user with request code 2. The same panels are hidden, and
     * the spinner shown, until the reload that follows the reply.
     */
    private void simpanPengaturanRef() {
        progress_notif_ref.setVisibility(View.VISIBLE);
        liner_refutama.setVisibility(View.GONE);
        referral_notjoin.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<>();
        map.put("url", getString(R.string.helpclient) + "referral/set_referral.php");
        map.put("id_user", GueUtils.id_user(getActivity()));
        new OkhttpRequester(getActivity(), map, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Silahkan Tunggu...", false);

    }
}
