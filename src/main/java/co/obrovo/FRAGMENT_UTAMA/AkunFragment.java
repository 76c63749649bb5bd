/*
 * Builds the account screen and reacts to the server's view of the account. onCreateView fills the
 * header from values read through GueUtils and, when the user id is not "none", sends an account
 * request whose JSON reply comes back through onTaskCompleted into addData. onViewCreated then
 * picks the header image and menu lists, using JSON from BrandUtls or falling back to
 * DefaultListMenu. addData updates the counters and writes a changed name or photo to the
 * "settings" preferences. It may also finish the hosting activity and send the user to the login,
 * moderation or verification screen. onActivityResult repeats the same request when request code
 * 888 returns RESULT_OK.
 */
package co.obrovo.FRAGMENT_UTAMA;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AKUN.InformasiUser;
import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.BrandUtls;
import co.obrovo.DATA_OBJEK.DefaultListMenu;
import co.obrovo.DATA_OBJEK.list_listmenu;
import co.obrovo.GueUtils;
import co.obrovo.LoginActivity;
import co.obrovo.ModerasiActivity;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;
import co.obrovo.RECYCLE_OLAH.Recycler_Akun;
import co.obrovo.VerifyActivity;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import id.costum.NonBlockingRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives request replies as an AsyncTaskCompleteListener; onTaskCompleted does not look at the
 * request code, so every reply is parsed as account data.
 */
public class AkunFragment extends Fragment implements AsyncTaskCompleteListener {

