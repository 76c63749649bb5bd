/*
 * A full-screen dialog that lets the current user give a product a star rating, a written review
 * and an optional photo. The arguments carry either a payment number or a product id. onStart
 * sends one fetch (request code 1). onTaskCompleted, the single callback for every request, then
 * either fills the form for one product or lets the user pick from several and fetches again. On
 * submit, a newly picked photo is uploaded first (code 2) and its returned path is saved with the
 * review (code 3); with no new photo only the save runs. A listener set from outside is told when
 * a save succeeds.
 */
package co.obrovo.ULASAN;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogUlasan extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * Widgets bound once in onCreateView; the response handler and saveUlasan read and write them
     * later, so they must not be touched before the view exists.
     */
    RatingBar ratingBar;
    Switch switch_anonim;
    TextView txt_rating, txt_judul_barang_ulasan, txt_deskripsi_singkat,ulasan_title;
    ImageView img_produk_ulasan,foto_ulasan;
    EditText txt_ulasan_lengkap;
    Bundle bundle;
    /**
     * Exactly one of these is taken from the arguments. id_barang is also overwritten by each
     * fetch response and by the product chooser, and saveUlasan sends it.
     */
    String id_barang,nomor_pembayaran;
    Button btn_ulasan;
    /**
     * Absolute path of the photo just picked and saved to the cache, or null when none was picked
     * in this dialog. A non-null value makes submit upload before saving.
     */
    private String path = null;
    /**
     * URL of the photo already attached to an earlier review, taken from the fetch response.
     * saveUlasan resends it when no new upload path is available, so the old photo is kept.
     */
    String path_sebelumnya=null;
    private Bitmap bitmap;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery pick
     * from a camera capture.
     */
    private int GALLERY = 1, CAMERA = 2;
    LinearLayout linier_uploadulasan;
    CardView card_ulasan;
    UlasanListener ulasanListener;
    /**
     * Guards onStart so that the fetch runs once per dialog instance, not again each time the
     * dialog returns to the foreground.
     */
    Boolean loaded=false;

    /**
     * Optional callback. If it is never set, a successful save just closes the dialog.
     */
    public void setUlasanListener(UlasanListener ulasanListener){
        this.ulasanListener=ulasanListener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_ulasan, container, false);
        ImageButton button_close = v.findViewById(R.id.button_close);
        // Fixed at five stars, so the change listener below only has to map the whole values 0 to
        // 5.
        ratingBar = v.findViewById(R.id.ratingBar);
        ratingBar.setNumStars(5);
        txt_rating = v.findViewById(R.id.txt_rating);
        txt_judul_barang_ulasan = v.findViewById(R.id.txt_judul_barang_ulasan);
        txt_deskripsi_singkat = v.findViewById(R.id.txt_deskripsi_singkat);
        img_produk_ulasan = v.findViewById(R.id.img_produk_ulasan);
        ulasan_title = v.findViewById(R.id.ulasan_title);
        foto_ulasan = v.findViewById(R.id.foto_ulasan);
        switch_anonim = v.findViewById(R.id.switch_anonim);
        txt_ulasan_lengkap = v.findViewById(R.id.txt_ulasan_lengkap);
        btn_ulasan = v.findViewById(R.id.btn_ulasan);
        linier_uploadulasan = v.findViewById(R.id.linier_uploadulasan);
        card_ulasan = v.findViewById(R.id.card_ulasan);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



        // Gives each whole star value a label and colour. A value of 0 is pushed back to one star,
        // so the bar cannot be cleared to empty; fractional values match no branch and leave the
        // label as it was.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if(v==1){
                    txt_rating.setText("Buruk Sekali");
                    txt_rating.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                }else if(v==2){
                    txt_rating.setText("Tidak bagus");
                    txt_rating.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                }else if(v==3){
                    txt_rating.setText("Cukup");
                    txt_rating.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                }else if(v==4){
                    txt_rating.setText("Baik");
                    txt_rating.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                }else if(v==5){
                    txt_rating.setText("Baik Sekali");
                    txt_rating.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                }
                else if (v==0){
                    ratingBar.setRating(1.0f);
                }
            }
        });

        // The arguments decide what is fetched. If both keys are present the payment number wins
        // and id_barang stays null.
        if (getArguments() == null) {
            dismiss();
        } else {
            bundle = getArguments();
            if (bundle.containsKey("nomor_pembayaran")) {
                nomor_pembayaran = bundle.getString("nomor_pembayaran");
            } else if (bundle.containsKey("id_barang")) {
                    id_barang = bundle.getString("id_barang");
            }
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the framework builds the dialog, or the full-screen
        // theme would not apply.
        int style = DialogFragment.STYLE_NORMAL;
        setStyle(style, R.style.AppTheme_FullScreenDialog);
    }
    @Override
    public void onStart() {
        super.onStart();

        // Stretches the window to full screen and sets the slide animation on every start, because
        // the window only exists once the dialog is shown.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
        if(loaded==false) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("url", getString(R.string.helpclient) + "ulasan/get_ulasan.php");

            // The product id takes priority over the payment number. With neither, it returns
            // before setting loaded, so nothing is fetched and the form stays unfilled.
            if (id_barang != null) {
                data.put("id_barang", id_barang);
            } else {
                if (nomor_pembayaran == null) {
                    return;
                } else {
                    data.put("nomor_pembayaran", nomor_pembayaran);
                }
            }

            data.put("id_user", GueUtils.id_user(getActivity()));
            // Request code 1 routes the response to the fetch branch of onTaskCompleted.
            new OkhttpRequester(getActivity(), data, 1, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu...", "Sedang mengambil data", false);
            loaded=true;
        }
    }

    /**
     * Runs after a product is picked from the chooser. It re-fetches by product id only, and the
     * answer comes back through the same request code 1 branch, which then fills the form. If the
     * dialog is no longer visible it simply closes.
     */
    private void loadId_barang(){

        if(isVisible()) {
            if (id_barang != null) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("url", getString(R.string.helpclient) + "ulasan/get_ulasan.php");
                data.put("id_barang", id_barang);
                data.put("id_user", GueUtils.id_user(getActivity()));
                new OkhttpRequester(getActivity(), data, 1, this);
                GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu...", "Sedang mengambil data", false);
            }
        } else {
            dismiss();
        }
    }
    @Override
    public void onTaskCompleted(String hasil, int req) {
        if(isAdded()) {
            try {
                if (req == 1) {
                    JSONObject json = new JSONObject(hasil);
                    // "none" means the server found nothing to review, so the form is left hidden.
                    if (!json.optString("data_barang").equals("none")) {
                        JSONArray array = json.getJSONArray("data_barang");
                        if (array.length() == 1) {
                            JSONObject object = array.getJSONObject(0);
                            // Replaces any id held so far with the one from the server, so submit
                            // always targets the product being shown.
                            id_barang = object.optString("id_barang");
                            // The server can send an empty string or the text "null" for a missing
                            // image; both are skipped so Picasso gets no empty URL.
                            if (!object.optString("url_gambar_barang").equals("") && !object.optString("url_gambar_barang").equals("null")) {
                                Picasso.with(getActivity()).load(object.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).into(img_produk_ulasan);
                            }
                            txt_judul_barang_ulasan.setText(object.optString("nama_barang"));

                            // Shortens long names for the title bar only. For example, a
                            // 40-character name becomes its first 35 characters followed by "...",
                            // while the full name still shows in txt_judul_barang_ulasan.
                            if(object.optString("nama_barang").length()>35){
                            String nama = object.optString("nama_barang").substring(0,35);
                            ulasan_title.setText("Ulas Produk "+nama+"...");
                            }else{
                                ulasan_title.setText("Ulas Produk "+object.optString("nama_barang"));
                            }
                            // Fields that are still "null" mean no earlier review exists, so the
                            // blank defaults stay; otherwise the earlier rating, photo, text and
                            // anonymity are restored for editing.
                            if(!object.optString("rating").equals("null")){
                                ratingBar.setRating(object.optLong("rating"));
                            }
                            if (!object.optString("url_gambar_ulasan").equals("") && !object.optString("url_gambar_ulasan").equals("null")) {
                                Picasso.with(getActivity()).load(object.optString("url_gambar_ulasan")).placeholder(R.drawable.progress_image).into(foto_ulasan);
                                path_sebelumnya=object.optString("url_gambar_ulasan");
                            }
                            if (!object.optString("isi_ulasan").equals("null")) {
                                txt_ulasan_lengkap.setText(object.optString("isi_ulasan"));
                            }
                            if(!object.optString("anonim").equals("null")) {
                                // Only a value of 1 turns the switch on; any other value leaves it
                                // in its layout default.
                                if (object.optInt("anonim") == 1) {
                                    switch_anonim.setChecked(true);
                                }
                            }
                            // Click handlers are attached only here, after a single product has
                            // loaded, so the photo and submit buttons do nothing before that.
                            foto_ulasan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPictureDialog();
                                }
                            });

                            btn_ulasan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The rating is cast to int before the check. With the
                                    // listener above the bar rarely sits at 0, but this still
                                    // blocks a submit with no stars.
                                    if((int)ratingBar.getRating()==0){
                                        Toasty.info(getActivity(),"Silahkan beri rating terlebih dulu",Toast.LENGTH_SHORT).show();
                                    }else{
                                        if (id_barang == null) {
                                            Toasty.warning(getActivity(), "Terjadi kesalahan saat mengolah data, silahkan buka ulang aplikasi", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A new local photo goes through upload first; the
                                            // request code 2 branch then calls saveUlasan. With no
                                            // new photo it saves at once, keeping any earlier
                                            // photo URL.
                                            if (path != null) {
                                                uploadGambar();
                                            } else {
                                                saveUlasan(null);
                                            }
                                        }
                                    }

                                }
                            });
                            // The card is shown only after data has loaded, so a failed or empty
                            // fetch leaves the form hidden.
                            card_ulasan.setVisibility(View.VISIBLE);

                            // Store settings decide whether the photo section is offered. If the
                            // settings or the izinkan_gambar key are missing, the section keeps
                            // its layout visibility.
                            if (BrandUtls.getUlasan(getActivity(), "ulasan") != null) {
                                JSONObject obj = BrandUtls.getUlasan(getActivity(), "ulasan");
                                if (obj.has("izinkan_gambar")) {
                                    boolean gambar = obj.optBoolean("izinkan_gambar");
                                    if (gambar == true) {
                                        linier_uploadulasan.setVisibility(View.VISIBLE);
                                    } else {
                                        linier_uploadulasan.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else if (array.length() > 1) {
                            // Several products share the payment, so the user picks one. The two
                            // lists are filled in step, so the tapped index i gives the matching
                            // id.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Pilih produk yang ingin diulas");

                            ArrayList<String> nama_list = new ArrayList<String>();
                            final ArrayList<String> id_barang_list = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                nama_list.add(object.optString("nama_barang"));
                                id_barang_list.add(object.optString("id_barang"));
                            }

                            builder.setItems(nama_list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    id_barang = id_barang_list.get(i);
                                    loadId_barang();
                                }
                            });
                            builder.show();

                        }
                    }
                } else if (req == 2) {
                    JSONObject json = new JSONObject(hasil);
                    // Any upload failure still saves the review, but without the new photo:
                    // saveUlasan(null) falls back to path_sebelumnya if an earlier photo exists.
                    if (json.optString("status").equals("ok")) {
                        if (json.has("path")) {
                            // The server path of the uploaded file is what gets stored with the
                            // review, not the local cache path.
                            saveUlasan(json.optString("path"));
                        } else {
                            Toasty.warning(getActivity(), "Gagal mengupload gambar, ulasan anda akan disimpan tanpa gambar", Toast.LENGTH_LONG).show();
                            saveUlasan(null);
                        }
                    } else {
                        Toasty.warning(getActivity(), "Gagal mengupload gambar, ulasan anda akan disimpan tanpa gambar", Toast.LENGTH_LONG).show();
                        saveUlasan(null);
                    }
                } else if (req == 3) {
                    // On success the dialog closes first and then notifies the listener. On
                    // failure it also closes, so the user has to reopen it to try again.
                    if(GueUtils.cek_status(getActivity(),hasil)==true){
                        Toasty.success(getActivity(),"Terimakasih telah memberi ulasan di aplikasi "+getActivity().getString(R.string.toko_name)).show();
                        dismiss();
                        if(ulasanListener !=null){
                            ulasanListener.onUlasanCreated();
                        }
                    } else {
                        Toasty.warning(getActivity(), "Terjadi kesalahan saat menyimpan data").show();
                        dismiss();
                    }
                }
            } catch (Exception e) {
                Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    //membuat fungsi upload gambar ke server
    private void uploadGambar() {
        // Sends the cached file's local path under "filename" together with the user id and token,
        // and uses request code 2 so the reply starts the save step.
        HashMap<String, String> hashupload = new HashMap<String, String>();
        hashupload.put("url", "https://storage1.reviews.example/upload_api/ulasan_produk.php");
        String id_user = GueUtils.id_user(getActivity());
        hashupload.put("id_user", id_user);
        hashupload.put("filename", path);
        String tkn = GueUtils.token(getActivity());
        hashupload.put("tkn", tkn);
        new OkhttpRequester(getActivity(), hashupload, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Sedang mengupload gambar", false);
    }

    /**
     * Builds the save request. The picture field comes from the new upload path if there is one,
     * else from the earlier review's photo URL, and is left out if neither exists. The rating is
     * sent as a whole number, so 3.5 stars would be sent as "3". An empty review text is left out
     * rather than sent blank.
     */
    private void saveUlasan(String gambar) {
        HashMap<String, String> hashRequest = new HashMap<String, String>();
        hashRequest.put("url", getString(R.string.helpclient) + "ulasan/set_ulasan.php");
        hashRequest.put("id_barang", id_barang);
        hashRequest.put("id_user",GueUtils.id_user(getActivity()));
        if (gambar != null) {
            hashRequest.put("path_gambar", gambar);
        } else {
            if (path_sebelumnya != null) {
                hashRequest.put("path_gambar", path_sebelumnya);
            }
        }
        if (switch_anonim.isChecked()) {
            hashRequest.put("anonim", "1");
        } else {
            hashRequest.put("anonim", "0");
        }
        hashRequest.put("rating", String.valueOf((int)ratingBar.getRating()));



        if (!TextUtils.isEmpty(txt_ulasan_lengkap.getText().toString())) {
            hashRequest.put("ulasan", txt_ulasan_lengkap.getText().toString());
        }
        new OkhttpRequester(getActivity(), hashRequest, 3, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu...", "Sedang menyimpan ulasan produk", false);

    }

    //untuk dialog upload gambar
    private void showPictureDialog() {
        // Both camera and storage access are required before the chooser opens. Request code 1
        // sends the answer to onRequestPermissionsResult, which opens the same chooser once both
        // are granted.
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (!InformasiUser.hasPermissions(getActivity(), PERMISSIONS)) {
            requestPermissions(PERMISSIONS, 1);
        } else {
            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
            pictureDialog.setTitle("Pilih gambar");
            pictureDialog.setIcon(R.drawable.ic_camera_alt);
            String[] pictureDialogItems = {
                    "Camera",
                    "Gallery"};
            pictureDialog.setItems(pictureDialogItems,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The item index follows the array order: 0 opens the camera and 1
                            // opens the gallery.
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

    //fungsi dialog upload gambar
    private void choosePhotoFromGallary() {
        // The pick result comes back in onActivityResult under GALLERY as a content URI.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    //untuk membuka kamera
    private void takePhotoFromCamera() {
        // No output file is given, so the camera app returns only a small bitmap in the "data"
        // extra, which onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Both grants are checked in the order they were requested, camera first and storage
            // second. When both are granted it shows the same Camera/Gallery chooser as
            // showPictureDialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
                pictureDialog.setTitle("Pilih gambar");
                pictureDialog.setIcon(R.drawable.ic_camera_alt);
                String[] pictureDialogItems = {
                        "Camera",
                        "Gallery"};
                pictureDialog.setItems(pictureDialogItems,
                        new DialogInterface.OnClickListener() {
                            @Override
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
                // A permission that was denied with no rationale to show can no longer be
                // requested in the app, so the user is offered the app's system settings page
                // instead of a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Boolean kebutuhan_settings = false;
                    // One such permission is enough to switch to the settings path.
                    for (String permission : permissions) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        if (!showRationale) {
                            kebutuhan_settings = true;
                        }
                    }
                    if (kebutuhan_settings) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Aplikasi " + getString(R.string.app_name) + " memerlukan izin untuk mengakses file untuk foto ulasan.\n\nSilahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                                .setPositiveButton("Periksa Pengaturan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A "package" URI naming this app opens its own details
                                        // screen in system settings.
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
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
    //memperkecil ukuran gambar
    @NonNull
    private String saveImage(Bitmap myBitmap) {
        // Passes a 512 limit to the shared scaling helper, then writes the image as full-quality
        // JPEG. It returns the absolute path of a new file in the cache's "image" folder, or an
        // empty string if any step fails; callers treat empty as a failed pick.
        Bitmap bitmap_scaledown = InformasiUser.scaleDown(myBitmap, 512, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap_scaledown.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The file name includes the current time in milliseconds, so each pick gets a new file
        // instead of overwriting the last one.
        String fname = "Konfirmasi_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        File folder = new File(getActivity().getCacheDir(), "image");
        // The folder is created on first use because the cache directory starts without it.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fname);
        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
            return file.getAbsolutePath();

        } catch (Exception io) {
            return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick changes nothing, so any photo chosen earlier stays set.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == GALLERY) {
                if (data != null) {
                    Uri contentURI = data.getData();
                    try {
                        // Loads the full-size picture from the content URI, then saveImage writes
                        // a scaled copy. The path of that copy is what gets uploaded.
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                        path = saveImage(bitmap);
                        // The preview is loaded from the saved copy and not from the URI, so it
                        // shows exactly the file that will be uploaded.
                        if (!path.isEmpty()) {
                            File targetFile = new File(path);
                            if (targetFile.exists()) {
                                Picasso.with(getActivity())
                                        .load(targetFile)
                                        .centerInside().resize(512, 512)
                                        .placeholder(R.drawable.box)
                                        .into(foto_ulasan);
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
                // The camera thumbnail follows the same save and preview steps as a gallery pick.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                path = saveImage(thumbnail);
                if (!TextUtils.isEmpty(path)) {
                    File targetFile = new File(path);
                    if (targetFile.exists()) {
                        Picasso.with(getActivity())
                                .load(targetFile)
                                .centerInside().resize(512, 512)
                                .placeholder(R.drawable.box)
                                .into(foto_ulasan);
                    }
                    Toasty.success(getActivity(), "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
                } else {
                    Toasty.error(getActivity(), "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
