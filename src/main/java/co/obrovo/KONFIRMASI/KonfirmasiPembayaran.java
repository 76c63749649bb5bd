/*
 * Lets a user confirm a payment by entering a sender name, a transfer date, a destination account
 * and a proof image, then sends it in two network steps. On start it requests the account list for
 * the bank named in the launching intent and fills the spinner from the reply. Submitting
 * validates the fields, uploads the cached image file first (tag 2), and only when that reply has
 * status ok posts the confirmation with the returned image path (tag 1). Both tag-1 replies land
 * in addData, which tells them apart by the status of the first array element. The image path and
 * cache folder are state shared by image picking, upload and cleanup.
 */
package co.obrovo.KONFIRMASI;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.GueUtils;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonfirmasiPembayaran extends AppCompatActivity implements AsyncTaskCompleteListener {
    private TextView nomor_pembayaran_txt;
    private Button pilih_gambar, konfirmasi_pembayaran;
    private EditText nama_pengirim;
    private Spinner rek;
    private String nama_bank;

    private EditText tanggal;

    private String nomor_pembayaran;
    /**
     * Absolute path of the resized JPEG in the cache folder; null or empty means no proof image is
     * ready, and it is reset to null after every upload reply.
     */
    private String path = null;
    /**
     * File name of the last image written by saveImage; empty until the first save.
     */
    private String lokasi = "";

    /**
     * Request codes passed to startActivityForResult and compared again in onActivityResult.
     */
    private int GALLERY = 1, CAMERA = 2;
    Intent galleryIntent;

    private Bitmap bitmap;

    /**
     * Formats the picked date as yyyy-MM-dd with US-locale digits, the text that doUpload later
     * sends as tanggal.
     */
    private SimpleDateFormat dateFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_pembayaran);

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        tanggal = findViewById(R.id.tanggal);
        pilih_gambar = findViewById(R.id.pilih_gambar);
        rek = findViewById(R.id.spinner2);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra returns null when an extra is absent; nomor_pembayaran is shown with a
        // leading # and sent again in doUpload.
        nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");
        nama_bank = getIntent().getStringExtra("nama_bank");

        konfirmasi_pembayaran = findViewById(R.id.button4);
        nomor_pembayaran_txt = findViewById(R.id.nomor_pembayaran_txt);
        nama_pengirim = findViewById(R.id.nama_pengirim);

        nomor_pembayaran_txt.setText("#"+nomor_pembayaran);

        tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });

        pilih_gambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        //get rekening
        HashMap<String, String> parseData = new HashMap<>();
        // Tag 1 request for the destination accounts; its reply reaches addData, which fills the
        // spinner rek.
        parseData.put("url",getString(R.string.helpclient)+"transaksi/konfirmasi_pembayaran.php");
        parseData.put("request","rekening");
        parseData.put("nama_bank", nama_bank);
        new OkhttpRequester(KonfirmasiPembayaran.this, parseData, 1,  this);

        konfirmasi_pembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cek_data();
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem: sender name, then date
     * (also reopening the date picker), then whether any account is loaded, then the proof image
     * (also reopening the picker). Only one field gets an error and focus per tap; when all pass
     * it shows a progress dialog and starts the image upload.
     */
    private void cek_data() {
        nama_pengirim.setError(null);
        tanggal.setError(null);

        String namapengirim = nama_pengirim.getText().toString();
        String tgl_kirim = tanggal.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if(TextUtils.isEmpty(namapengirim)) {
            nama_pengirim.setError("Silahkan isi nama pengirim");
            focusView = nama_pengirim;
            cancel = true;
        }
        else if(TextUtils.isEmpty(tgl_kirim)) {
            tanggal.setError("Silahkan isi tanggal kirim");
            focusView = tanggal;
            showDateDialog();
            cancel = true;
        }else if (rek.getSelectedItem() == null) {
            // The shop's bank accounts have not been loaded
            Toasty.warning(KonfirmasiPembayaran.this, "Rekening tujuan belum tersedia, silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            focusView = rek;
            cancel = true;
        }else {

            if (path == null || TextUtils.isEmpty(path)) {
                showPictureDialog();
                focusView = pilih_gambar;
                cancel = true;
                Toasty.info(KonfirmasiPembayaran.this, "Silahkan pilih bukti pembayaran terlebih dulu", Toast.LENGTH_LONG).show();
            }
        }

        if (cancel)
            focusView.requestFocus();
        else {
            GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Menyimpan konfirmasi pembayaran", false);

            saveNewBukti();
        }
    }


    /**
     * Sends the cached image file with the user id and an upload token under tag 2; the reply,
     * handled in onTaskCompleted, must carry status ok and a path before the confirmation itself
     * is posted. If path is null it simulates a tap on the picker button instead, and any
     * exception is shown as a toast.
     */
    private void saveNewBukti() {
        try {
            if (path != null) {
                String URL = "https://storage1.upload.example/upload_api/add_userimage.php";

                String file = path;

                HashMap<String, String> parseData = new HashMap<>();
                parseData.put("url", URL);
                parseData.put("id_user", GueUtils.id_user(KonfirmasiPembayaran.this));
                parseData.put("filename", file);
                parseData.put("tkn", tokenUpload());
                new OkhttpRequester(KonfirmasiPembayaran.this, parseData, 2, KonfirmasiPembayaran.this);
            } else pilih_gambar.performClick();
        } catch (Exception e) {
            Toasty.error(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the confirmation (request simpan) under tag 1 with the server-side image path from the
     * upload reply and the selected account text; addData reads the reply, and a first element
     * with status ok opens KonfirmasiBerhasil.
     */
    private void doUpload(String nama_pengirim, String tanggal, String file_url){
        String URL = getString(R.string.helpclient) + "transaksi/konfirmasi_pembayaran.php";
        HashMap<String, String> parseData = new HashMap<>();
        parseData.put("url", URL);
        parseData.put("id_user", GueUtils.id_user(KonfirmasiPembayaran.this));
        parseData.put("nomor_pembayaran", nomor_pembayaran);
        parseData.put("nama_pengirim", nama_pengirim);
        // rek has a selection here because cek_data refuses to continue while getSelectedItem is
        // null.
        parseData.put("bank_tujuan", rek.getSelectedItem().toString());
        parseData.put("url_path", file_url);
        parseData.put("tanggal", tanggal);
        parseData.put("request", "simpan");
        GueUtils.showSimpleProgressDialog(KonfirmasiPembayaran.this, "Silahkan tunggu", "Loading...", false);
        new OkhttpRequester(KonfirmasiPembayaran.this, parseData, 1, KonfirmasiPembayaran.this);
    }

    private void choosePhotoFromGallary() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
    }

    private void takePhotoFromCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves path and the button label unchanged.
        if (resultCode == this.RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // Gallery images are decoded at full size, then saveImage scales and
                    // re-encodes them into the cache, so path points at the cache copy rather than
                    // the picked file.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    path = saveImage(bitmap);
                    // saveImage sets lokasi on every call, so after a save the button label
                    // becomes the picked image's display name read from the content provider.
                    if (!lokasi.isEmpty()) {
                        Cursor returnCursor = getContentResolver().query(contentURI, null,
                                null, null, null);
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        returnCursor.moveToFirst();
                        pilih_gambar.setText(returnCursor.getString(nameIndex));
                        returnCursor.close();
                    }
                    Toasty.success(KonfirmasiPembayaran.this, "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toasty.error(KonfirmasiPembayaran.this, "Gagal Memilih Gambar :(", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == CAMERA) {
            // Without an output URI the camera returns only a small bitmap in the data extra,
            // which is saved like a gallery image; the label shows the generated file name, the
            // part after the last slash, such as Konfirmasi_<millis>.jpg.
            path = saveImage((Bitmap) data.getExtras().get("data"));
            String hasil = path.substring(path.lastIndexOf("/") + 1, path.length());
            pilih_gambar.setText(hasil);
            Toasty.success(KonfirmasiPembayaran.this, "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scales the bitmap so its longer side is 720 px, encodes it as JPEG at quality 100 and writes
     * it to cache/image under a name built from the current time in milliseconds. Returns the
     * absolute path, or an empty string if writing fails, which cek_data treats the same as no
     * image.
     */
    private String saveImage(Bitmap bmp) {
        bmp = scaleDown(bmp, 720, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        lokasi = "Konfirmasi_" + Calendar.getInstance().getTimeInMillis() + ".jpg";

        File folderGambar = new File(getCacheDir(), "image");
        if (!folderGambar.exists()) {
            folderGambar.mkdirs();
        }
        try {
            File file = new File(folderGambar, lokasi);
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
        }
        return "";
    }

    /**
     * Takes the smaller of the two ratios so both sides fit within maxImageSize while keeping the
     * aspect: 1440x1080 gives min(0.5, 0.667)=0.5 and 720x540; a 360x240 image is enlarged, min(2,
     * 3)=2 giving 720x480.
     */
    private static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                    boolean filter) {

        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * Requests camera and storage permission with request code 1 when either is missing; only when
     * both are already granted does it show the Camera/Gallery chooser here, otherwise
     * onRequestPermissionsResult shows the same chooser after a grant.
     */
    private void showPictureDialog() {
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else {
            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
            pictureDialog.setTitle("Pilih gambar");
            pictureDialog.setIcon(R.drawable.ic_camera_alt);
            String[] pictureDialogItems = {
                    "Camera",
                    "Gallery"};
            pictureDialog.setItems(pictureDialogItems,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is Camera and 1 is Gallery, matching the order of
                            // pictureDialogItems.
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
     * Opens a date picker preset to today's date; choosing a date overwrites the text in tanggal.
     */
    private void showDateDialog() {
        /**
         * Calendar untuk mendapatkan tanggal sekarang
         */

        Calendar newCalendar = Calendar.getInstance();

        /**
         * Initiate DatePickerDialog dengan listener tanggalnya
         */

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                /**
                 * Method ini dipanggil saat kita selesai memilih tanggal di DatePicker
                 */

                /**
                 * Set Calendar untuk menampung tanggal yang dipilih
                 */
                Calendar newDate = Calendar.getInstance();
                // monthOfYear from the picker is zero-based, the same convention Calendar.set
                // uses, so no adjustment is needed.
                newDate.set(year, monthOfYear, dayOfMonth);

                /**
                 * Update TextView dengan tanggal yang kita pilih
                 */
                tanggal.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Routes replies by the tag given to OkhttpRequester: 2 is the image upload, 1 is either the
     * account list or the saved confirmation.
     */
    @Override
    public void onTaskCompleted(String response, int request) {
        if (request==2) {
            try {
                // After every upload reply, successful or not, all files in cache/image whose
                // names contain jpg or png are deleted and path is cleared, so the user must pick
                // an image again before resubmitting.
                if (path != null) {
                    File folderGambar = new File(getCacheDir(), "image");
                    if (folderGambar.exists() && folderGambar.isDirectory() && folderGambar.listFiles().length > 0) {
                        for (final File child : folderGambar.listFiles()) {
                            if (child.getName().contains("jpg") || child.getName().contains("png")) child.delete();
                        }
                    }
                    path = null;
                }
            } catch (Exception ignore) {
            }
            try {
                JSONObject reader = new JSONObject(response);
                if (reader.optString("status").equals("ok")) {
                    // Sender name and date are read from the fields again at this point, so
                    // whatever they hold when the upload reply arrives is what gets sent.
                    doUpload(nama_pengirim.getText().toString(), tanggal.getText().toString(), reader.optString("path"));
                } else {
                    Toasty.error(this, "Bukti pembayaran gagal diupload, silahkan pilih ulang", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {
                Toasty.error(this, "Bukti pembayaran gagal diupload, silahkan pilih ulang", Toast.LENGTH_LONG).show();
            }
        }
        if(request == 1) {
            addData(response);
        }
    }

    /**
     * Expects a JSON object with a data array. When the first element's status is ok the
     * confirmation was saved and KonfirmasiBerhasil opens with the payment number; otherwise each
     * element's nama_bank becomes one spinner entry in order. A missing data array, invalid JSON
     * or an empty array (getJSONObject(0) throws) shows a retry warning and leaves the spinner as
     * it was.
     */
    private void addData(String response){
        try {

            JSONObject reader = new JSONObject(response);

            JSONArray jsonArr = reader.getJSONArray("data");


                String spinnerArray[] = new String[jsonArr.length()];

            if (jsonArr.getJSONObject(0).optString("status").equals("ok")) {
                Intent a = new Intent(KonfirmasiPembayaran.this, KonfirmasiBerhasil.class);
                a.putExtra("nomor_pembayaran", nomor_pembayaran);
                startActivity(a);
            } else {



                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObject = jsonArr.getJSONObject(i);


                    if (jsonObject.optString("nama_bank") != null) {
                        spinnerArray[i] = jsonObject.optString("nama_bank");
                    }
                }


                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                        (KonfirmasiPembayaran.this, android.R.layout.simple_spinner_item, spinnerArray);

                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                rek.setAdapter(spinnerArrayAdapter);
            }

        } catch (JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only if every listed permission is granted; a null context or null array counts
     * as granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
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
        // Code 1 is the one used by showPictureDialog; both results must be granted, in the order
        // CAMERA then READ_EXTERNAL_STORAGE.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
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
                // If the system would not show a rationale for any one of the requested
                // permissions, as after the user chose not to be asked again, a dialog offers the
                // app's settings page or a retry; otherwise only a warning toast appears.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Boolean showRationale = false;
                    for (String perm : permissions) {
                        if (!shouldShowRequestPermissionRationale(perm)) {
                            showRationale = true;
                        }
                    }
                    if (showRationale) {
                        new AlertDialog.Builder(this)
                                .setMessage("Aplikasi " + this.getString(R.string.app_name) + " memerlukan izin mengakses gambar untuk konfirmasi pembayaran.\n\nSilahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                                .setNeutralButton("Periksa Pengaturan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final Intent i = new Intent();
                                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(i);
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showPictureDialog();
                                    }
                                }).show();
                    } else {
                        Toasty.warning(KonfirmasiPembayaran.this, "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                    }
                } else {
                    Toasty.warning(KonfirmasiPembayaran.this, "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                }
            }
        }
    }

    /**
     * Token sent as tkn with the image upload, taken from GueUtils for this context.
     */
    private String tokenUpload() {
        return GueUtils.token(this);
    }
}
