/*
 * Shows a full-screen confirmation step for a balance top-up. It reads the pending amount from the
 * "settings" preferences, fetches the payee bank accounts and lets the user pick or shoot a proof
 * image. The proof is saved into the app cache and uploaded, and the returned server path is then
 * sent with the top-up record. All three network calls go through OkhttpRequester and come back to
 * onTaskCompleted, told apart by the request code: 1 loads the accounts, 3 is the image upload and
 * 2 saves the top-up. The local image path, the inner proof dialog and its image view are fields
 * shared across these callbacks, so the proof dialog must be built before an upload or a save can
 * prompt for an image.
 */
package co.obrovo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AKUN.InformasiUser;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own OkhttpRequester results, so every request it starts is answered in
 * onTaskCompleted and nowhere else.
 */
public class DialogKonfirmasiTopup extends DialogFragment implements AsyncTaskCompleteListener {

    private TextView konfirmasi_jumlah_bayar, unik;
    /**
     * Inner proof dialog, built on each tap of the confirm button and dismissed only after a save
     * succeeds in onTaskCompleted.
     */
    private Dialog settingsDialogs;
    /**
     * Absolute path of the locally saved proof image, set by onActivityResult. It stays null when
     * nothing is picked, and it is reset to null once an upload response arrives, so a failed
     * upload means a fresh pick.
     */
    private String path = null;
    private static final String TAG = "konfirmasi_topup";
    private RecyclerView rv_list_rek;
    private Recycler_Rek adapter;
    private ArrayList<list_rek> list_rekening;
    private Button btn_konfirmasi_topup, jumlah_lain;
    /**
     * Proof image view inside the inner dialog, assigned when that dialog is built. The save paths
     * call performClick on it to reopen the picker.
     */
    private ImageView foto_topup;
    /**
     * Request codes for startActivityForResult. The permission request uses its own code 1, which
     * is a separate channel from GALLERY.
     */
    private int GALLERY = 1, CAMERA = 2;
    private Bitmap bitmap;
    public DialogKonfirmasiTopup() {
    }

