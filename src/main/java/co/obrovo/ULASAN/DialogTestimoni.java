/*
 * Runs a full-screen dialog that collects one app testimonial. On its first start it asks the
 * server whether this user has already given one, and only an "ok" reply wires up the submit
 * button, the photo picker and the two satisfaction cards. Submitting checks the text, then either
 * uploads a cached photo and saves with the returned path, or saves directly. All three network
 * replies come back through onTaskCompleted, told apart by the request id passed to
 * OkhttpRequester: 1 is the check, 2 the upload and 3 the save. Photos arrive through
 * onActivityResult, are written to the cache directory as JPEG, and their path is kept for the
 * submit step.
 */
package co.obrovo.ULASAN;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import co.obrovo.AKUN.InformasiUser;
import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.BrandUtls;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so that every OkhttpRequester started here reports back to
 * this same instance, which then branches on the request id.
 */
public class DialogTestimoni extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * Guards the initial fetch so that it runs once per fragment instance, even though onStart
     * runs again each time the dialog returns to the foreground.
     */
    Boolean loaded = false;
    TextView txt_judul_testimoni, txt_puas_tidak;
    Button btn_testimoni;
    EditText txt_testimoni_lengkap;
    ImageView foto_testimoni;
    CardView card_tidak_puas, card_puas;
    LinearLayout linier_uploadtesti;
    /* foto */
    private int GALLERY = 1, CAMERA = 2;
    /**
     * Bitmap last decoded from the gallery; the camera branch passes its thumbnail straight to
     * saveImage without storing it here.
     */
    private Bitmap bitmap;
    /**
     * path holds the absolute path of the cached JPEG from the last successful pick; a non-null
     * value makes submit upload first. path_sebelumnya is only read by saveUlasan, as a fallback
     * image path.
     */
    String path, path_sebelumnya;
    /**
     * Either "puas" or "kurang_puas" once the form is active; it is reset to "puas" when the check
     * reply is "ok", so satisfied is the default choice.
     */
    String tingkat_kepuasan = "";
    /**
     * Optional callback, told only after the server confirms the save.
     */
    UlasanListener ulasanListener;

    /**
     * Must be set before the save reply arrives, or the creation goes unreported.
     */
    public void setUlasanListener(UlasanListener ulasanListener) {
        this.ulasanListener = ulasanListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_testimoni, container, false);
        ImageButton img = v.findViewById(R.id.button_close);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        linier_uploadtesti = v.findViewById(R.id.linier_uploadtesti);
        txt_judul_testimoni = v.findViewById(R.id.txt_judul_testimoni);
        txt_puas_tidak = v.findViewById(R.id.txt_puas_tidak);
        txt_testimoni_lengkap =  v.findViewById(R.id.txt_testimoni_lengkap);
        btn_testimoni = v.findViewById(R.id.btn_testimoni);
        card_tidak_puas = v.findViewById(R.id.card_tidak_puas);
        foto_testimoni = v.findViewById(R.id.foto_testimoni);
        card_puas = v.findViewById(R.id.card_puas);
        txt_judul_testimoni.setText("Testimoni aplikasi " + getActivity().getString(R.string.toko_name));
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme set here works with the MATCH_PARENT window size applied in
        // onStart.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Sizing happens in onStart because the dialog window has been created by then; in
            // onCreate getDialog would not yet be usable.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
        if (!loaded) {
            HashMap<String, String> data_kirim = new HashMap<>();
            data_kirim.put("url", getString(R.string.helpclient) + "ulasan/get_testimoni.php");
            data_kirim.put("id_user", GueUtils.id_user(getActivity()));
            // Request id 1 routes the reply to the status check branch of onTaskCompleted.
            new OkhttpRequester(getActivity(), data_kirim, 1, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu...", "Sedang mengambil data", false);
            loaded = true;
            // Brand settings for "testimoni" decide whether the photo row shows; if the key
            // izinkan_gambar is absent, the layout's own visibility is kept.
            if (BrandUtls.getUlasan(getActivity(), "testimoni") != null) {
                JSONObject data = BrandUtls.getUlasan(getActivity(), "testimoni");
                if (data.has("izinkan_gambar")) {
                    if (data.optBoolean("izinkan_gambar")) {
                        linier_uploadtesti.setVisibility(View.VISIBLE);
                    } else {
                        linier_uploadtesti.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Replies with ids 1 and 2 are parsed inside the try, so a malformed reply or any exception
     * while handling them shows an error and closes the dialog. The id 3 reply is handled after
     * the try and is not covered by it.
     */
    @Override
    public void onTaskCompleted(String data, int id) {
        try {
            if (id == 1) {
                JSONObject json = new JSONObject(data);
                // "sudah_ada" means a testimonial already exists; the alert cannot be cancelled,
                // and its only button closes both the alert and this fragment.
                if (json.optString("status").equals("sudah_ada")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Kamu sudah memberikan testimoni")
                            .setMessage("Terimakasih, kamu telah memberikan testimoni di aplikasi " + getActivity().getString(R.string.app_name))
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dismiss();
                                }
                            })
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_check_circle_48px)
                            .show();
                } else if(json.optString("status").equals("failed")){
                    Toasty.error(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismiss();
                } else if (json.optString("status").equals("ok")) {
                    // Sets the default rating before the cards become clickable.
                    tingkat_kepuasan = "puas";
                    btn_testimoni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Validation order: empty text is rejected first, then text under 40
                            // characters, so a 39-character entry is rejected and a 40-character
                            // one passes.
                            if (TextUtils.isEmpty(txt_testimoni_lengkap.getText().toString())) {
                                txt_testimoni_lengkap.setError("Silahkan tulis testimoni anda");
                                txt_testimoni_lengkap.requestFocus();
                            } else {
                                if (txt_testimoni_lengkap.getText().toString().length() < 40) {
                                    txt_testimoni_lengkap.setError("Teks terlalu sedikit, silahkan tulis sedikit lebih panjang.");
                                    txt_testimoni_lengkap.requestFocus();
                                } else {
                                    // With a picked photo the save is chained behind the upload
                                    // and happens from the id 2 reply; without one it is sent at
                                    // once.
                                    if (path != null) {
                                        uploadGambar();
                                    } else {
                                        saveUlasan(null);
                                    }
                                }
                            }
                        }
                    });
                    foto_testimoni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPictureDialog();
                        }
                    });
                    // Card clicks map to setTingkatKepuasan codes: 2 is satisfied and 1 is less
                    // satisfied.
                    card_puas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setTingkatKepuasan(2);
                        }
                    });
                    card_tidak_puas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setTingkatKepuasan(1);
                        }
                    });
                } else {
                    // Any status other than sudah_ada, failed or ok is treated like a failure and
                    // closes the dialog.
                    Toasty.error(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            } else if (id == 2) {
                JSONObject json = new JSONObject(data);
                if (json.optString("status").equals("ok")) {
                    // An ok upload reply with a path saves that server path. An ok reply without a
                    // path, or any other status, warns and saves without an image, so a failed
                    // upload never blocks the testimonial.
                    if (json.has("path")) {
                        saveUlasan(json.optString("path"));
                    } else {
                        Toasty.warning(getActivity(), "Gagal mengupload gambar, ulasan anda akan disimpan tanpa gambar", Toast.LENGTH_LONG).show();
                        saveUlasan(null);
                    }
                } else {
                    Toasty.warning(getActivity(), "Gagal mengupload gambar, ulasan anda akan disimpan tanpa gambar", Toast.LENGTH_LONG).show();
                    saveUlasan(null);
                }
            }
        } catch (Exception e) {
            Toasty.error(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
            dismiss();
        }
        // The save reply is judged by GueUtils.cek_status on the raw text; both outcomes close the
        // dialog, and the listener is notified only on success, right after the dismiss.
        if (id == 3) {
            if (GueUtils.cek_status(getActivity(), data)) {
                Toasty.success(getActivity(), "Terimakasih telah memberi testimoni di " + getActivity().getString(R.string.toko_name)).show();
                dismiss();
                if (ulasanListener != null) {
                    ulasanListener.onUlasanCreated();
                }
            } else {
                Toasty.warning(getActivity(), "Terjadi kesalahan saat menyimpan data").show();
                dismiss();
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Sends the local absolute path as "filename", together with the user id and token; the reply
     * comes back as request id 2.
     */
    private void uploadGambar() {
        HashMap<String, String> data_kirim = new HashMap<>();
        data_kirim.put("url", "https://storage1.upload-host.example/upload_api/ulasan_produk.php");
        String id_user = GueUtils.id_user(getActivity());
        data_kirim.put("id_user", id_user);
        data_kirim.put("filename", path);
        data_kirim.put("tkn", GueUtils.token(getActivity()));
        new OkhttpRequester(getActivity(), data_kirim, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Sedang mengupload gambar", false);
    }
    /**
     * Code 1 highlights the less-satisfied card and code 2 the satisfied card; the chosen card
     * scales to 1.1 and the other back to 1.0, both over 135 ms. Any other code resets both
     * backgrounds, stores "puas" and leaves the label text unchanged.
     */
    private void setTingkatKepuasan(int tk) {
        if (tk == 1) {
            card_tidak_puas.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
            card_puas.setCardBackgroundColor(Color.parseColor("#ffffff"));
            tingkat_kepuasan = "kurang_puas";
            txt_puas_tidak.setText("Kurang Puas");
            card_tidak_puas.animate().scaleX(1.1f).scaleY(1.1f).setDuration(135);
            card_puas.animate().scaleX(1.0f).scaleY(1.0f).setDuration(135);
        } else if (tk == 2) {
            card_tidak_puas.setCardBackgroundColor(Color.parseColor("#ffffff"));
            card_puas.setCardBackgroundColor(Color.parseColor("#ffffd4"));
            tingkat_kepuasan = "puas";
            txt_puas_tidak.setText("Puas");
            card_puas.animate().scaleX(1.1f).scaleY(1.1f).setDuration(135);
            card_tidak_puas.animate().scaleX(1.0f).scaleY(1.0f).setDuration(135);
        } else {
            card_tidak_puas.setCardBackgroundColor(Color.parseColor("#ffffff"));
            card_puas.setCardBackgroundColor(Color.parseColor("#ffffff"));
            tingkat_kepuasan = "puas";
        }
        // The label is made visible on every call, whichever branch ran.
        txt_puas_tidak.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter shadows the path field: it is the server path from the upload reply, or null.
     * When it is null, path_sebelumnya is sent if present, and when both are null no path_gambar
     * key is sent at all.
     */
    private void saveUlasan(String path) {
        HashMap<String, String> data_kirim = new HashMap<>();
        data_kirim.put("url", getString(R.string.helpclient) + "ulasan/set_testimoni.php");
        data_kirim.put("id_user", GueUtils.id_user(getActivity()));
        if (path != null) {
            data_kirim.put("path_gambar", path);
        } else {
            if (path_sebelumnya != null) {
                data_kirim.put("path_gambar", path_sebelumnya);
            }
        }
        data_kirim.put("testimoni", txt_testimoni_lengkap.getText().toString());
        // Sends whichever rating was last chosen, or "puas" if no card was clicked.
        data_kirim.put("tingkat_kepuasan", tingkat_kepuasan);
        new OkhttpRequester(getActivity(), data_kirim, 3, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu...", "Sedang menyimpan testimoni", false);
    }

    private void showPictureDialog() {
        // Both camera and storage read access must be granted before the chooser appears;
        // otherwise they are requested with code 1 and the flow continues in
        // onRequestPermissionsResult.
        String[] kamera_sp = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!InformasiUser.hasPermissions(getActivity(), kamera_sp)) {
            // Requesting through the fragment delivers the result to this fragment's
            // onRequestPermissionsResult rather than only to the activity.
            requestPermissions(kamera_sp, 1);
        } else {
            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
            pictureDialog.setTitle("Pilih gambar");
            pictureDialog.setIcon(R.drawable.ic_camera_alt);
            String[] pictureDialogItems = {
                    "Camera",
                    "Gallery",
            };
            pictureDialog.setItems(pictureDialogItems,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Item index 0 opens the camera and index 1 the gallery, in the order
                            // of pictureDialogItems.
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

    private void choosePhotoFromGallary() {
        // Picks from external media images; the result returns to onActivityResult with request
        // code GALLERY, which is 1.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        // Without EXTRA_OUTPUT the capture intent returns only a small thumbnail bitmap in the
        // "data" extra, and that thumbnail is what onActivityResult saves.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request in showPictureDialog; permission request codes are separate
        // from the activity result codes GALLERY and CAMERA.
        if (requestCode == 1) {
            // When both requested permissions are granted, the same chooser as in
            // showPictureDialog is shown, so the user does not have to tap the photo again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
                pictureDialog.setTitle("Pilih gambar");
                pictureDialog.setIcon(R.drawable.ic_camera_alt);
                String[] pictureDialogItems = {
                        "Camera",
                        "Gallery",
                };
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
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // true when a permission can no longer be requested from inside the app
                Boolean showRationale = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                        showRationale = true;
                    }
                }
                // The dialog sends the user to this app's details page in system settings,
                // identified by a package URI built from the app's own package name.
                if (showRationale) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Aplikasi " + getString(R.string.app_name) + " memerlukan izin untuk mengakses file untuk foto ulasan.\n\nSilahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                            .setPositiveButton("Periksa Pengaturan", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Rationale is still allowed, so only a warning is shown; tapping the photo
                    // again asks for the permissions once more.
                    Toasty.warning(getActivity(), "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                }
            } else {
                // Before Android M, permissions are granted at install time and cannot be
                // requested at runtime, so only a warning is possible here.
                Toasty.warning(getActivity(), "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
            }
        }
    }

    /**
     * Passes the bitmap to InformasiUser.scaleDown with 512 and true, encodes it as JPEG at
     * quality 100 and writes it under the cache directory's image folder as Konfirmasi_ followed
     * by the current time in milliseconds and .jpg. It returns the absolute path, or an empty
     * string on any exception, which both callers treat as a failed pick.
     */
    private String saveImage(Bitmap myBitmap) {
        myBitmap = InformasiUser.scaleDown(myBitmap, 512, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        Calendar c = Calendar.getInstance();
        String filename = "Konfirmasi_" + c.getTimeInMillis() + ".jpg";
        File folderGambar = new File(
                getActivity().getCacheDir(), "image");
        // have the object build the directory structure, if needed.
        if (!folderGambar.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, the file write
            // below throws and the method returns an empty string.
            folderGambar.mkdirs();
        }

        try {
            File f = new File(folderGambar, filename);
            // The millisecond timestamp in the name keeps each new pick from overwriting an
            // earlier cached file.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            return f.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns early and leaves path as it was, so an earlier successful
        // pick is still uploaded on submit.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Gallery result: the content URI is decoded through MediaStore, re-saved to the cache,
        // and previewed; a decoding IOException shows two toasts and leaves path unchanged.
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    path = saveImage(bitmap);
                    // An empty path means saveImage failed, so no preview is loaded and a failure
                    // toast is shown instead.
                    if (!path.isEmpty()) {
                        File picture_bukti = new File(path);
                        if (picture_bukti.exists()) {
                            // Picasso fits the cached file inside a 512 by 512 box for the preview
                            // and shows the box drawable while it loads.
                            Picasso.with(getActivity())
                                    .load(picture_bukti)
                                    .centerInside()
                                    .resize(512, 512)
                                    .placeholder(R.drawable.box)
                                    .into(foto_testimoni);
                        }
                        Toasty.success(getActivity(), "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
                    } else {
                        Toasty.error(getActivity(), "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                    Toasty.error(getActivity(), "Gagal Memilih Gambar :(", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == CAMERA) {
            // Camera result: the thumbnail comes from the "data" extra, and path becomes null when
            // there is no intent or no extras; TextUtils.isEmpty then treats null and the empty
            // string from saveImage the same way.
            path = data != null && data.getExtras() != null ? saveImage((Bitmap) data.getExtras().get("data")) : null;
            if (!TextUtils.isEmpty(path)) {
                File picture_bukti = new File(path);
                if (picture_bukti.exists()) {
                    Picasso.with(getActivity())
                            .load(picture_bukti)
                            .centerInside()
                            .resize(512, 512)
                            .placeholder(R.drawable.box)
                            .into(foto_testimoni);
                }
                Toasty.success(getActivity(), "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
            } else {
                Toasty.error(getActivity(), "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