    /**
     * The name label and the initial letter form the header; the three counters are filled from
     * the server reply in addData.
     */
    private TextView nama_user, inisial,
            invoice, dikirim, sukses;
    private RecyclerView rv_akun;
    /**
     * foto_user shows the profile photo and opens the profile or login screen when tapped;
     * img_akun shows the header image set by loadImage.
     */
    private ImageView foto_user, img_akun;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflate, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.fragment_akun, container, false);

        inisial = view.findViewById(R.id.inisial);

        nama_user = view.findViewById(R.id.nama_user);
        foto_user = view.findViewById(R.id.foto_user);

        // Any of three stored values means there is no photo: "none", empty or "null", and each
        // shows the first letter of the name instead. Otherwise Picasso loads the photo with
        // NetworkPolicy.OFFLINE, so only a cached copy can appear here; addData loads it again
        // from the network.
        if (GueUtils.foto(getActivity()).equals("none") || GueUtils.foto(getActivity()).equals("") || GueUtils.foto(getActivity()).equals("null")) {
            // Takes the upper-cased first character, so the name "budi" shows "B"; the name must
            // not be empty at this point.
            char charName = String.valueOf(GueUtils.nama(getActivity()).toUpperCase()).charAt(0);
            inisial.setText(String.valueOf(charName));
            inisial.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(getActivity()).load(GueUtils.foto(getActivity())).networkPolicy(NetworkPolicy.OFFLINE)
                    .centerInside().resize(512, 512).noFade().
                    placeholder(R.drawable.bg_circle).into(foto_user);
        }
        if (!GueUtils.nama(getActivity()).equals("none")) {
            nama_user.setText(GueUtils.nama(getActivity()));
        }
        rv_akun = view.findViewById(R.id.rv_akun);

        invoice = view.findViewById(R.id.invoice);
        dikirim = view.findViewById(R.id.status_pengiriman);
        sukses = view.findViewById(R.id.status_sukses);

        img_akun = view.findViewById(R.id.img_akun);

        // Only a user whose id is not "none" gets the account request; for anyone else the name
        // label becomes a login link.
        if (!GueUtils.id_user(getActivity()).equals("none")) {
            Map<String, String> values = new HashMap<>();
            values.put("url", getString(R.string.helpclient) + "akun/akun.php");
            values.put("id_user", GueUtils.id_user(getActivity()));
            // Request code 1 travels with the reply to onTaskCompleted; the requester object is
            // not kept, and the result arrives later through the listener.
            new OkhttpRequester(getActivity(), values, 1, this);
        } else {
            nama_user.setText("Login " + getString(R.string.app_name));
            nama_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent keLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(keLogin);
                }
            });
        }
        // The id is read again on every click, so a login made after the view was built sends the
        // user to the profile screen instead of the login screen.
        foto_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GueUtils.id_user(getActivity()).equals("none")) {
                    Intent keInfo = new Intent(getActivity(), InformasiUser.class);
                    startActivity(keInfo);
                } else {
                    Intent keLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(keLogin);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A header URL from BrandUtls wins; with "none" the default curve drawable is set and the
        // invoice card is made fully opaque.
        if (!BrandUtls.getAkunUrl(getActivity()).equals("none")) {
            loadImage(BrandUtls.getAkunUrl(getActivity()));
        } else {
            loadImage(null);
            view.findViewById(R.id.card_invoice).setAlpha(1.0f);
        }

        // The stored menu JSON must hold the arrays "data_akun" and "data_lainnya" and may hold a
        // boolean "tint". A missing array or bad JSON falls back to the default menus with tint
        // off, exactly as "none" does.
        if (BrandUtls.getListAkun(getActivity()).equals("none")) {
            setKostumMenu(DefaultListMenu.getDefaultMenuAkun(getActivity()),
                    DefaultListMenu.getDefaultMenuLainnya(getActivity()), false);
        } else {
            try {
                JSONObject ob = new JSONObject(BrandUtls.getListAkun(getActivity()));
                setKostumMenu(ob.getJSONArray("data_akun"), ob.getJSONArray("data_lainnya"),
                        ob.optBoolean("tint"));
            } catch (Exception e) {
                setKostumMenu(DefaultListMenu.getDefaultMenuAkun(getActivity()),
                        DefaultListMenu.getDefaultMenuLainnya(getActivity()), false);
            }

        }
    }

    @Override
    public void onTaskCompleted(String result, int requestCode) {
        // isAdded drops a reply that arrives after the fragment has left its activity, when
        // getActivity would return null.
        if (isAdded()) addData(result);
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 888 with RESULT_OK sends the same account request as onCreateView, so the
        // header and counters are refreshed from the server.
        if (isAdded() && requestCode == 888 && resultCode == Activity.RESULT_OK) {
            Map<String, String> values = new HashMap<>();
            values.put("url", getString(R.string.helpclient) + "akun/akun.php");
            values.put("id_user", GueUtils.id_user(getActivity()));
            new OkhttpRequester(getActivity(), values, 1, this);
        }
    }

    /**
     * Expects a reply of the form {"data":[{...}]} and reads only the first element; a missing
     * "data" key or an empty array throws JSONException and ends in the retry toast.
     */
    private void addData(String response) {
        try {
            JSONObject object = new JSONObject(response);

            JSONArray jsonArray = object.getJSONArray("data");
            JSONObject data = jsonArray.getJSONObject(0);

            // A "nama_user" of the literal string "null" is treated as a lost session: the else
            // branch logs out and starts the login screen in a new, cleared task.
            if (!data.optString("nama_user").equals("null")) {

                invoice.setText(data.optString("invoice"));
                dikirim.setText(data.optString("dikirim"));
                sukses.setText(data.optString("sukses"));

                // Any exception in this block, including a null activity, is swallowed so the
                // verification check below still runs.
                try {

                    SharedPreferences.Editor edit = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    // The name is written to its preference key and shown only when nothing is
                    // stored yet or the stored name differs from the server value.
                    if (GueUtils.nama(getActivity()).equals("none") || !GueUtils.nama(getActivity()).equals(data.optString("nama_user"))) {
                        edit.putString("c8742hrc4ifbcy4i3", data.optString("nama_user"));
                        edit.apply();
                        nama_user.setText(data.optString("nama_user"));
                    }
                    if (!GueUtils.foto(getActivity()).equals("none") || !GueUtils.foto(getActivity()).equals(data.optString("foto_profil"))) {
                        // An empty photo value leaves both the preference and the view untouched.
                        // The literal "null" is still stored but shows the initial, while any
                        // other value is loaded from the network with user_default as the error
                        // image.
                        if (!data.optString("foto_profil").equals("")) {
                            edit.putString("uylfb67t8gvuig76b7", data.optString("foto_profil"));
                            edit.apply();
                            if (data.optString("foto_profil").equals("null")) {
                                char charName = String.valueOf(GueUtils.nama(getActivity()).toUpperCase()).charAt(0);
                                inisial.setText(String.valueOf(charName));
                                inisial.setVisibility(View.VISIBLE);
                            } else {
                                Picasso.with(getActivity()).load(data.optString("foto_profil"))
                                        .centerInside().resize(512, 512)
                                        .noFade().placeholder(R.drawable.bg_circle).error(R.drawable.user_default).into(foto_user);
                                inisial.setVisibility(View.GONE);
                            }
                        }
                    }

                    // An empty phone number keeps whatever number is already stored.
                    if (!data.optString("nomor_telepon").equals("")) {
                        GueUtils.setNomorHp(getActivity(), data.optString("nomor_telepon"));
                    }

                    // "tidak_aktif" logs out and restarts at login. "moderasi" opens
                    // ModerasiActivity with tipe 1, or, once getModerasiLihat is true, only warns
                    // and clears the status flag. "aktif" sets the flag; any other value changes
                    // nothing.
                    switch (data.optString("status_akun")) {
                        case "tidak_aktif":
                            Toasty.warning(getActivity(), "Akun anda saat ini belum aktif, silahkan kontak admin untuk info lebih lanjut", Toast.LENGTH_LONG, true).show();
                            GueUtils.logout(getActivity());
                            Intent logout = new Intent(getActivity(), LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK drops the back stack so Back cannot return
                            // here, and finish ends the current activity as well.
                            logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(logout);
                            getActivity().finish();
                            break;
                        case "moderasi":
                            if (!GueUtils.getModerasiLihat(getActivity())) {
                                Intent moderasi = new Intent(getActivity(), ModerasiActivity.class);
                                moderasi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                moderasi.putExtra("tipe", 1);
                                startActivity(moderasi);
                                getActivity().finish();
                            } else {
                                Toasty.warning(getActivity(), "Akun anda saat ini belum aktif, silahkan kontak admin untuk info lebih lanjut", Toast.LENGTH_LONG, true).show();
                                GueUtils.setStatusAkun(getActivity(), false);
                            }
                            break;
                        case "aktif":
                            GueUtils.setStatusAkun(getActivity(), true);
                            break;
                    }

                    // A status_email of "0" opens ModerasiActivity with tipe 2 when
                    // getEmailVerifikasi is true. Any other value, for a logged-in user who passes
                    // checkPoint, sends a device description to a logging endpoint without waiting
                    // for a reply.
                    if (data.optString("status_email").equals("0")) {
                        if (GueUtils.getEmailVerifikasi(getActivity())) {
                            Intent moderasi = new Intent(getActivity(), ModerasiActivity.class);
                            moderasi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            moderasi.putExtra("tipe", 2);
                            startActivity(moderasi);
                            getActivity().finish();
                        }
                    } else if (!GueUtils.id_user(getActivity()).equals("none")) {
                        if (GueUtils.checkPoint(getActivity())) {
                            Map<String, String> values = new HashMap<>();
                            values.put("url", "https://" + "logs.shop.example" + "/log/user");
                            values.put("id_user", GueUtils.id_user(getActivity()));
                            // Yields one string such as "BRAND : b, DEVICE : d, MANUFACTURER : m,
                            // MODEL : x, PRODUCT : p" built from the android.os.Build fields.
                            String perangkat = "BRAND : " + Build.BRAND + ", " +
                                    "DEVICE : " + Build.DEVICE + ", " +
                                    "MANUFACTURER : " +
                                    Build.MANUFACTURER + ", " +
                                    "MODEL : " + Build.MODEL + ", " +
                                    "PRODUCT : " + Build.PRODUCT;
                            values.put("merek", perangkat);
                            new NonBlockingRequester(values);
                        }
                    }

                } catch (Exception e) {

                }

                // Verification opens only if getVerifHp and checkFirebaseValid are both true,
                // no_valid is "0" or "1", and the premium type is "bisnis". VerifyActivity then
                // starts with tipeDaftar 2 and tipe 2, and this activity finishes.
                if (isAdded()) {
                    if (GueUtils.getVerifHp(getActivity())) {
                        if (GueUtils.checkFirebaseValid(getActivity())) {
                            if (data.optString("no_valid").equals("0") || data.optString("no_valid").equals("1")) {
                                if (GueUtils.getTipePremium(getActivity()).equals("bisnis")) {
                                    Intent verif = new Intent(getActivity(), VerifyActivity.class);
                                    verif.putExtra("tipeDaftar", 2);
                                    verif.putExtra("tipe", 2);
                                    startActivity(verif);
                                    getActivity().finish();
                                }
                            }
                        }
                    }
                }

            } else {
                GueUtils.logout(getActivity());
                Toasty.error(getActivity(), "Sesi anda telah berubah, silahkan login kembali", Toast.LENGTH_LONG, true).show();
                Intent logout = new Intent(getActivity(), LoginActivity.class);
                logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);

            }

        } catch (JSONException e) {
            // Malformed or incomplete replies end here with a retry toast, and the screen keeps
            // the values it already shows.
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    public void isSaldoActive(Boolean state) {


    }

    /**
     * A null URL, or an exception thrown while the Picasso request is being set up, shows the
     * curve_layout drawable. Picasso reports load failures later, so the catch covers only errors
     * raised when the request starts.
     */
    public void loadImage(String imageUrl) {
        if (imageUrl != null) {
            try {
                Picasso.with(getActivity()).load(imageUrl).into(img_akun);
            } catch (Exception e) {
                img_akun.setImageResource(R.drawable.curve_layout);
            }
        } else {
            img_akun.setImageResource(R.drawable.curve_layout);
        }
    }

    /**
     * Flattens both arrays into one list: a type-2 header "Akun Saya", one type-0 row per akun
     * entry, a type-2 header "Lainnya", then one type-1 row per lainnya entry. For example, 3 and
     * 2 entries give 7 rows. Missing fields become empty strings or 0 through optString and
     * optInt. An entry that is not an object throws, and the empty catch then leaves the
     * RecyclerView without a new adapter.
     */
    public void setKostumMenu(JSONArray akun, JSONArray lainnya, Boolean tint) {
        try {
            ArrayList<list_listmenu> listMenu = new ArrayList<>();
            listMenu.add(new list_listmenu(2, "Akun Saya", null, null, null, 0));
            for (int i = 0; i < akun.length(); i++) {
                JSONObject obj = akun.getJSONObject(i);
                listMenu.add(new list_listmenu(0,
                        obj.optString("judul_menu"),
                        obj.optString("path_url"),
                        obj.optInt("tujuan"),
                        obj.optString("id"),
                        obj.optInt("path_id")));
            }
            listMenu.add(new list_listmenu(2, "Lainnya", null, null, null, 0));
            for (int i = 0; i < lainnya.length(); i++) {
                JSONObject obj = lainnya.getJSONObject(i);
                listMenu.add(new list_listmenu(1,
                        obj.optString("judul_menu"),
                        obj.optString("path_url"),
                        obj.optInt("tujuan"),
                        obj.optString("id"),
                        obj.optInt("path_id")));
            }
            // Each call builds a new adapter and layout manager, replacing any earlier ones; tint
            // is passed straight to Recycler_Akun.
            Recycler_Akun adapter = new Recycler_Akun(getActivity(), listMenu, tint);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rv_akun.setLayoutManager(layoutManager);
            rv_akun.setAdapter(adapter);
        } catch (Exception e) {

        }
    }
}
