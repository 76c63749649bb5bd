/*
 * Shows one image full screen with zoom, optional thumbnails for switching between several images,
 * and a button that saves the shown picture as a JPEG in the public Downloads folder. The main
 * image is loaded by Picasso in onStart into a Target kept in targetSet. When it arrives, the
 * thumbnail strip is built from url_list. Saving checks storage permissions first, and if they
 * have to be requested, a granted result replays the save click.
 */
package co.obrovo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import co.obrovo.AKUN.InformasiUser;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import id.costum.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DialogDetailGambar extends DialogFragment {

    TouchImageView iv_content;
    ImageView ic_back;
    LinearLayout linier_preview;
    String url;
    Button save_preview;
    /**
     * cek becomes true once the first load starts, so later onStart calls do not reload the image
     * or rebuild the thumbnails.
     */
    Boolean cek = false;
    ArrayList<String> url_list;
    /**
     * Picasso holds Targets only weakly, so each pending target is kept here until it reports
     * success or failure.
     */
    private Set<com.squareup.picasso.Target> targetSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_detail_gambar, container, false);

        iv_content = view.findViewById(R.id.iv_content);
        ic_back = view.findViewById(R.id.ic_back);
        linier_preview = view.findViewById(R.id.linier_preview);
        save_preview = view.findViewById(R.id.save_preview);

        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        url = getArguments().getString("url");
        url_list = getArguments().getStringArrayList("url_list");
        targetSet = new HashSet<>();

        save_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Without both permissions, the request is raised and nothing is saved now.
                    // onRequestPermissionsResult repeats this click after a grant.
                    if (!cekPermission(getActivity())) {

                    } else {
                        // The view's drawable is cast to BitmapDrawable. If it is any other kind,
                        // the cast throws and the generic catch shows the error as a toast.
                        Bitmap bitmap = ((BitmapDrawable)iv_content.getDrawable()).getBitmap();
                        OutputStream fOut = null;
                        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // Create the storage directory if it does not exist
                        if (! file.exists()){
                            file.mkdir();
                        }
                        // Save the image
                        File imageFile = new File(file, System.currentTimeMillis() + ".jpg");

                        // The file name is the current time in milliseconds, so saves made in
                        // different milliseconds get distinct names.
                        fOut = new FileOutputStream(imageFile);
                        // Quality 100 writes the JPEG at maximum quality.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();

                        // The media-scan broadcast makes the new file visible to gallery apps.
                        Uri uri = Uri.fromFile(imageFile);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        getActivity().sendBroadcast(intent);

                        Toast toast = Toasty.success(getActivity(), "Gambar berhasil disimpan ke folder Download", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                    }


                } catch (IOException e) {
                    Toasty.error(getActivity(), String.valueOf(e), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toasty.error(getActivity(), String.valueOf(e), Toast.LENGTH_LONG).show();
                }
            }
        });


        return view;
    }

    public Boolean cekPermission(Activity activity) {
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if(!InformasiUser.hasPermissions(activity, PERMISSIONS)) {
            requestPermissions(PERMISSIONS,1);
            return  false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This dialog's request 1: both results must be granted, in the order requested (write,
        // then read), before the save is replayed.
        if (requestCode == 1 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            save_preview.performClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null){
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (!cek) {
            // A missing or empty url shows a warning and closes the dialog instead of loading.
            if (url == null || url.equals("")) {
                Toasty.warning(getActivity(), "Tidak dapat membuka gambar, silahkan coba kembali").show();
                dismiss();
            } else {
                com.squareup.picasso.Target target = new MyView();
                targetSet.add(target);
                Picasso.with(getActivity()).load(url).into(target);
                cek = true;
            }
        }
    }

    /**
     * Receives the main image. Both outcome callbacks remove this target from targetSet so it can
     * be collected.
     */
    public class MyView implements com.squareup.picasso.Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            iv_content.setImageBitmap(bitmap);
            setViewPreview();
            targetSet.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            targetSet.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * Builds one equally weighted thumbnail per url, but only when there are at least two. Tapping
     * a thumbnail loads its url into the main view with a placeholder. A null url_list throws
     * inside the try and simply leaves the strip empty.
     */
    private void setViewPreview() {
        try {
            if (url_list.size() > 1) {
                LinearLayout.LayoutParams varian_params = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                for (int x = 0; x < url_list.size(); x++) {
                    final String temp = url_list.get(x);
                    ImageView getimg = new ImageView(getActivity());
                    getimg.setLayoutParams(varian_params);
                    linier_preview.addView(getimg);
                    Picasso.with(getActivity()).load(temp).into(getimg);
                    getimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Picasso.with(getActivity()).load(temp).placeholder(R.drawable.progress_image).into(iv_content);
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }
}