    /**
     * Set by display() before show, so it is already in place when onCreateView runs.
     */
    private String title;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_konfirmasi_topup, container, false);
        ImageButton close = view.findViewById(R.id.button_close);
        TextView title_view = view.findViewById(R.id.saldo_title);
        rv_list_rek = view.findViewById(R.id.rv_list_rek);
        konfirmasi_jumlah_bayar = view.findViewById(R.id.konfirmasi_jumlah_bayar);
        title_view.setText(title);
        // The pending amount is stored as a string under "jumlah_topup", with "0" meaning no
        // top-up is pending.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

        // With no amount pending, the hold flag is cleared and the dialog is closed. The rest of
        // this method still runs and still sends the account request, which the isAdded check in
        // onTaskCompleted absorbs.
        if(sharedPreferences.getString("jumlah_topup", "0").equals("0")){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("topup_hold", false);
            editor.apply();
            dismiss();
        }
        unik = view.findViewById(R.id.unik);
        // The unique-code label is shown only when GueUtils reports the unique-balance option as
        // on.
        if(GueUtils.getSaldoUnik(getActivity())) {
            unik.setVisibility(View.VISIBLE);
        }
        konfirmasi_jumlah_bayar.setText(GueUtils.getAngkaHarga(sharedPreferences.getString("jumlah_topup", "0")));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // "Other amount" clears the hold flag and reopens the amount picker. The picker gets the
        // current total balance and a title built from the balance name, and this dialog closes.
        jumlah_lain = view.findViewById(R.id.jumlah_lain);
        jumlah_lain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("topup_hold", false);
                editor.apply();
                new DialogTopup().display(getActivity().getSupportFragmentManager(), GueUtils.getJumlah(GueUtils.getTotalSaldo(getActivity())), "Topup " + GueUtils.getNamaSaldo(getActivity()));
                dismiss();
            }
        });

        btn_konfirmasi_topup = view.findViewById(R.id.btn_konfirmasi_topup);

        // Request 1 asks the server for the payee accounts for this user.
        HashMap<String,Object> postData = new HashMap<String,Object>();
        postData.put("url", getString(R.string.helpclient)+"akun/get_rekening.php");
        postData.put("id_user", GueUtils.id_user(getActivity()));
        postData.put("r", getString(R.string.width_sign_title));
        // Advanced settings are parsed only when they look like a JSON object. When they hold
        // "batasi_topup": true, the user id is also sent as "batasi", and the server may then
        // answer with a "batas" block. Parse errors are swallowed, so the request goes out without
        // the limit field.
        if(!GueUtils.getPengaturanLanjutan(getActivity()).equals("none")){
            String pengaturan = GueUtils.getPengaturanLanjutan(getActivity());
            if(!pengaturan.equals("none") && !pengaturan.equals("null") && !pengaturan.equals("") && pengaturan.startsWith("{")){
                try {
                    JSONObject jsonObject = new JSONObject(pengaturan);
                    if(jsonObject.has("batasi_topup") && jsonObject.optBoolean("batasi_topup")) {
                        postData.put("batasi", GueUtils.id_user(getActivity()));
                    }
                } catch (Exception e){

                }
            }
        }
        new OkhttpRequester(getActivity(), postData, 1, this);
        return view;
    }

    /**
     * Entry point of the inner dialog's confirm button. With no image picked, it either forces a
     * pick or saves without proof, depending on the "wajib_topup_pic" setting. With an image, it
     * starts request 3 to upload it, and the save continues only after the upload response.
     */
    private void saveNewBukti() {
        try {
            if (path==null) {
                if(GueUtils.getPengaturanLanjutanBool(getActivity(), "wajib_topup_pic")) {
                    Toasty.info(getActivity(), "Silahkan upload bukti pembayaran topup", Toast.LENGTH_LONG).show();
                    // Reopens the picker through the proof view's click handler, so the same
                    // permission flow applies.
                    foto_topup.performClick();
                } else {
                    saveTopup(null);
                }
            }
            else {
                HashMap<String,Object> postData = new HashMap<String,Object>();
                postData.put("url", "https://storage1.upload.example/upload_api/add_userimage.php");
                postData.put("id_user", GueUtils.id_user(getActivity()));
                postData.put("filename", path);
                // The upload carries the session token together with the user id and the local
                // file path.
                postData.put("tkn", tokenUpload());
                new OkhttpRequester(getActivity(), postData, 3, this);
                GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Mengupload bukti topup", false);
            }
        } catch (Exception e){
            saveTopup(null);
        }
    }

    /**
     * The parameter here is the server-side path from the upload response, not the local file
     * field. When it is null and proof is required, nothing is sent and the picker opens instead.
     */
    private void saveTopup(String path) {
        Boolean bolehkirim = true;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        HashMap<String,Object> postData = new HashMap<String,Object>();
        postData.put("url", getString(R.string.helpclient)+"akun/simpan_topup.php");
        postData.put("id_user", GueUtils.id_user(getActivity()));
        postData.put("jumlah", sharedPreferences.getString("jumlah_topup", "0"));
        postData.put("r", getString(R.string.width_sign_title));
        // The unique code is sent as a string alongside the raw stored amount, so the server
        // receives both separately.
        postData.put("kode_unik_topup", String.valueOf(GueUtils.getTopUpKodeUnik(getActivity())));
        try {
            if (path!=null)
            postData.put("url_topup", path);
            else {
                if(GueUtils.getPengaturanLanjutanBool(getActivity(), "wajib_topup_pic")) {
                    bolehkirim = false;
                    Toasty.info(getActivity(), "Silahkan upload bukti pembayaran topup", Toast.LENGTH_LONG).show();
                    foto_topup.performClick();
                }
            }
        } catch (Exception e){
            bolehkirim = false;
        }
        // Request 2 is sent only when the proof rule allows it. A blocking progress dialog stays
        // up until GueUtils' own handling closes it.
        if(bolehkirim) {
            new OkhttpRequester(getActivity(), postData, 2, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Konfirmasi " + title, false);
        }

    }

    @Override
    public void onTaskCompleted(String result, int kode) {
        // The dialog may be gone by now, e.g. closed at once for want of a top-up amount
        if (!isAdded()) return;
        // Request 1 response: {"rekening":[...], optional "batas":[...]}.
        if(kode==1){
            try {


                list_rekening = new ArrayList<>();
                JSONObject object = new JSONObject(result);
                JSONArray array = object.getJSONArray("rekening");
                // The first entry's status decides everything. If it is "none", no list is built.
                // If the array is empty, getJSONObject(0) throws, and the catch below warns and
                // closes the dialog.
                String rek_status = array.getJSONObject(0).optString("status");
                if(!rek_status.equals("none")){
                for(int i = 0; i < array.length();i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Fields read with optString come back as "" when missing. The adapter also
                    // treats the literal "null" as no logo.
                    list_rekening.add(new list_rek(jsonObject.optString("nama_bank"), jsonObject.optString("atas_nama"), jsonObject.optString("nomor_rekening"), jsonObject.optString("logo")));

                }
                    adapter = new Recycler_Rek(getActivity(), list_rekening);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    rv_list_rek.setLayoutManager(layoutManager);
                    rv_list_rek.setHasFixedSize(true);
                    rv_list_rek.setAdapter(adapter);
                }

                // A "block" status in the first limit entry shows a non-cancelable notice and
                // closes this dialog, because an earlier top-up is still being processed.
                if(object.has("batas")){
                    JSONArray batas = object.getJSONArray("batas");
                    if(batas.getJSONObject(0).optString("status").equals("block")){
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Anda dapat melakukan permintaan topup kembali setelah kami memproses permintaan anda sebelumnya. Terimakasih.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        dismiss();
                    }
                }

                // The confirm button is wired only after the accounts load. Until then, tapping it
                // does nothing.
                btn_konfirmasi_topup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh Dialog and proof view are built on each tap, so foto_topup
                        // always points at the latest one.
                        settingsDialogs = new Dialog(getActivity());
                        // requestFeature must run before setContentView, or the platform throws.
                        settingsDialogs.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        View gambar_dialog = getLayoutInflater().inflate(R.layout.dialog_konfirmasi_gambar_topup, null);
                        settingsDialogs.setContentView(gambar_dialog);
                        settingsDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        foto_topup = gambar_dialog.findViewById(R.id.foto_topup);
                        foto_topup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showPictureDialog();
                            }
                        });

                        Button konfirmasi = gambar_dialog.findViewById(R.id.konfirmasi_tbtn);
                        konfirmasi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                saveNewBukti();
                            }
                        });
                        settingsDialogs.show();
                    }
                });



            } catch (JSONException e) {
                Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                dismiss();
            }
        } else if(kode==3){
            // Request 3 response. The cached proof images are deleted first, whatever the outcome,
            // and path is cleared. After a failed upload the user has to pick an image again.
            try {
                if(path!=null) {
                    File f = new File(getActivity().getCacheDir(), "image");
                    if (f.exists() && f.isDirectory() && f.listFiles().length > 0) {
                        // Only names containing "jpg" or "png" are removed. saveImage writes
                        // "Konfirmasi_<millis>.jpg" into this same folder.
                        for (File files : f.listFiles()){
                            if(files.getName().contains("jpg") || files.getName().contains("png"))
                                files.delete();
                        }
                    }
                    path = null;
                }
            } catch (Exception e){

            }
            try {
                JSONObject object = new JSONObject(result);
                // {"status":"ok","path":"..."} moves on to request 2 with the returned server
                // path. Any other status, or a parse error, only shows an error toast and keeps
                // the dialogs open.
                if(object.optString("status").equals("ok")){

                    saveTopup(object.optString("path"));
                } else {
                    Toasty.error(getActivity(), "Gambar gagal diupload, silahkan pilih ulang", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                Toasty.error(getActivity(), "Gambar gagal diupload, silahkan pilih ulang", Toast.LENGTH_LONG).show();
            }
        } else if(kode==2) {
            // Request 2 response, judged by GueUtils.cek_status. On success the hold flag is
            // cleared, and both the inner proof dialog and this dialog close. On failure nothing
            // here changes.
            if (GueUtils.cek_status(getActivity(), result)) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("topup_hold", false);
                editor.apply();
                Toasty.success(getActivity(), "Konfirmasi "+title+" Berhasil Disimpan. Kami akan memproses saldo anda.").show();
                settingsDialogs.dismiss();
                dismiss();
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Builds a new instance, stores the title on it and shows it under TAG. It returns that new
     * instance, not the receiver.
     */
    public DialogKonfirmasiTopup display(FragmentManager fragmentManager, String title) {
        DialogKonfirmasiTopup dialog = new DialogKonfirmasiTopup();
        dialog.title = title;
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme must be set in onCreate, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        // The window exists only once the dialog has started, so size and animation are applied
        // here. Both dimensions use MATCH_PARENT to fill the screen.
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(
                    R.style.AppTheme_Slide);
        }
    }

    /**
     * Plain holder for one account row: bank name, holder name, account number and logo URL, in
     * that constructor order.
     */
    private class list_rek {
        private String nama_bank,atas_nama,nomor_rekeing,logo;
        list_rek(String nama_bank, String atas_nama, String nomor_rekeing, String logo) {
            this.nama_bank = nama_bank;
            this.atas_nama = atas_nama;
            this.nomor_rekeing = nomor_rekeing;
            this.logo = logo;
        }

        String getNama_bank() {
            return nama_bank;
        }
        String getAtas_nama() {
            return atas_nama;
        }
        String getNomor_rekeing() {
            return nomor_rekeing;
        }
        String getLogo() {
            return logo;
        }

    }

    /**
     * Lists the fetched accounts. Tapping a card copies its account number to the clipboard.
     */
    public class Recycler_Rek extends RecyclerView.Adapter<Recycler_Rek.ViewHolder> {

        private ArrayList<list_rek> rvData;
        private Activity activity;
        Recycler_Rek(Activity activity, ArrayList<list_rek> rvData) {
            this.rvData = rvData;
            this.activity = activity;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView nama_bank, no_rek, atas_nama;
            ImageView logo_bank;
            CardView card_rek_topup;
            ViewHolder(View itemView) {
                super(itemView);
                nama_bank = itemView.findViewById(R.id.nama_bank);
                no_rek = itemView.findViewById(R.id.no_rek);
                atas_nama = itemView.findViewById(R.id.atas_nama);
                logo_bank = itemView.findViewById(R.id.logo_bank);
                card_rek_topup = itemView.findViewById(R.id.card_rek_topup);
            }
        }

        private class DataViewHolder extends ViewHolder {

            DataViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Ids and view types both equal the position. With a distinct view type per position, rows
         * are never reused across positions.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Every row uses the same card layout, wrapped in the DataViewHolder subclass.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_rek, viewGroup, false);
            return new DataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
            viewHolder.nama_bank.setText(rvData.get(position).getNama_bank());
            viewHolder.no_rek.setText(rvData.get(position).getNomor_rekeing());
            viewHolder.atas_nama.setText(rvData.get(position).getAtas_nama());
            // A logo that is empty or the text "null" gets the bundled default drawable instead of
            // a remote load. Both cases show the progress placeholder while loading.
            if(!rvData.get(position).getLogo().equals("") &&  !rvData.get(position).getLogo().equals("null")){
                Picasso.with(activity).load(rvData.get(position).getLogo()).placeholder(R.drawable.progress_image).into(viewHolder.logo_bank);
            } else {
                Picasso.with(activity).load(R.drawable.rek).placeholder(R.drawable.progress_image).into(viewHolder.logo_bank);
            }

            viewHolder.card_rek_topup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the number of the row this holder was bound to, because the position
                    // is captured at bind time.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Nomor Rekening", rvData.get(position).getNomor_rekeing());
                    clipboard.setPrimaryClip(clip);
                    Toasty.success(getActivity(), "Nomor rekening telah di copy." , Toast.LENGTH_LONG).show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }
    }

    /**
     * Both camera and storage read must be granted before the Camera/Gallery chooser opens.
     * Otherwise permission code 1 is requested, and the result handler below opens the same
     * chooser.
     */
    private void showPictureDialog(){
        String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

        if(!InformasiUser.hasPermissions(getActivity(), PERMISSIONS)){
            requestPermissions(PERMISSIONS, 1 );
        } else {
            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
            pictureDialog.setTitle("Pilih gambar");
            pictureDialog.setIcon(R.drawable.ic_camera_alt);
            String[] pictureDialogItems = {
                    "Camera",
                    "Gallery" };
            pictureDialog.setItems(pictureDialogItems,
                    new DialogInterface.OnClickListener() {
                        // Item index 0 is the camera and index 1 is the gallery, matching the
                        // array order above.
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    takePhotoFromCamera();
                                    break;
                                case 1:
                                    choosePhotoFromGallary();
                                    break;
                            }
                        }
                    });
            pictureDialog.show();
        }
    }

    /**
     * The gallery result comes back with a content URI in getData(), handled under GALLERY in
     * onActivityResult.
     */
    private void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        // No output file is passed, so the camera returns only a small bitmap in the "data" extra,
        // handled under CAMERA.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==1) {
            // The chooser opens only when the first two results are both granted, matching the
            // two-permission request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
                pictureDialog.setTitle("Pilih gambar");
                pictureDialog.setIcon(R.drawable.ic_camera_alt);
                String[] pictureDialogItems = {
                        "Camera",
                        "Gallery"};
                pictureDialog.setItems(pictureDialogItems,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        takePhotoFromCamera();
                                        break;
                                    case 1:
                                        choosePhotoFromGallary();
                                        break;
                                }
                            }
                        });
                pictureDialog.show();
            } else {
                // On Android M and later, a denied permission whose rationale is no longer shown
                // counts as permanently denied. The user is then sent to the app's settings screen
                // or offered a retry. Otherwise, and on older versions, only a warning toast
                // appears.
                Boolean preDenied = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    for(String permission : permissions)
                        if (!shouldShowRequestPermissionRationale(permission))
                            preDenied = true;

                    if (preDenied) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Aplikasi "+getString(R.string.app_name)+" memerlukan izin mengakses gambar untuk konfirmasi topup saldo.\n\nSilahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                                .setNeutralButton("Periksa Pengaturan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showPictureDialog();
                                    }
                                })
                                .show();
                    } else {
                        Toasty.warning(getActivity(), "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                    }
                } else {
                    Toasty.warning(getActivity(), "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns at once and leaves any earlier path untouched.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            return;
        }
        if (requestCode == GALLERY)
        {
            if (data != null)
            {
                Uri contentURI = data.getData();
                try
                {
                    // The full-size image is decoded from the content URI and written to the cache
                    // by saveImage. An empty return means the write failed.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    path = saveImage(bitmap);
                    if(!path.isEmpty()) {
                        File file = new File(path);
                        if(file.exists())
                        {
                            // The preview is resized to fit 512x512 inside the proof view. The
                            // file itself keeps the size saveImage wrote.
                            Picasso.with(getActivity())
                                    .load(file)
                                    .centerInside()
                                    .resize(512, 512)
                                    .placeholder(R.drawable.user_default)
                                    .into(foto_topup);
                        }
                        Toasty.success(getActivity(), "Gambar berhasil dipilih" ,Toast.LENGTH_SHORT).show();
                    } else {
                        Toasty.error(getActivity(), "Gambar gagal dipilih" , Toast.LENGTH_SHORT).show();
                    }

                }
                catch (IOException e)
                {
                    Toasty.warning(getActivity(), "Silahkan ulangi kembali" , Toast.LENGTH_LONG).show();
                    Toasty.error(getActivity(), "Gagal Memilih Gambar :(" , Toast.LENGTH_SHORT).show();
                }
            }

        }
        else if (requestCode == CAMERA)
        {
            // A missing intent or missing extras leave path null. The TextUtils check then treats
            // both null and "" as failure.
            path = data != null && data.getExtras() != null ? saveImage((Bitmap) data.getExtras().get("data")) : null;
            if(!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if(file.exists())
                {
                    Picasso.with(getActivity())
                            .load(file)
                            .centerInside()
                            .resize(512, 512)
                            .placeholder(R.drawable.user_default)
                            .into(foto_topup);
                }
                Toasty.success(getActivity(), "Gambar berhasil dipilih" ,Toast.LENGTH_SHORT).show();
            } else {
                Toasty.error(getActivity(), "Gambar gagal dipilih" , Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Scales the bitmap through InformasiUser.scaleDown with 712 and true, encodes it as JPEG at
     * quality 100 and writes it into cache/image under a millisecond timestamp name, for example
     * "Konfirmasi_<millis>.jpg". It returns the absolute path, or "" if the write throws.
     */
    private String saveImage(Bitmap bitmap) {
        bitmap = InformasiUser.scaleDown(bitmap, 712, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String imageFileName = "Konfirmasi_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        File f = new File(getActivity().getCacheDir(), "image");
        //create storage directories, if they don't exist
        if (!f.exists()){
            f.mkdirs();
        }
        try {
            File file = new File(f, imageFileName);
            // createNewFile returns false if the name already exists. The stream below then
            // overwrites that file.
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
            return file.getAbsolutePath();
        } catch (Exception e){
            return "";
        }
    }

    // Session token sent with the upload request
    private String tokenUpload() {
        // The token comes from GueUtils for the current activity and is sent as "tkn" with the
        // upload.
        return GueUtils.token(getActivity());
    }

}
