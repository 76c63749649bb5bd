/*
 * Runs the chat screen for one item, or for the admin when id_barang is "admin". It loads the
 * conversation, shows it with a header row before each new day, sends text and image messages, and
 * pulls in new messages when a push notification arrives. Every server call goes through
 * OkhttpRequester with a request code, and every reply comes back to onTaskCompleted, which
 * branches on that code. listdataArray backs the adapter, nomor_akhir holds the message count sent
 * as total_pesan, and antrian_chat holds text rows waiting for confirmation. Sending an image runs
 * through these steps in order: permission check, picker, camera or gallery result, saveImage,
 * confirmation dialog, upload (code 7), image message (code 8), then a full reload (code 1).
 */
package co.obrovo.AKUN.CHAT;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AsyncTaskCompleteListener;
import co.obrovo.DATA_OBJEK.list_chat;
import co.obrovo.Dashboard;
import co.obrovo.Detail_Barang;
import co.obrovo.GueUtils;
import co.obrovo.KONFIRMASI.KeranjangBelanja;
import co.obrovo.OkhttpRequester;
import co.obrovo.R;
import co.obrovo.RECYCLE_OLAH.Recycler_Chat;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements AsyncTaskCompleteListener,OneSignal.NotificationReceivedHandler {

   /**
    * The RecyclerView gets its layout manager and adapter only in addData, after the first load
    * reply arrives.
    */
   private RecyclerView rv_chat;
   /**
    * Created anew on every addData call, so it always wraps the list built by that call.
    */
   private Recycler_Chat adapter;
   private EditText isi_chat;
   /**
    * addData replaces this list. Every other path changes it in place, so the current adapter sees
    * the change after a notify.
    */
   private ArrayList<list_chat> listdataArray;
   private ImageButton kirim_chat;
   private ImageButton kirim_gambar;
   private LinearLayoutManager layoutManager;
   /**
    * Comes from the launching intent. The value "admin" marks the admin chat, and
    * onCreateOptionsMenu then shows no item menu.
    */
   private String id_barang;
    /**
     * Each load and each incoming message sets this to the server's total_pesan. Each text or
     * image send first adds one, then sends the result as total_pesan.
     */
    private int nomor_akhir;
    /**
     * A new player is created on each tap of the send button and releases itself when playback
     * completes.
     */
    private MediaPlayer mp;
   /**
    * Absolute path of the last image written by saveImage, or "" if the write failed. uploadImage
    * sends it as filename.
    */
   private String path = "";
   /**
    * File name of the last saved image: "chat_" followed by the current time in milliseconds and
    * ".jpg".
    */
   private String lokasi = "";
   private Bitmap bitmap;
   /**
    * Request codes for startActivityForResult, matched again in onActivityResult to tell a gallery
    * pick from a camera capture.
    */
   private int GALLERY = 1, CAMERA = 2;
    /**
     * Requested together. onRequestPermissionsResult only looks at the results for the first two
     * entries, camera and write storage.
     */
    private String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Parses the server's tanggal_pesan field, in year-month-day hour:minute:second form. Text
     * that doesn't match throws ParseException.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Request code for the permission request, checked in onRequestPermissionsResult.
     */
    private int PERMISSION_ALL = 1;
    /**
     * Paging offset for older messages. Each getNewData call adds 30 before sending, so the
     * requests go out with 30, 60, 90 and so on.
     */
    int sort=0;

    /**
     * True only between onResume and onPause. notificationReceived uses it to decide whether to
     * fetch a new message.
     */
    private boolean isInFront;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_chat);

       // Notifications that arrive while the app is open are still shown as system notifications.
       // This activity receives them through notificationReceived, and tapping one is routed
       // through FirebaseNotificationOpenedHandler.
       OneSignal.startInit(this)
               .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
               .setNotificationReceivedHandler(this)
               .setNotificationOpenedHandler(new FirebaseNotificationOpenedHandler(this))
               .init();

       // Opening the chat clears notifications already shown, since their messages are about to be
       // loaded.
       OneSignal.clearOneSignalNotifications();
       

       id_barang = getIntent().getStringExtra("id_barang");
       getSupportActionBar().setElevation(0);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       // The title comes from the nama_barang extra. The same extra is reused later as the item
       // name in the cart dialog.
       getSupportActionBar().setTitle(getIntent().getStringExtra("nama_barang"));
       rv_chat =findViewById(R.id.rv_chat);
       isi_chat =findViewById(R.id.isi_chat);
       listdataArray =new ArrayList<>();
       kirim_chat =findViewById(R.id.kirim_chat);
       kirim_gambar =findViewById(R.id.kirim_gambar);

        // Created before any send can happen, so the send handler and the code 2 reply can always
        // use the queue.
        antrian_chat = new LinkedList<>();

       // Starts the first load with request code 1. The adapter is built only when that reply
       // reaches addData.
       getData();

       kirim_chat.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String pesan = isi_chat.getText().toString();
               // Empty text and text of exactly one space are not sent. Other whitespace-only
               // text, such as two spaces, still goes through.
               if (!TextUtils.isEmpty(pesan))
               {
                   if (!pesan.equals(" ")) {
                       // The completion listener resets and releases the player once the sound
                       // finishes, so each sent message's player is freed on its own.
                       mp = MediaPlayer.create(ChatActivity.this, R.raw.wet);
                       mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                           public void onCompletion(MediaPlayer mp) {
                               mp.reset();
                               mp.release();
                           }
                       });


                       // The count is raised before sending, so total_pesan carries the number
                       // this message is expected to have.
                       nomor_akhir = nomor_akhir + 1;

                       HashMap<String, String> params = new HashMap<>();
                       params.put("url", getString(R.string.helpclient) + "akun/chat.php");
                       params.put("id_user", GueUtils.id_user(ChatActivity.this));
                       // The user's token goes under the key cif73ks, which the chat endpoint
                       // reads.
                       params.put("cif73ks", GueUtils.token(ChatActivity.this));
                       params.put("id_barang", id_barang);
                       params.put("pesan_teks", pesan);
                       params.put("total_pesan", String.valueOf(nomor_akhir));
                       // "u" marks the sender as the user. The local row below uses "u" plus the
                       // user id as its sender value.
                       params.put("dari", "u");

                       // Request code 2. Its reply marks the oldest queued row as sent in
                       // onTaskCompleted.
                       new OkhttpRequester(ChatActivity.this, params, 2, ChatActivity.this);

                       // The row is shown at once with status "loading" and an empty date, before
                       // the server confirms it. Its identifier is the width_sign_title string, a
                       // colon and the user id.
                       listdataArray.add(
                               new list_chat(getString(R.string.width_sign_title) + ":" + GueUtils.id_user(ChatActivity.this),
                                       pesan,
                                       "u" + GueUtils.id_user(ChatActivity.this),
                                       "",
                                       "loading"));

                       // The queued object is the same one held in listdataArray, so changing its
                       // status later updates the visible row.
                       antrian_chat.offer(listdataArray.get(listdataArray.size()-1));

                       // Before the first load's reply there is no adapter yet; that reply shows
                       // the whole conversation.
                       if (adapter != null) adapter.notifyDataSetChanged();
                       // Scrolls to the new last row, so the message just sent stays in view.
                       rv_chat.scrollToPosition(listdataArray.size()-1);
                       isi_chat.setText("");

                       mp.start();
                   }
               }
           }
       });

       kirim_gambar.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // If any permission is missing, the request's result arrives in
               // onRequestPermissionsResult, which shows the picker itself once access is granted.
               if (!hasPermissions(ChatActivity.this, PERMISSIONS)) {
                   ActivityCompat.requestPermissions(ChatActivity.this, PERMISSIONS, PERMISSION_ALL);
               } else {
                   showPictureDialog();
               }

           }
       });

   }

   /**
    * The first load: no sort offset, request code 1. Its reply reaches addData, which rebuilds the
    * whole list.
    */
   private void getData() {

       HashMap<String, String> params = new HashMap<>();
       params.put("url", getString(R.string.helpclient) + "akun/chat.php");
       params.put("id_user", GueUtils.id_user(this));
       params.put("id_barang", id_barang);

       new OkhttpRequester(this, params, 1, this);
       GueUtils.showSimpleProgressDialog(this);
   }
   /**
    * Loads an older page of messages. The offset grows by 30 before the request, and the code 9
    * reply puts the page at the top of the list.
    */
   public void getNewData()
   {
       sort = sort + 30;
       HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.helpclient) + "akun/chat.php");
        params.put("id_user", GueUtils.id_user(this));
        params.put("id_barang", id_barang);
        params.put("sort", String.valueOf(sort));
       GueUtils.showSimpleProgressDialog(this);
        new OkhttpRequester(this, params, 9, this);
   }
        /**
         * Set to true when an older page contains an entry with status "none". This class never
         * resets it.
         */
        public Boolean endofline = false;
   @Override
   public void onTaskCompleted(String response, int code) {
       Dialog settingsDialog;
       // A full load replaces the list and the adapter.
       if (code == 1) {
           addData(response);
       } else if (code == 2) {
           try {
               JSONObject jObj = new JSONObject(response);
               // Send replies have the form {"chat":[{"status":...}]}. Only the status of the
               // first element is checked.
               JSONArray jsonArray = jObj.getJSONArray("chat");
               JSONObject baris = jsonArray.getJSONObject(0);
               if (baris.optString("status").equals("ok")) {

                   try {

                        // the oldest pending message is the one this reply confirms
                        if (antrian_chat.peek() != null) {
                            // With an empty queue nothing changes. The queue pairs replies to rows
                            // in send order, so replies that arrive out of order mark the wrong
                            // row.
                            antrian_chat.peek().setStatus_baca("dikirim");
                            adapter.notifyDataSetChanged();
                            antrian_chat.poll();
                        }


                   } catch (Exception e) {
                   }
               } else {
                   // On a status other than "ok", the row stays "loading" and stays at the head of
                   // the queue.
                   Toasty.warning(this, "Maaf, pesan gagal dikirim", Toast.LENGTH_LONG, true).show();
               }
           } catch (JSONException e) {
                   // A reply that is not valid JSON, or has no "chat" array, lands here. The row
                   // stays "loading".
                   Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
           }
       } else if (code == 4) {

           // Cart replies have the same shape as send replies, but the array is named "cart".
           try {
               JSONObject jObj = new JSONObject(response);
               JSONArray jsonArray = jObj.getJSONArray("cart");
               JSONObject baris = jsonArray.getJSONObject(0);
               if (baris.optString("status").equals("ok")) {
                   // A dialog without a title and with a transparent window background, so only
                   // the add_keranjang_dialog layout is seen.
                   settingsDialog = new Dialog(this);
                   settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                   View settingsDialogView = getLayoutInflater().inflate(R.layout.add_keranjang_dialog, null);
                   settingsDialog.setContentView(settingsDialogView);
                   settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                   TextView nama_barang_tampil = settingsDialogView.findViewById(R.id.nama_barang_add2);
                   Button tambah_keranjang = settingsDialogView.findViewById(R.id.keranjang_add);
                   Button lihat_keranjang = settingsDialogView.findViewById(R.id.lihat_keranjang);

                   // Opens the shopping cart and closes the dialog.
                   lihat_keranjang.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Intent intent = new Intent(ChatActivity.this, KeranjangBelanja.class);
                           startActivity(intent);
                           settingsDialog.dismiss();
                       }
                   });

                   // Only closes the dialog, leaving the user in the chat.
                   tambah_keranjang.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           settingsDialog.dismiss();
                       }
                   });
                   nama_barang_tampil.setText(getIntent().getStringExtra("nama_barang"));

                   settingsDialog.show();
               } else {
                   Toasty.error(this, "Item gagal ditambahkan", Toast.LENGTH_SHORT, true).show();
               }
           } catch (JSONException e) {
               Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
           }


       } else if (code == 5) {

           try {
               // Reply to the fetch started by notificationReceived: one object with pesan_teks,
               // status_baca and total_pesan.
               JSONObject jObj = new JSONObject(response);

               // The sender is "c" plus width_sign_title, which marks the row as coming from the
               // other side. The date field is left empty, so no day header is added.
               listdataArray.add(new list_chat(getString(R.string.width_sign_title) + ":" + GueUtils.id_user(ChatActivity.this),
                       jObj.optString("pesan_teks"),
                       "c" + getString(R.string.width_sign_title),
                       "",
                       jObj.optString("status_baca")));


               if (adapter != null) adapter.notifyDataSetChanged();
               rv_chat.scrollToPosition(listdataArray.size() - 1);

               // The next send will count on from the server's total.
               nomor_akhir = jObj.optInt("total_pesan");

           } catch (JSONException e) {
           }
       } else if (code == 6) {
           try {
               JSONObject jObj = new JSONObject(response);
               JSONArray jsonArray = jObj.getJSONArray("chat");
               JSONObject baris = jsonArray.getJSONObject(0);
               // Only an "ok" status leaves the chat. Any other status, or bad JSON, does nothing.
               if (baris.optString("status").equals("ok")) {

                   Toasty.success(ChatActivity.this, "Diskusi berhasil dihapus", Toast.LENGTH_LONG, true).show();
                   Intent intent = new Intent(ChatActivity.this, Dashboard.class);
                   // Clearing the task keeps the back button from returning to the deleted
                   // discussion.
                   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                   startActivity(intent);
                   finish();

               }
           } catch (JSONException e) {
           }
       } else if (code == 7) {
           try {
               JSONObject jObj = new JSONObject(response);
               // Upload replies have a top-level status and file_name, not the "chat" array.
               if (jObj.optString("status").equals("ok")) {
                   // The server's file name, not the local path, goes into the image message.
                   sendGambar(jObj.optString("file_name"));
               } else {
                   Toasty.error(this, "Gambar gagal diupload", Toast.LENGTH_LONG).show();
               }
           } catch (JSONException e) {
               Toasty.error(this, "Gambar gagal diupload", Toast.LENGTH_LONG).show();
           }
       } else if (code == 8) {
           try {
               JSONObject jObj = new JSONObject(response);
               JSONArray jsonArray = jObj.getJSONArray("chat");
               JSONObject baris = jsonArray.getJSONObject(0);
               // The new image row is not added locally. The whole conversation is reloaded with
               // code 1 instead.
               if (baris.optString("status").equals("ok")) {
                 getData();

               } else {
                   Toasty.error(ChatActivity.this, "Terjadi kesalahan saat mengirim gambar", Toast.LENGTH_LONG, true).show();
               }
           } catch (JSONException e) {
           }
       }else if (code == 9){
           try {
               // Older page replies have the same shape as the initial load: a "data" array of
               // message objects.
               JSONObject jObj = new JSONObject(response);
               JSONArray jsonArray = jObj.getJSONArray("data");
               JSONObject baris;
               Calendar cal = Calendar.getInstance();
               // Rows are collected separately so they can be placed above the existing ones in
               // their own order.
               ArrayList<list_chat> tempArray = new ArrayList<>();
               String temptanggalpesan=null;
               for (int i = 0; i < jsonArray.length(); i++) {

                   baris = jsonArray.getJSONObject(i);

                   // An entry with status "none" means there are no more messages. It adds no row.
                   if (baris.optString("status").equals("none")) {
                       endofline = true;
                   } else {
                       // A parse failure goes to the general catch at the end. Nothing from this
                       // page is added, because tempArray is only inserted after the loop.
                       cal.setTime(formatter.parse(baris.optString("tanggal_pesan")));



                       // a date header row is inserted whenever the day changes
                       if (temptanggalpesan == null) {

                           // The key uses Calendar's zero-based month. For day 5 of the first
                           // month, the key is "5-0-" plus the year, and the header text is "5
                           // Januari " plus the year.
                           temptanggalpesan = String.valueOf(cal.get(Calendar.DATE) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.YEAR));
                           tempArray.add(new list_chat(null, null, null, String.valueOf(cal.get(Calendar.DATE) + " " + getBulan(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR)), ""));

                       } else if (!temptanggalpesan.equals(String.valueOf(cal.get(Calendar.DATE) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.YEAR)))) {
                           temptanggalpesan = String.valueOf(cal.get(Calendar.DATE) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.YEAR));
                           tempArray.add(new list_chat(null, null, null, String.valueOf(cal.get(Calendar.DATE) + " " + getBulan(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR)), ""));
                       }

                       // The row takes the message's identifier, text, sender, date and read
                       // status, in that order.
                       tempArray.add(new list_chat(baris.optString("no_identifikasi_pesan"),
                               baris.optString("pesan_teks"),
                               baris.optString("dari"),
                               baris.optString("tanggal_pesan"),
                               baris.optString("status_baca")));

                       // Each entry overwrites the count, so the value from the page's last entry
                       // is kept.
                       nomor_akhir = baris.optInt("total_pesan");
                   }
               }

              // Inserting at index 0 puts the older page above the messages already shown.
              listdataArray.addAll(0,tempArray);
               adapter.notifyDataSetChanged();


           }  catch (JSONException e) {
           } catch (Exception e){

           }

       }

   }

    /**
     * MONTH 0 reads index 1 and gives "Januari". MONTH 11 reads index 12 and gives "Desember".
     * Index 0 is never reached for a valid month.
     */
    private String getBulan(int bulan) {
       String[] tanggal=new String[]{" ","Januari","Februari","Maret","April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};
       // bulan is a Calendar.MONTH value, which counts from zero
       return tanggal[bulan + 1];
    }

    /**
     * Left empty: a timeout gives no message and changes nothing on this screen.
     */
    @Override
   public void onTimeOut() {
 
      }

   /**
    * Builds a new list from the server's "data" array, putting a day header row before the first
    * message of each date, then attaches a new adapter. Both the first load and the reload after
    * an image send use it.
    */
   private void addData(String response) {
       try {
           JSONObject jObj = new JSONObject(response);
           JSONArray jsonArray = jObj.getJSONArray("data");
           JSONObject baris;
           Calendar cal = Calendar.getInstance();
           // Replaces the list. Rows still in antrian_chat belong to the old list.
           listdataArray = new ArrayList<>();
           String temptanggalpesan=null;

           for (int i = 0; i < jsonArray.length(); i++) {

               baris = jsonArray.getJSONObject(i);

               // A "none" entry means the conversation is empty, so the cursor goes to the input
               // field.
               if (baris.optString("status").equals("none")) {
                   isi_chat.requestFocus();
               } else {

                   cal.setTime(formatter.parse(baris.optString("tanggal_pesan")));

                   if (temptanggalpesan == null) {

                       temptanggalpesan = String.valueOf(cal.get(Calendar.DATE) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.YEAR));
                       listdataArray.add(new list_chat(null, null, null, String.valueOf(cal.get(Calendar.DATE) + " " + getBulan(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR)), ""));

                   } else if (!temptanggalpesan.equals(String.valueOf(cal.get(Calendar.DATE) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.YEAR)))) {
                       temptanggalpesan = String.valueOf(cal.get(Calendar.DATE) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.YEAR));
                       listdataArray.add(new list_chat(null, null, null, String.valueOf(cal.get(Calendar.DATE) + " " + getBulan(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR)), ""));
                   }

                   listdataArray.add(new list_chat(baris.optString("no_identifikasi_pesan"),
                           baris.optString("pesan_teks"),
                           baris.optString("dari"),
                           baris.optString("tanggal_pesan"),
                           baris.optString("status_baca")));

                   // The last message's total_pesan is kept, so the next send counts on from it.
                   nomor_akhir = baris.optInt("total_pesan");
               }
           }

           adapter = new Recycler_Chat(this, listdataArray);
           layoutManager = new LinearLayoutManager(this);
           // Stacking from the end starts the view at the newest message.
           layoutManager.setStackFromEnd(true);
           rv_chat.setLayoutManager(layoutManager);
           rv_chat.setHasFixedSize(true);
           rv_chat.setAdapter(adapter);
           adapter.notifyDataSetChanged();
       }  catch (JSONException e) {
           // Bad JSON leaves the previous list and adapter in place, and on the first load no
           // adapter is attached.
           Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
       } catch (ParseException e){

          }
   }



   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater menuInflater = getMenuInflater();
       // The admin chat gets no menu, so there is no cart, detail or delete for it.
       if (!id_barang.equals("admin")) {
           menuInflater.inflate(R.menu.menu_chat, menu);
       }
       return super.onCreateOptionsMenu(menu);

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       int itemId = item.getItemId();
       if (itemId == android.R.id.home) {
               finish();
       } else if (itemId == R.id.cart_menu_chat) {
               HashMap<String, String> params = new HashMap<>();
               params.put("url", getString(R.string.helpclient) + "transaksi/cart.php");
               params.put("id_barang", id_barang);
               params.put("id_user", GueUtils.id_user(ChatActivity.this));
               new OkhttpRequester(ChatActivity.this, params, 4, ChatActivity.this);
       } else if (itemId == R.id.detail_menu_chat) {
               Intent intent = new Intent(ChatActivity.this, Detail_Barang.class);
               intent.putExtra("id_barang", id_barang);
               startActivity(intent);
       } else if (itemId == R.id.hapus) {
               new AlertDialog.Builder(ChatActivity.this)
                       .setTitle("Hapus Diskusi ini?")
                       .setMessage("Semua riwayat chat akan dihapus")
                       .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               GueUtils.showSimpleProgressDialog(ChatActivity.this, "", "Menghapus diskusi", false);
                               HashMap<String, String> params = new HashMap<>();
                               params.put("url", getString(R.string.helpclient) + "akun/get_chat_barang.php");
                               params.put("nomor_identifikasi", getString(R.string.width_sign_title) + ":" + GueUtils.id_user(ChatActivity.this));
                               params.put("id_barang", id_barang);
                               params.put("aksi", "hapus");
                               new OkhttpRequester(ChatActivity.this, params, 6, ChatActivity.this);
                           }
                       })
                       .setNegativeButton("Batal", null)
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .show();
       }
       return super.onOptionsItemSelected(item);
   }

    /**
     * Picks an image from shared storage. The result comes back in onActivityResult with the
     * GALLERY code.
     */
    private void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }
    /**
     * No output file is given, so the camera returns only a small bitmap in the result's "data"
     * extra.
     */
    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }
    /**
     * Scales the bitmap so its longer side equals maxImageSize and keeps its aspect ratio. A
     * 4000x3000 image with 812 gets ratio min(0.203, 0.2707) = 0.203, so 812x609. Smaller images
     * are enlarged the same way: 400x300 also becomes 812x609.
     */
    private static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                    boolean filter)
    {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }
    @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // A cancelled pick or capture is ignored.
       if (resultCode == RESULT_CANCELED)
           return;

       if (requestCode == GALLERY) {

           if (data != null) {
               Uri contentURI = data.getData();
               try {
                   // Reads the full-size bitmap from the content URI. A failed read goes to the
                   // IOException toast.
                   bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                   path = saveImage(bitmap);
                   if (path != null && !path.isEmpty()) {

                       // The upload starts only after the user confirms. The dialog can't be
                       // dismissed by tapping outside it.
                       new AlertDialog.Builder(ChatActivity.this)
                               .setTitle("Kirim gambar")
                               .setMessage("Apa anda yakin ingin mengirim gambar ini?")
                               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int which) {
                                       uploadImage();
                                   }
                               })
                               .setNegativeButton(android.R.string.no, null)
                               .setIcon(android.R.drawable.ic_menu_camera)
                               .setCancelable(false)
                               .show();

                       // The toast appears together with the dialog, before anything is sent.
                       Toasty.success(this, "Gambar berhasil dipilih", Toast.LENGTH_LONG, true).show();
                   } else {
                       Toasty.error(this, "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();                }

               } catch (IOException e) {
                   Toasty.error(this, "Gagal Memilih Gambar :(", Toast.LENGTH_LONG, true).show();               }
           }

       } else if (requestCode == CAMERA) {
           // Reads the thumbnail bitmap from the result's "data" extra.
           path = data != null && data.getExtras() != null ? saveImage((Bitmap) data.getExtras().get("data")) : null;
           if (path != null && !path.isEmpty()) {

               new AlertDialog.Builder(ChatActivity.this)
                       .setTitle("Kirim gambar")
                       .setMessage("Apa anda yakin ingin mengirim gambar ini?")
                       .setPositiveButton("Kirim Gambar", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               uploadImage();
                           }
                       })
                       .setNegativeButton("Batal", null)
                       .setIcon(android.R.drawable.ic_menu_camera)
                       .setCancelable(false)
                       .show();
               Toasty.success(this, "Gambar berhasil dipilih", Toast.LENGTH_LONG, true).show();
           } else {
               Toasty.error(this, "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
           }
       }

   }

    /**
     * Scales and compresses the bitmap as JPEG, then writes it to image/chat_<millis>.jpg under
     * the app cache directory. It returns the absolute path, or "" on IOException, which callers
     * treat as a failure.
     */
    private String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The "bisnis" premium type gets a longer side of 1512 at quality 100. Every other type
        // gets 812 at quality 90.
        if (GueUtils.getTipePremium(ChatActivity.this).equals("bisnis")) {
            myBitmap = scaleDown(myBitmap, 1512, true);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        }else {
            myBitmap = scaleDown(myBitmap, 812, true);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        }

        lokasi = "chat_"+Calendar.getInstance().getTimeInMillis() + ".jpg";

        File folderGambar = new File(getCacheDir(), "image");
        // have the object build the directory structure, if needed.
        if (!folderGambar.exists()) {
            folderGambar.mkdirs();
        }

        try {
            File f = new File(folderGambar, lokasi);
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();

            return f.getAbsolutePath();
        } catch (IOException e) {

        }
        return "";
    }
    /**
     * Item 0 opens the camera and item 1 the gallery. The order of the labels must match the
     * switch.
     */
    private void showPictureDialog(){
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
    }

    /**
     * Uploads the saved file at path with request code 7. The tkn value is the session token from
     * tokenUpload.
     */
    private void uploadImage(){
        String url = "https://storage1.upload.example/upload_api/add_chat_img.php";

        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("filename", path);
        params.put("tkn", tokenUpload());
        params.put("id_user", GueUtils.id_user(this));

        new OkhttpRequester(this, params, 7, this);
        GueUtils.showSimpleProgressDialog(this, "Tunggu Sebentar", "Sedang mengupload gambar", true);
    }

    /**
     * Posts an image message that refers to the uploaded file name, with request code 8. Like a
     * text send, it raises nomor_akhir first.
     */
    private void sendGambar(String nama_file){
        nomor_akhir = nomor_akhir + 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.helpclient) + "akun/chat_new_gambar.php");
        params.put("id_user", GueUtils.id_user(this));
        params.put("id_barang", id_barang);
        params.put("total_pesan", String.valueOf(nomor_akhir));
        params.put("nama_file", nama_file);
        params.put("dari", "u");

        new OkhttpRequester(this, params, 8, this);
        GueUtils.showSimpleProgressDialog(this, "Tunggu Sebentar", "Sedang mengirim gambar", true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL) {
            // Only the camera and write-storage results are checked. If both are granted, the same
            // picker as showPictureDialog opens.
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

                // On API 23 and up, the flag becomes true when the rationale check returns false
                // for any permission. This is the case after the user has chosen not to be asked
                // again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    Boolean showRationale = false;
                    for (String perm : permissions) {
                     if (!shouldShowRequestPermissionRationale(perm)) {
                         showRationale = true;

                        }
                    }
                    if (showRationale)
                    {
                        // Offers to open this app's settings page or to request the permissions
                        // again.
                        new AlertDialog.Builder(this)
                                .setMessage("Aplikasi "+getString(R.string.app_name) +" memerlukan izin mengakses file untuk mengirim gambar pada chat.\n\n" +
                                        "Silahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                                .setNeutralButton("Periksa Pengaturan", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", ChatActivity.this.getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!hasPermissions(ChatActivity.this, PERMISSIONS)) {
                                            ActivityCompat.requestPermissions(ChatActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        } else {
                                            showPictureDialog();
                                        }
                                    }
                                }).show();

                    } else {
                        Toasty.warning(this,"Izin Aplikasi Diperlukan",Toast.LENGTH_LONG,true).show();
                    }
                } else {
                    Toasty.warning(this,"Izin Aplikasi Diperlukan",Toast.LENGTH_LONG,true).show();
                }
            }
        }
    }

    /**
     * Returns false on the first permission that is not granted. A null context or a null array
     * returns true.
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

    /**
     * Handles a tapped chat notification by opening a new ChatActivity for the item named in the
     * notification, clearing the task first.
     */
    private class FirebaseNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        Context context;

        FirebaseNotificationOpenedHandler(Context context) {
            this.context = context;
        }

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {

            try {
                OSNotification notification = result.notification;
                // If the notification carries no data object, the call below throws and the catch
                // ignores it.
                JSONObject data = notification.payload.additionalData;

                if (data.optString("tipe").equals("chat")) {
                    // Admin notifications get a fixed title. Item notifications take the title
                    // from the payload.
                    if (data.optString("id_barang").equals("admin")) {
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra("id_barang", "admin");
                        intent.putExtra("nama_barang", "Chat ke Admin");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ChatActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra("id_barang", data.optString("id_barang"));
                        intent.putExtra("nama_barang", data.optString("nama_barang"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ChatActivity.this.startActivity(intent);
                    }
                }

            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        isInFront = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next onResume, notificationReceived ignores incoming notifications.
        isInFront = false;
    }

    /**
     * While the screen is visible, each notification clears the shown notifications. Only one for
     * this chat's id_barang fetches the newest message, with the "update" flag and request code 5.
     */
    @Override
    public void notificationReceived(OSNotification notification) {
        if (isInFront){
            OneSignal.clearOneSignalNotifications();

            JSONObject data = notification.payload.additionalData;
            if (data != null && data.optString("id_barang").equals(id_barang)){
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.helpclient) + "akun/chat.php");
                params.put("id_user", GueUtils.id_user(this));
                params.put("update", "update");
                params.put("id_barang", id_barang);
                new OkhttpRequester(this, params, 5, this);
            }
        }
    }

    /**
     * Returns the session token that uploadImage sends as tkn.
     */
    private String tokenUpload(){
        return GueUtils.token(this);
    }
    // sent messages still waiting for the server's confirmation, oldest first
    Queue<list_chat> antrian_chat;

}
