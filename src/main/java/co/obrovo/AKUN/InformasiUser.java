/*
 * Edits the signed-in user's profile: on create it loads the account from the server and fills the
 * form, and on save it sends the form back, uploading a newly picked photo first when there is
 * one. Every server call goes through OkhttpRequester with an integer id, and onTaskCompleted
 * routes the reply by that id: 1 is load, 2 is save, and 3 is photo upload, which chains into a
 * save. The field `path` holds the local file of a photo that has been picked but not uploaded,
 * and back navigation checks it to offer saving. The `close` flag tells a successful save to
 * finish the activity. The last known photo URL is kept in SharedPreferences so it can be shown
 * without the network.
 */
package co.obrovo.AKUN;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InformasiUser extends AppCompatActivity implements AsyncTaskCompleteListener {

    private EditText i_nama, i_telepon, i_email, i_tanggal_lahir;
    private Spinner jenis_kelamin;
    private Button simpan_info;
    private ProgressBar progress_info;
    /**
     * The "settings" preferences, which keep the last known profile photo URL under a single key.
     * onCreate reads it for an offline preview and addData writes it.
     */
    private SharedPreferences foto_cache;
    private SimpleDateFormat dateFormatter;
    private ImageView i_foto_user;
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them.
     */
    private int GALLERY = 1, CAMERA = 2;
    /**
     * Absolute path of the cached PNG picked but not yet uploaded, or null when nothing is
     * pending. It is set in onActivityResult and cleared after an upload completes or in
     * simpan_data.
     */
    private String path = null;
    /**
     * File name of the most recently saved image, rebuilt on every saveImage call.
     */
    private String lokasi = "";
    /**
     * Set only by the "Simpan" choice in cek_path, so that simpan_data finishes the activity after
     * a successful save.
     */
    private Boolean close = false;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informasi_user);
        foto_cache = getSharedPreferences("settings", MODE_PRIVATE);

        progress_info = findViewById(R.id.progressBar2);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        i_nama = findViewById(R.id.i_nama);
        i_telepon = findViewById(R.id.i_nomor_telepon);
        i_email = findViewById(R.id.i_email);
        i_tanggal_lahir = findViewById(R.id.i_tanggal_lahir);
        jenis_kelamin = findViewById(R.id.spinner_jenis_kelamin);

        i_foto_user = findViewById(R.id.i_foto_user);

        // show the cached profile photo without hitting the network
        if(!foto_cache.getString("uylfb67t8gvuig76b7","none")
                .equals("none") && !foto_cache.getString("uylfb67t8gvuig76b7","none").equals("")){
            Picasso.with(this)
                    .load(foto_cache.getString("uylfb67t8gvuig76b7","none"))
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .centerCrop()
                    .resize(512,512)
                    .placeholder(R.drawable.user_default)
                    .into(i_foto_user);
        }

        simpan_info = findViewById(R.id.simpan_info);

        //spinner jenis kelamin
        String[] arr_pilih = new String[]{"Laki-laki", "Perempuan"};

        // Application of the Array to the Spinner
        ArrayAdapter spinnerArrayAdapters = new ArrayAdapter(this, android.R.layout.simple_spinner_item, arr_pilih);
        spinnerArrayAdapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down vieww
        jenis_kelamin.setAdapter(spinnerArrayAdapters);

        // The birth date is filled only through the picker dialog, which writes yyyy-MM-dd text.
        i_tanggal_lahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        // The save-button and photo click listeners are attached only in addData, after a load
        // response parses, so until then tapping either one does nothing.
        getData();
    }

    /**
     * Two-step save. With a pending photo it sends upload request 3 carrying the local file path,
     * and onTaskCompleted then calls saveInfoUser with the server's path. Without one it saves the
     * text fields directly. Any exception while building the upload falls back to saving the text
     * fields only.
     */
    private void saveNewIcon() {
        try {
            if(path != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", "https://storage1.uploads.example/upload_api/add_fotoprofil.php");
                params.put("id_user", GueUtils.id_user(this));
                params.put("filename", path);
                // The token is the session token of the logged-in user.
                params.put("tkn", tokenUpload());

                // The requester is not kept; its reply is expected in onTaskCompleted with code
                // 3, the value passed here.
                new OkhttpRequester(this, params, 3, this);

                GueUtils.showSimpleProgressDialog(this, "Silahkan Tunggu","Mengupload foto profil",false);
            }else{
                saveInfoUser(null);
            }
        }catch (Exception e){
            saveInfoUser(null);
        }
    }

    /**
     * Posts the form to the same endpoint getData reads from; "simpan"="ya" marks it as a save.
     * "url_path" is added only when an upload returned a server path. The reply arrives as code
     * 2 and goes to simpan_data.
     */
    private void saveInfoUser(String path){
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.helpclient)+"akun/info_akun.php");
        params.put("id_user", GueUtils.id_user(this));
        params.put("nama_user", i_nama.getText().toString());
        params.put("tanggal_lahir", i_tanggal_lahir.getText().toString());
        // Always one of the two strings from arr_pilih.
        params.put("jenis_kelamin", jenis_kelamin.getSelectedItem().toString());
        params.put("nomor_telepon", i_telepon.getText().toString());
        if(path!=null)try{params.put("url_path", path);}catch (Exception e){}
        params.put("simpan", "ya");
        new OkhttpRequester(this, params, 2, this);

        GueUtils.showSimpleProgressDialog(this, "","Menyimpan Perubahan",false);
    }

    /**
     * Loads the current account fields; the reply arrives as code 1 and goes to addData.
     */
    private void getData(){
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.helpclient)+"akun/info_akun.php");
        params.put("r", getString(R.string.width_sign_title));
        params.put("id_user", GueUtils.id_user(this));
        new OkhttpRequester(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String s, int code) {
        if (code == 1){
            // Hidden before parsing, so the spinner disappears even if the response is malformed.
            progress_info.setVisibility(View.GONE);
            addData(s);
        }else if (code == 2){
            simpan_data(s);
        }else if(code==3){
            // upload finished: clear the cached images
            try{
                // Runs whether or not the upload succeeded. It deletes every file in cache/image
                // whose name contains "jpg" or "png", including the picked photo, and clears path,
                // so a failed upload also discards the pending photo.
                if(path!=null){
                    File cache = new File(getCacheDir(), "image");
                    if (cache.exists() && cache.isDirectory() && cache.listFiles().length > 0) {
                        for (File k : cache.listFiles()) {
                            if (k.getName().contains("jpg") ||
                                    k.getName().contains("png")) {
                                k.delete();
                            }
                        }
                    }
                    path = null;
                }
            }catch (Exception e){}
            try{
                // Only status "ok" continues to saveInfoUser with the server's "path". Any other
                // status or unparsable JSON ends the flow without saving the form, with a message.
                JSONObject object = new JSONObject(s);
                if(object.optString("status").equals("ok")){
                    saveInfoUser(object.optString("path"));
                }else{
                    gagalUpload();
                }
            }catch (Exception e){
                gagalUpload();
            }
        }
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array returns true without checking anything.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one showPictureDialog uses.
        if(requestCode == 1){
            // Only the first two results are checked, CAMERA and WRITE_EXTERNAL_STORAGE in
            // showPictureDialog's order. For example, if those two are granted and
            // READ_EXTERNAL_STORAGE is denied, the chooser still opens.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Same chooser as showPictureDialog: item 0 opens the camera and item 1 the
                // gallery.
                AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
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
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Becomes true if shouldShowRequestPermissionRationale is false for any
                    // requested permission, as it is after "don't ask again". That case gets the
                    // dialog pointing to settings; otherwise only a toast is shown.
                    Boolean showRationale = false;
                    for (String perm : permissions) {
                        if (!shouldShowRequestPermissionRationale(perm)) {
                            showRationale = true;
                        }
                    }

                    if (showRationale){
                        new AlertDialog.Builder(this)
                                .setMessage("Aplikasi "+getString(R.string.app_name)+" memerlukan izin mengakses gambar untuk konfirmasi pembayaran.\n\nSilahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                                .setNeutralButton("Periksa Pengaturan",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // A "package" URI with this app's name opens this
                                                // app's own details page in system settings.
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retrying repeats the permission check, which requests
                                        // again if anything is still missing.
                                        showPictureDialog();
                                    }
                                })
                                .show();
                    }else{
                        Toasty.warning(InformasiUser.this, "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                    }
                }else{
                    Toasty.warning(InformasiUser.this, "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                }
            }
        }
    }

    /**
     * If any of the five permissions is missing, requests them all with code 1, and
     * onRequestPermissionsResult shows the chooser once they are granted. Otherwise it shows the
     * camera/gallery chooser immediately.
     */
    private void showPictureDialog(){
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
        };

        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS , 1 );
        }else{
            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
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
        }
    }

    /**
     * The picked image's content URI comes back in onActivityResult under the GALLERY code.
     */
    private void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        // No output file is given, so the camera app returns only a small thumbnail bitmap in the
        // "data" extra, which onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling keeps any photo picked earlier pending.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                if (resultCode == RESULT_OK) {
                    try {
                        // The full-size gallery image is decoded here; saveImage scales it down
                        // before writing.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                        path = saveImage(bitmap);
                        // saveImage returns "" when writing fails, so path then holds "" rather
                        // than null and uploaded() still reports a pending photo.
                        if(path!=null && !path.isEmpty()){
                            File img = new File(path);
                            if(img.exists()){
                                Picasso.with(this)
                                        .load(img)
                                        .centerInside()
                                        .resize(512,512)
                                        .placeholder(R.drawable.user_default)
                                        .into(i_foto_user);
                            }
                            Toasty.success(this, "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
                        }else{
                            Toasty.warning(this, "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
                        }

                    } catch (IOException e) {
                        Toasty.error(InformasiUser.this, "Gagal Memilih Gambar :(", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == CAMERA) {
            if (resultCode == RESULT_OK) {
                // The camera thumbnail is taken from the intent extras under "data".
                path = data != null && data.getExtras() != null ? saveImage((Bitmap) data.getExtras().get("data")) : "";
                File img = new File(path);
                if(img.exists()){
                    Picasso.with(this)
                            .load(img)
                            .centerInside()
                            .resize(512,512)
                            .placeholder(R.drawable.user_default)
                            .into(i_foto_user);
                    Toasty.success(this, "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
                }else{
                    path = null;
                    Toasty.warning(this, "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
                }
            }else{
                return;
            }
        }
    }

    /**
     * Scales the bitmap to fit a 520-pixel box, encodes it as PNG and writes it to
     * cache/image/user_<millis>.png. It returns the absolute path, or "" on an IOException. The
     * timestamp keeps each pick's name distinct, and onTaskCompleted later clears the whole
     * directory.
     */
    private String saveImage(Bitmap bitmap) {
        Bitmap bitmapResized = scaleDown(bitmap, 520, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 does not change the output.
        bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        lokasi = "user_"+ Calendar.getInstance().getTimeInMillis() + ".png";

        final File directory = new File(this.getCacheDir(), "image");
        if(!directory.exists()){
            directory.mkdirs();
        }
        final File tmpFile = new File(directory, lokasi);

        try {
            tmpFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(tmpFile);
            fos.write(bytes.toByteArray());
            fos.close();

            return tmpFile.getAbsolutePath();
        } catch (IOException e) {

        }
        return "";
    }

    /**
     * Expects the save reply as {"data":[{"status":...}]}. In the photo flow, onTaskCompleted has
     * already set path to null before saving, so the reopen hint appears only when path is still
     * set, as after saveNewIcon fell back to saveInfoUser(null) on an exception.
     */
    private void simpan_data(String s){
        Boolean tutup = close;
        close = false;
        try{
            JSONObject b = new JSONObject(s);
            JSONObject object = b.getJSONArray("data").getJSONObject(0);
            if(object.optString("status").equals("ok")){
                if(path != null) {
                    Toasty.info(this, "Buka ulang aplikasi untuk melihat perubahan", Toast.LENGTH_LONG, true).show();
                    path = null;
                }else{
                    Toasty.success(this, "Perubahan berhasil disimpan", Toast.LENGTH_LONG, true).show();
                }
                // After a save started from the back dialog, a successful result closes the
                // screen; a failure keeps it open.
                if(tutup)finishkan();
            }else if(object.optString("status").equals("failed")){
                Toasty.error(this, "Perubahan gagal disimpan", Toast.LENGTH_LONG, true).show();
            }else{
                Toasty.error(this, "Terjadi kesalahan saat menyimpan data, coba lagi nanti", Toast.LENGTH_LONG, true).show();
            }
        }catch (JSONException jse){
            Toasty.error(this, "Terjadi kesalahan saat menyimpan data, coba lagi nanti", Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * The ratio is the smaller of max/width and max/height, so the longer side becomes max and the
     * aspect ratio is kept. For 4000x3000 with 520, the ratio is min(0.13, 0.1733) = 0.13, giving
     * 520x390. Smaller images are enlarged: 200x100 gives 2.6, so 520x260.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

    /**
     * Fills the form from data[0] of the load reply and then attaches the save and photo
     * listeners. A JSONException skips everything after the failing step.
     */
    private void addData(String s) {
        try {
            JSONObject b = new JSONObject(s);
            JSONObject object = b.getJSONArray("data").getJSONObject(0);
            i_nama.setText(object.optString("nama_user"));
            i_telepon.setText(object.optString("nomor_telepon"));
            // The phone field is locked only when the server has a number and GueUtils.getVerifHp
            // reports it verified.
            if(!object.optString("nomor_telepon").equals("") && GueUtils.getVerifHp(this)){
                i_telepon.setEnabled(false);
            }
            i_email.setText(object.optString("email_user"));
            // optString turns a JSON null into the text "null", so this keeps that literal out of
            // the field.
            if (!object.optString("tanggal_lahir").equals("null")) {
                i_tanggal_lahir.setText(object.optString("tanggal_lahir"));
            }
            jenis_kelamin.setSelected(true);

            // Any value other than exactly "Laki-laki", including an empty one, selects position
            // 1.
            if (object.optString("jenis_kelamin").equals("Laki-laki")) {
                jenis_kelamin.setSelection(0,true);
            } else {
                jenis_kelamin.setSelection(1,true);
            }
            // Requires a non-empty server URL and either a cached value or a cached value that
            // differs from it. For example, with cache "none" and server "a.jpg", the first test
            // fails, the second passes, and the URL is stored and loaded from the network.
            if((!foto_cache.getString("uylfb67t8gvuig76b7","none")
                    .equals("none") || !foto_cache.getString("uylfb67t8gvuig76b7","none")
                    .equals(object.optString("foto_profil")))
                    && !object.optString("foto_profil").equals("")){
                SharedPreferences.Editor foto_s = foto_cache.edit();
                foto_s.putString("uylfb67t8gvuig76b7", object.optString("foto_profil"));
                foto_s.apply();

                Picasso.with(this)
                        .load(object.optString("foto_profil"))
                        .centerCrop()
                        .resize(512, 512)
                        .placeholder(R.drawable.user_default)
                        .into(i_foto_user);
            }

            simpan_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Name, birth date and phone must be non-empty; email is not checked because
                    // saveInfoUser does not send it.
                    if(!TextUtils.isEmpty(i_nama.getText().toString()) && !TextUtils.isEmpty(i_tanggal_lahir.getText().toString())
                            && !TextUtils.isEmpty(i_telepon.getText().toString())){
                        saveNewIcon();
                    }else{
                        close = false;
                        Toasty.warning(InformasiUser.this, "Semua data harus diisi", Toast.LENGTH_LONG, true).show();
                    }
                }
            });

            i_foto_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPictureDialog();
                }
            });



        }catch (JSONException e){
        }
    }

    private void showDateDialog(){

        // Locale.US keeps the digits ASCII whatever the device locale, and this text is what the
        // server receives.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Calendar newCalendar = Calendar.getInstance();
        // The picker always opens at 1 January 2000, whatever the field holds; Calendar months
        // start at 0.
        newCalendar.set(2000, 0, 1);
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker's zero-based month matches what Calendar.set expects, so it is passed
                // unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                i_tanggal_lahir.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the same pending-photo check as the back key.
        if(item.getItemId() == android.R.id.home){
            cek_path();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only through finishkan from cek_path.
        cek_path();
    }

    /**
     * With no pending photo it finishes at once. Otherwise "Simpan" sets close and clicks save,
     * which still validates the form and stays open if validation fails. "Abaikan" finishes
     * without saving, and "Kembali" only dismisses. setCancelable(false) forces a choice of
     * button.
     */
    private void cek_path(){
        if(uploaded()) {
            finishkan();
        }else{
            new AlertDialog.Builder(this)
                    .setMessage("Simpan gambar yang dipilih?")
                    .setPositiveButton("Simpan",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            close = true;
                            simpan_info.performClick();
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .setNegativeButton("Abaikan", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishkan();
                        }
                    })
                    .setNeutralButton("Kembali", null)
                    .show();
        }
    }

    /**
     * Always returns RESULT_OK with an empty intent, whether changes were saved or discarded.
     */
    private void finishkan(){
        Intent data = new Intent();

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A failed photo upload: the form is not saved, and the photo has to be picked again.
     */
    private void gagalUpload(){
        close = false;
        Toasty.error(this, "Foto profil gagal diupload, silahkan pilih ulang", Toast.LENGTH_LONG, true).show();
    }

    /**
     * True only when path is null; an empty string still counts as pending.
     */
    private boolean uploaded(){
        if(path != null){
            return false;
        }else{
            return true;
        }
    }

    /**
     * The session token that saveNewIcon sends as the "tkn" parameter.
     */
    private String tokenUpload(){
        return GueUtils.token(this);
    }

    @Override
    public void onTimeOut() {

    }
}
