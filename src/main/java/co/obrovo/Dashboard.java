/*
 * Runs the shop app's main screen: a four-page pager for home, explore, transactions and account,
 * steered by a bottom navigation bar, with header badges, a balance card and a closed-shop banner.
 * onCreate picks the theme and layout, then either sends a guest to login or calls initialize,
 * which wires the views, registers OneSignal, applies cached branding and sends the settings
 * request. Every server reply comes back through onTaskCompleted, where the request code picks the
 * handler. The settings reply (code 3) can start the popup-and-branding request (code 5), whose
 * popups wait in antrianPop until the home or explore page is showing. Much of the state is
 * written through GueUtils and BrandUtls setters and read back on the next launch.
 */
package co.obrovo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.obrovo.AKUN.CHAT.ChatActivity;
import co.obrovo.AKUN.CHAT.SemuaChatActivity;
import co.obrovo.AKUN.FavoriteActivity;
import co.obrovo.DATA_OBJEK.DefaultListMenu;
import co.obrovo.FRAGMENT_UTAMA.AkunFragment;
import co.obrovo.FRAGMENT_UTAMA.HomeFragmentNew;
import co.obrovo.FRAGMENT_UTAMA.JelajahFragmentNew;
import co.obrovo.FRAGMENT_UTAMA.TransaksiFragment;
import co.obrovo.FRAGMENT_UTAMA.VIEW_TAMPILAN.TampilanV2;
import co.obrovo.KONFIRMASI.KeranjangBelanja;
import co.obrovo.NOTIFIKASI.NotifikasiActivity;
import co.obrovo.RIWAYAT_TRANSAKSI.DetailPesanan;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import id.costum.kostumViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.nikartm.support.ImageBadgeView;

/**
 * Gets OkhttpRequester replies through onTaskCompleted and onTimeOut, and OneSignal subscription
 * changes through onOSSubscriptionChanged.
 */
public class Dashboard extends AppCompatActivity implements AsyncTaskCompleteListener, OSSubscriptionObserver {

    /**
     * initialize calls setSwipeLocked(true) on it, so pages are changed through changeFragment and
     * the navigation listener.
     */
    private kostumViewPager viewPager;
    /**
     * Last navigation item checked by onPageSelected. It stays null until the first page change,
     * so the first change unchecks item 0 instead.
     */
    private MenuItem prevMenuItem;
    private BottomNavigationView navigation;
    /**
     * Filled in setupViewPager. Positions 0, 1 and 3 are cast to HomeFragmentNew,
     * JelajahFragmentNew and AkunFragment in several handlers, so the order in which fragments are
     * added there must stay as it is.
     */
    private Adapter adapter;
    /**
     * When true, the next onResume fetches badge counts. It starts true for the first resume, and
     * each header button sets it again after opening its screen, so the counts refresh when the
     * user comes back.
     */
    private Boolean update=true;
    private AutoCompleteTextView cari;
    private ImageView info_dashboard,img_header;
    private ImageBadgeView cart,chat_dashboard,notif;
    private LinearLayout linier_saldo;
    private TextView saldo_info,tutup;
    /**
     * Current date key from the server, copied from the code 3 reply. The opening-hours lookup and
     * PopUpUtils.setWaktuTampil both read it, and it holds "0" until that reply arrives.
     */
    private String tanggal_sekarang="0";
    TextView txt_tokoname;
    Toolbar toolbar;
    /**
     * Created only when the main layout type is 1. Every use below is null-checked, so with layout
     * type 0 those calls are skipped.
     */
    public TampilanV2 tampilanV2;
    /**
     * Popups waiting to be shown, in first-in first-out order. Only the head is examined, and it
     * is shown only when it is allowed on the page that is checked. A head meant for another page
     * therefore holds back the entries behind it.
     */
    Queue<PopUpUtils> antrianPop;
    /**
     * Set to true when a cached popup reply is replayed as code 5. The handler then does not save
     * the reply again and does not reapply the teks_icon and ulasan branding from it.
     */
    private Boolean CachePop=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and the layout after it, so each branch
        // repeats that order with its own theme and layout. Type 1 also builds TampilanV2 around
        // the newly inflated layout.
        if (BrandUtls.getTipeTampilanUtama(this) == 1) {
            setTheme(R.style.home_theme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dashboard_v2);

            tampilanV2 = new TampilanV2(this);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dashboard);
        }

        info_dashboard = findViewById(R.id.info_dashboard);
        saldo_info = findViewById(R.id.saldo_info);

        toolbar = findViewById(R.id.toolbar);
        tutup = findViewById(R.id.tutup);
        txt_tokoname = findViewById(R.id.txt_tokoname);
        txt_tokoname.setVisibility(View.VISIBLE);
        img_header = findViewById(R.id.img_header);
        antrianPop=new LinkedList<PopUpUtils>();

        // Uses the premium flag saved from an earlier settings reply. A later code 3 reply can
        // switch to premium by calling iniPre.
        if (GueUtils.getStatusPremium(Dashboard.this)) {
            iniPre();
        }else {
            iniFree();
        }


        // A stored id or token of "none" counts as signed out. If login is required, the session
        // is cleared and the task is replaced by LoginActivity. The return stops the rest of
        // onCreate from using views that initialize never set up.
        if (GueUtils.id_user(this).equals("none") || GueUtils.token(this).equals("none")) {
            if (GueUtils.getWajibLogin(Dashboard.this)) {
                GueUtils.logout(Dashboard.this);
                Intent intent = new Intent(Dashboard.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return;
            }else {
                // When login is optional, guests still get the full dashboard, but the balance
                // card is hidden.
                initialize();
                if (tampilanV2 != null) tampilanV2.hideCardSaldo();
            }

        }else {
            initialize();
            // linier_saldo is looked up in initialize, so this must come after that call. It shows
            // the balance text cached by the last settings reply until a new code 3 reply replaces
            // it.
            if (GueUtils.getStatusSaldo(Dashboard.this)){
                linier_saldo.setVisibility(View.VISIBLE);
                saldo_info.setText(GueUtils.getSaldo(Dashboard.this));
            }else if (tampilanV2 != null) tampilanV2.hideCardSaldo();
        }

        // Shows the closed banner from the cached closed flag before the network settings arrive.
        // The code 3 handler later confirms the banner or hides it.
        if (GueUtils.getLibur(Dashboard.this)) {
            tutup.setVisibility(View.VISIBLE);
            tutup.setText("Maaf, toko "+ getString(R.string.toko_name)+ " saat ini sedang tutup.");
        }
    }

    /**
     * Applies branding saved from an earlier code 5 reply, before any network data arrives: the
     * stored text and icons first, then the header image. NetworkPolicy.OFFLINE makes Picasso read
     * only from its cache, so a header that was never downloaded is not fetched here.
     */
    private void brandingInitialize() {
        if (BrandUtls.getTeksnIcon(Dashboard.this) != null) {
            setTitleIcon(BrandUtls.getTeksnIcon(Dashboard.this));
        }

        if (BrandUtls.getHeaderUrl(Dashboard.this).equals("none")) {
            txt_tokoname.setVisibility(View.VISIBLE);
            // With layout type 1 the header is handed to TampilanV2 rather than shown by switching
            // visibility directly.
            if (BrandUtls.getTipeTampilanUtama(Dashboard.this) == 1 && tampilanV2 != null) {
                tampilanV2.setOpen(true, true);
            }
        } else {
            Picasso.with(this)
                    .load(BrandUtls.getHeaderUrl(this))
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(img_header);

            if (BrandUtls.getTipeTampilanUtama(Dashboard.this) == 1 && tampilanV2 != null) {
                tampilanV2.setImageViewHeader(img_header);
                tampilanV2.setOpen(true, true);
            }else {
                img_header.setVisibility(View.VISIBLE);
                txt_tokoname.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the pager, push registration, header buttons and navigation, applies cached
     * branding, then sends the code 3 settings request. setTitleIcon, reached through
     * brandingInitialize, uses cari and navigation, so brandingInitialize must stay after those
     * fields are assigned.
     */
    private void initialize(){
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.setSwipeLocked(true);
        cari = findViewById(R.id.cari);
        linier_saldo=findViewById(R.id.linier_saldo);

        // Push registration runs only for signed-in users. Adding this activity as a subscription
        // observer makes onOSSubscriptionChanged attach the user id when the subscription changes.
        if (!GueUtils.id_user(Dashboard.this).equals("none")) {
            //init onesignal
            OneSignal.startInit(Dashboard.this)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .setNotificationOpenedHandler(new FirebaseNotificationOpenedHandler(Dashboard.this))
                    .init();
            OneSignal.setSubscription(true);
            OneSignal.addSubscriptionObserver(Dashboard.this);
            // The tag value is the app's string resource, which lets pushes be aimed at users of
            // this app.
            OneSignal.sendTag("id_aplikasi", getString(R.string.width_sign_title));
        }


        setSupportActionBar(findViewById(R.id.toolbar));

        cart = findViewById(R.id.cart);
        // Each header button opens its screen only if GueUtils.onStatusAkunCheck passes. It then
        // sets update, so that onResume refetches badge counts when the user returns.
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GueUtils.onStatusAkunCheck(Dashboard.this)) {
                    Intent intent = new Intent(Dashboard.this, KeranjangBelanja.class);
                    startActivity(intent);
                    update=true;
                }
            }
        });
        chat_dashboard = findViewById(R.id.chat_dashboard);
        chat_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GueUtils.onStatusAkunCheck(Dashboard.this)) {
                    Intent intent = new Intent(Dashboard.this, SemuaChatActivity.class);
                    startActivity(intent);
                    update=true;
                }
            }
        });
        notif = findViewById(R.id.notif_dashboard);
        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GueUtils.onStatusAkunCheck(Dashboard.this)) {
                    Intent intent = new Intent(Dashboard.this, NotifikasiActivity.class);
                    startActivity(intent);
                    update=true;
                }
            }
        });

        navigation=findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Keeps the navigation bar in step with the pager. The previously checked item is
        // unchecked (item 0 before the first change), the new item is checked, and the search
        // field is shown only on page 0.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }

                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);

                if (position == 0){
                    cari.setVisibility(View.VISIBLE);
                }else {
                    cari.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        brandingInitialize();




        // Settings request, answered as code 3. It is also sent for guests, in which case id_user
        // carries the stored "none".
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.helpclient) + "saldo.php");
        data.put("r", getString(R.string.width_sign_title));
        data.put("id_user", GueUtils.id_user(Dashboard.this));
        new OkhttpRequester(Dashboard.this, data, 3, Dashboard.this);

        // Runs on every initialize. Android leaves an existing channel's importance unchanged when
        // a channel with the same id is created again.
        createNotificationChannel();
    }

    /**
     * Badge counts are fetched when update is set, and the reply comes back as code 1.
     * nomor_identifikasi is the app string, a colon and the user id, so user 42 gives "<app
     * string>:42". Next, the popup head is shown if it fits the current page: page 0 needs
     * getHome, page 1 needs getJelajah, and on pages 2 and 3 nothing is shown here. Any exception
     * from the queue check is caught and dropped.
     */
    @Override
    protected void onResume() {
        if (update) {
            if (!GueUtils.id_user(Dashboard.this).equals("none")) {
                HashMap<String, String> cart = new HashMap<>();
                cart.put("url", getString(R.string.helpclient) + "get_badge.php");
                cart.put("r", getString(R.string.width_sign_title));
                cart.put("id_user", GueUtils.id_user(Dashboard.this));
                cart.put("nomor_identifikasi", getString(R.string.width_sign_title) + ":" + GueUtils.id_user(Dashboard.this));
                new OkhttpRequester(Dashboard.this, cart, 1,Dashboard.this);
            }
            update=false;
        }

        try{
            if (!antrianPop.isEmpty()) {
                if (viewPager.getCurrentItem()==0) {
                    if (antrianPop.peek().getHome()) {
                        antrianPop.poll().showDialogPop();
                    }
                }else if (viewPager.getCurrentItem()==1) {
                    if (antrianPop.peek().getJelajah()) {
                        antrianPop.poll().showDialogPop();
                    }
                }

            }
        }catch (Exception e){
        }

        super.onResume();
    }

    /**
     * Returning false stops BottomNavigationView from marking the tapped item itself. The check
     * mark is set in onPageSelected after changeFragment moves the pager. TampilanV2 is opened
     * only for home, and it gets the home fragment's isOnTop state. Choosing home or explore also
     * shows the queued head popup if it is meant for that page.
     */
    @SuppressLint("NonConstantResourceId")
    @NonNull
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try{
                HomeFragmentNew fragment= (HomeFragmentNew) adapter.getItem(0);
                switch (item.getItemId()) {
                    case R.id.home_menu:
                        if (tampilanV2 != null) tampilanV2.setOpen(true,fragment.isOnTop());
                        changeFragment(0);
                        if (!antrianPop.isEmpty()) {
                            if (antrianPop.peek().getHome()) {
                                antrianPop.poll().showDialogPop();
                            }
                        }
                        break;
                    case R.id.menu_kategori:
                        if (tampilanV2 != null) tampilanV2.setOpen(false,fragment.isOnTop());
                        changeFragment(1);
                        if (!antrianPop.isEmpty()) {
                            if (antrianPop.peek().getJelajah()) {
                                antrianPop.poll().showDialogPop();
                            }
                        }
                        break;
                    case R.id.menu_transaksi:
                        if (tampilanV2 != null) tampilanV2.setOpen(false,fragment.isOnTop());
                        changeFragment(2);
                        break;
                    case R.id.akun_menu:
                        if (tampilanV2 != null) tampilanV2.setOpen(false,fragment.isOnTop());
                        changeFragment(3);
                        break;
                }
            }catch (Exception e){

            }
            return false;
        }
    };

    /**
     * Moving the pager fires onPageSelected, which updates the navigation check marks and the
     * search field visibility.
     */
    public void changeFragment(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position. addFragment
     * appends to both, so the lists always have the same length.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        Adapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * The order added here fixes the page indexes that other code casts: 0 is home, 1 explore, 2
     * transactions, 3 account. An offscreen limit of 4 with four pages keeps every page in memory,
     * so none is destroyed when the user moves between pages.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragmentNew(), "Home");
        adapter.addFragment(new JelajahFragmentNew(), "Jelajah");
        adapter.addFragment(new TransaksiFragment(), "Transaksi");
        adapter.addFragment(new AkunFragment(), "Akun");
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Notifikasi " + getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id comes from a string resource. The name shown to the user is fixed
            // text, and the description adds the app name.
            NotificationChannel channel = new NotificationChannel(getString(R.string.CHANNEL_ID_NOTIF), "Notifikasi Belanja", importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * One callback for every OkhttpRequester started in this class; the code tells which request
     * replied. 1 is badges, 2 is a single notification, 3 is shop settings, 5 is popups and
     * branding, and 8 is the rooted-device report. Code 4 is handled as a closable message
     * prefixed with the shop name.
     */
    @Override
    public void onTaskCompleted(String response, int code) {
        // The reply holds cart, chat and notif arrays, each read from its first object. A count of
        // zero, or a missing one (optInt gives 0), clears that badge. A JSON error stops at the
        // first bad section and leaves the later badges unchanged.
        if (code == 1) {
            try {
                JSONObject dataobj = new JSONObject(response);
                JSONObject jsonarray = dataobj.getJSONArray("cart").getJSONObject(0);
                int cart_size = jsonarray.optInt("total_cart");
                if (cart_size != 0) {
                    cart.setBadgeValue(cart_size);
                } else {
                    cart.clearBadge();
                }

                int chat_size = dataobj.getJSONArray("chat").getJSONObject(0).optInt("total_chat");
                if (chat_size != 0) {
                    chat_dashboard.setBadgeValue(chat_size);
                } else {
                    chat_dashboard.clearBadge();
                }

                int notif_size = dataobj.getJSONArray("notif").getJSONObject(0).optInt("total_notif");
                if (notif_size != 0) {
                    notif.setBadgeValue(notif_size);
                } else {
                    notif.clearBadge();
                }
            } catch (JSONException e) {

            }
        }else if (code == 2) {
            // Reply to the get_notif request made when a "notif" push is opened. The first data
            // entry's target type, target and text are passed to GueUtils.openNotification.
            try {
                JSONObject dataobj = new JSONObject(response);
                JSONObject jsonarray = dataobj.getJSONArray("data").getJSONObject(0);
                GueUtils.openNotification(Dashboard.this,
                        jsonarray.optString("tipe_tujuan"),
                        jsonarray.optString("tujuan"),
                        jsonarray.optString("judul_notif"),
                        jsonarray.optString("isi_notif"));

            } catch (JSONException e) {

            }
        }else if (code == 3) {
            // Fetched before parsing because several branches below call into the home and explore
            // fragments.
            HomeFragmentNew home = (HomeFragmentNew)adapter.getItem(0);
            JelajahFragmentNew jelajah = (JelajahFragmentNew) adapter.getItem(1);
            try {
                JSONObject dataobj = new JSONObject(response);
                JSONObject dataproduk = dataobj.getJSONArray("data").getJSONObject(0);
                // setting_aplikasi arrives as a string that contains JSON. "null" or an empty
                // value skips all settings, down to the premium check. Backslashes are removed
                // before parsing, so {\"login\":\"wajib\"} becomes {"login":"wajib"}.
                if (!dataproduk.optString("setting_aplikasi").equals("null") && !dataproduk.optString("setting_aplikasi").equals("")) {
                    JSONObject hasil =  new JSONObject(dataproduk.optString("setting_aplikasi").replace("\\", ""));
                    // A login value of "wajib" makes login mandatory. A guest is then sent to
                    // LoginActivity, and the return skips everything else in this reply, popups
                    // included.
                    if (hasil.optString("login").equals("wajib")) {
                        GueUtils.setWajibLogin(Dashboard.this, true);
                        if (GueUtils.id_user(Dashboard.this).equals("none") || GueUtils.token(Dashboard.this).equals("none")) {
                            Intent intent = new Intent(Dashboard.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }else {
                        GueUtils.setWajibLogin(Dashboard.this, false);
                    }
                    if (!GueUtils.id_user(Dashboard.this).equals("none") && !GueUtils.token(Dashboard.this).equals("none")) {
                        //saldo
                        if (hasil.optInt("saldo") == 1) {
                            String ambilsaldo = dataproduk.optString("jumlah_saldo");
                            linier_saldo.setVisibility(View.VISIBLE);
                            if (tampilanV2 != null) tampilanV2.showCardSaldo();
                            if (!ambilsaldo.equals("null")) {
                                saldo_info.setText(dataproduk.optString("nama_saldo") + "\n" + GueUtils.getAngkaHarga(GueUtils.getJumlah(ambilsaldo)));
                                GueUtils.setSaldo(Dashboard.this, true, dataproduk.optString("nama_saldo") + "\n" + GueUtils.getAngkaHarga(GueUtils.getJumlah(ambilsaldo)));
                            }
                            else {
                                saldo_info.setText(dataproduk.optString("nama_saldo") + "\n" + GueUtils.getAngkaHarga("0"));
                                GueUtils.setSaldo(Dashboard.this, true, dataproduk.optString("nama_saldo") + "\n" + GueUtils.getAngkaHarga("0"));
                            }

                            // The click listener is set again on every code 3 reply and captures
                            // this reply's name and amount. If GueUtils.getStatusTopup is true it
                            // opens DialogKonfirmasiTopup, otherwise DialogTopup with the current
                            // amount.
                            LinearLayout btn_topup = findViewById(R.id.btn_topup);
                            btn_topup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (GueUtils.getStatusTopup(Dashboard.this)) {
                                        FragmentManager fm = getSupportFragmentManager();
                                        DialogKonfirmasiTopup dialogTopup = new DialogKonfirmasiTopup();
                                        dialogTopup.display(fm, "Topup " + dataproduk.optString("nama_saldo"));
                                    }else {
                                        FragmentManager fm = getSupportFragmentManager();
                                        DialogTopup dialogTopup = new DialogTopup();
                                        dialogTopup.display(fm, GueUtils.getJumlah(ambilsaldo),"Topup " + dataproduk.optString("nama_saldo"));
                                    }


                                }
                            });
                            GueUtils.setTotalSaldo(Dashboard.this, dataproduk.optString("jumlah_saldo"));
                            GueUtils.setNamaSaldo(Dashboard.this, dataproduk.optString("nama_saldo"));
                            if (hasil.optInt("saldo_unik") == 1) {
                                GueUtils.setSaldoUnik(Dashboard.this, true);
                            }else {
                                GueUtils.setSaldoUnik(Dashboard.this, false);
                            }
                        }else {
                            // With the balance off, the account page is told, and the cache keeps
                            // the name with a zero amount, flagged as off.
                            AkunFragment akun=(AkunFragment) adapter.mFragments.get(3);
                            akun.isSaldoActive(false);
                            GueUtils.setSaldo(Dashboard.this, false, dataproduk.optString("nama_saldo") + "\n" + GueUtils.getAngkaHarga("0"));
                            linier_saldo.setVisibility(View.GONE);
                            if (tampilanV2 != null) tampilanV2.hideCardSaldo();
                        }
                    }
                    // Stored before the opening-hours check and before any popups are parsed,
                    // because both read it.
                    tanggal_sekarang=dataproduk.optString("tanggal_sekarang");
                    // A toko_buka of "2" closes the shop outright and shows the server's message.
                    // Any other non-empty value uses the per-date table hari_buka_new. There, a
                    // date missing from the table counts as closed, because libur starts as true,
                    // and an "o" of "all" means open all day. An empty toko_buka, or no table at
                    // all, means open.
                    if (!hasil.optString("toko_buka").equals("")) {
                        if (hasil.optString("toko_buka").equals("2")) {
                            GueUtils.setLibur(Dashboard.this, true);
                            setLiburText(hasil.optString("pesan_libur"));
                        }else {
                            if (hasil.has("hari_buka_new")) {
                                JSONObject liburan = hasil.getJSONObject("hari_buka_new");
                                Boolean libur = true;
                                if (liburan.has(tanggal_sekarang)) {
                                    try {
                                        JSONObject jsonhari = liburan.getJSONObject(tanggal_sekarang);
                                        if (jsonhari.optString("o").equals("all")) {
                                            //open all day
                                            libur = false;
                                        }else {
                                            // Open, close and current times are parsed as HH:mm,
                                            // so only clock times are compared. With open 08:00
                                            // and close 17:00, the time 12:00 is before close and
                                            // after open, so libur is false. At 17:00, 08:00 or
                                            // 07:30 one side holds, so the shop counts as closed.
                                            // Any parse error is caught below and treated as open.
                                            Date dateBuka = new SimpleDateFormat("HH:mm").parse(jsonhari.optString("o"));
                                            Date dateTutup = new SimpleDateFormat("HH:mm").parse(jsonhari.optString("c"));
                                            Date time = new SimpleDateFormat("HH:mm").parse(dataproduk.optString("jam_skrng"));

                                            if (time != null) {
                                                //closed when the current time is outside the opening hours
                                                final boolean valid = !time.before(dateTutup) || !time.after(dateBuka);
                                                libur = valid;
                                            }else {
                                                libur = false;

                                            }
                                        }
                                    }catch (Exception e) {
                                        libur = false;
                                    }

                                }
                                if (libur) {
                                    //libur
                                    GueUtils.setLibur(Dashboard.this, true);
                                    setLiburText(hasil.optString("pesan_libur"));
                                }else {
                                    //buka
                                    GueUtils.setLibur(Dashboard.this, false);
                                    tutup.setVisibility(View.GONE);                            }
                            }else {
                                //no field hari_buka_new - no libur
                                GueUtils.setLibur(Dashboard.this, false);
                                tutup.setVisibility(View.GONE);                            }
                        }
                    }else {
                        GueUtils.setLibur(Dashboard.this, false);
                        tutup.setVisibility(View.GONE);
                    }

                    //auto moderasi check toko
                    if (hasil.optString("moderasi").equals("moderasi")) {
                        GueUtils.setModerasi(Dashboard.this, true);
                    }else{
                        GueUtils.setModerasi(Dashboard.this, false);
                    }
                    //auto moderasi default check toko
                    if (hasil.optString("moderasi_lihat").equals("tidak_lihat")) {
                        GueUtils.setModerasiLihat(Dashboard.this, false);
                    }else{
                        GueUtils.setModerasiLihat(Dashboard.this, true);
                    }

                    if (hasil.optString("verif_email").equals("1")) {
                        GueUtils.setEmailVerifikasi(Dashboard.this, true);
                    }else{
                        GueUtils.setEmailVerifikasi(Dashboard.this, false);
                    }

                    //show empty product
                    if (hasil.optInt("show_empty_product") == 1) {
                        GueUtils.setShowEmpty(Dashboard.this, true);
                    }else{
                        GueUtils.setShowEmpty(Dashboard.this, false);
                    }

                    // Saved only when present, so a reply without this key keeps whatever was
                    // stored before.
                    if (hasil.has("pengaturan_lanjutan")) {
                        JSONObject lain = hasil.getJSONObject("pengaturan_lanjutan");
                        GueUtils.setPengaturanLanjutan(Dashboard.this, lain.toString());
                    }

                    // Both default to false when the key is missing or not a boolean.
                    GueUtils.setLoginGoogle(Dashboard.this, hasil.optBoolean("login_google", false));
                    GueUtils.setVerifHp(Dashboard.this, hasil.optBoolean("verif_hp", false));

                    //setting other
                    GueUtils.setAllInteger(Dashboard.this,
                            hasil.optInt("show_produk"),
                            hasil.optInt("website"),
                            hasil.optInt("show_lokasi"),
                            hasil.optInt("dropship")
                            );
                }
                // "free" clears the premium flags and loads a fixed remote icon into the info
                // button. Any other value is stored as the premium type. If the app was free until
                // now, iniPre also switches the icon and its click to favorites.
                if (dataproduk.optString("status_premium").equals("free")) {
                    GueUtils.setStatusPremium(Dashboard.this, false);
                    GueUtils.setTipePremium(Dashboard.this, "free");
                    try{
                        Picasso.with(Dashboard.this)
                                .load("https://res.cloudinary.com/shopbuilder/image/upload/v1580874188/ic_info_48px_kgsibb.png")
                                .into(info_dashboard);
                    }catch (Exception ex) {
                    }
                }else {
                    if (!GueUtils.getStatusPremium(Dashboard.this)){
                        iniPre();
                    }
                    GueUtils.setStatusPremium(Dashboard.this,true);
                    GueUtils.setTipePremium(Dashboard.this,dataproduk.optString("status_premium"));
                }

                // Captured before the home block can store a new version. The explore check then
                // still sees the old version, because otherwise the home update would hide the
                // change from explore.
                String versi_lama = GueUtils.getVersiTampilan(Dashboard.this);
                try {
                    // A home cache that parses as a JSON array is reloaded only when
                    // versi_tampilan has changed. Any other cached value forces a reload. If
                    // tokenizing throws JSONException, this page is not reloaded.
                    if (new JSONTokener(GueUtils.getTampilanCache(Dashboard.this)).nextValue() instanceof JSONArray) {
                        //its JSONarray
                        if (!GueUtils.getVersiTampilan(Dashboard.this).equals(dataproduk.optString("versi_tampilan"))) {
                            home.cache = false;
                            home.clearTampilan();
                            home.getdataTampilan();
                            GueUtils.setVersiTampilan(Dashboard.this, dataproduk.optString("versi_tampilan"));
                        }
                    } else {
                        //not JSONarray
                        home.cache = false;
                        home.clearTampilan();
                        home.getdataTampilan();
                    }
                } catch (JSONException ex) {
                }

                try {
                    // Same rule for the explore page, compared against the version captured before
                    // the home block.
                    if (new JSONTokener(GueUtils.getJelajahCache(Dashboard.this)).nextValue() instanceof JSONArray) {
                        if (!versi_lama.equals(dataproduk.optString("versi_tampilan"))) {
                            jelajah.cache = false;
                            jelajah.clearTampilan();
                            jelajah.getdataTampilan();
                            GueUtils.setVersiTampilan(Dashboard.this, dataproduk.optString("versi_tampilan"));
                        }
                    } else {
                        jelajah.cache = false;
                        jelajah.clearTampilan();
                        jelajah.getdataTampilan();
                    }
                } catch (JSONException ex) {
                }

                // When versi_popup has changed, new popups are requested (answered as code 5) and
                // the version is saved. When it is unchanged and the cached reply parses as a JSON
                // object, that reply is replayed through onTaskCompleted with code 5 and CachePop
                // set, so no request is made. Anything else fetches again.
                try{
                    String JSONStringObject = GueUtils.getPopUpCache(Dashboard.this);
                    Object json = new JSONTokener(JSONStringObject).nextValue();
                    if (!GueUtils.getVersiPopup(Dashboard.this).equals(dataproduk.optString("versi_popup"))) {
                        getPopUp();
                        GueUtils.setVersiPopup(Dashboard.this, dataproduk.optString("versi_popup"));
                    }else {
                        if (json instanceof JSONObject) {
                            CachePop=true;
                            onTaskCompleted(JSONStringObject,5);
                        }else {
                            getPopUp();
                            GueUtils.setVersiPopup(Dashboard.this, dataproduk.optString("versi_popup"));
                        }
                    }
                }catch (JSONException e) {
                }

                // On a rooted device the server is told (its code 8 reply is ignored), the session
                // is cleared and the activity finishes. The rest of this method still runs,
                // including the check below.
                if (GueUtils.isRootedDevice()) {
                    //hit api rooted
                    HashMap<String, String> dataRooted = new HashMap<>();
                    dataRooted.put("url", getString(R.string.helpclient) + "rooted.php");
                    dataRooted.put("id_user", GueUtils.id_user(Dashboard.this));
                    new OkhttpRequester(Dashboard.this, dataRooted, 8, Dashboard.this);

                    GueUtils.logout(Dashboard.this);
                    Toasty.error(Dashboard.this, "Aplikasi tidak bisa berjalan pada Android root", Toast.LENGTH_LONG).show();
                    finish();
                }

                // When jenkins is "155" or "156", a dialog is shown that cannot be cancelled; its
                // only button finishes the activity.
                if (dataproduk.optString("jenkins").equals("156") || dataproduk.optString("jenkins").equals("155")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Dashboard.this);
                    alert.setMessage("Maaf, Aplikasi ini telah di nonaktifkan.");
                    alert.setPositiveButton("TUTUP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alert.setCancelable(false);
                    alert.show();
                }

            } catch (JSONException e) {
                // Any parse or runtime error in the settings reply, including a failed fragment
                // cast, ends with a retry toast. Steps already completed are not undone.
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        }else if (code == 4) {
            try {
                JSONObject dataobj = new JSONObject(response);
                // The message is shown unless data is "none".
                if (!dataobj.optString("data").equals("none")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Dashboard.this);
                    alert.setMessage(getString(R.string.toko_name) + " " + dataobj.optString("data"));
                    alert.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            }catch (JSONException ex) {
            }

        }else if (code == 8) {
            //no respon
        }
        else if (code == 5) {
            // When the first entry's status is not "none", each entry's data_popup string becomes
            // a PopUpUtils with its page and close-button flags. Its buttons follow: "kiri" sets
            // the left button, "kanan" the right, "gambar" an image tap, and other values are
            // ignored. setWaktuTampil, given the server date, decides whether the popup is queued.
            // A JSON error anywhere skips the remaining popups and the whole brand section.
            try {
                JSONObject dataobj = new JSONObject(response);
                JSONArray jsondata = dataobj.getJSONArray("data");
                if (!jsondata.getJSONObject(0).optString("status").equals("none")) {
                    for (int i=0;i<jsondata.length();i++) {
                        JSONObject jsonarray = jsondata.getJSONObject(i);
                        JSONObject tombol = new JSONObject(jsonarray.optString("data_popup"));
                        PopUpUtils popUp = new PopUpUtils(Dashboard.this,
                                jsonarray.optString("id_popup"),
                                jsonarray.optString("id_aplikasi"),
                                jsonarray.optString("url_gambar_popup"),
                                tombol.optBoolean("lokasi_home"),
                                tombol.optBoolean("lokasi_jelajah"),
                                tombol.optBoolean("tombol_close"));
                        popUp.initialize();
                        JSONArray tombolarray = tombol.getJSONArray("klik_tombol");
                        for (int a=0;a<tombolarray.length();a++) {
                            JSONObject tomboljson = tombolarray.getJSONObject(a);
                            if (tomboljson.optString("tombol").equals("kiri")) {
                                popUp.setButtonKiri(tomboljson.optInt("tujuan"), tomboljson.optString("id"), tomboljson.optString("judul"));
                            }else if (tomboljson.optString("tombol").equals("kanan")) {
                                popUp.setButtonKanan(tomboljson.optInt("tujuan"), tomboljson.optString("id"), tomboljson.optString("judul"));
                            }else if (tomboljson.optString("tombol").equals("gambar")) {
                                popUp.setKlikGambar(tomboljson.optInt("tujuan"), tomboljson.optString("id"));
                            }
                        }
                        if (popUp.setWaktuTampil(tombol.getJSONObject("waktu_tampil"), tanggal_sekarang)) {
                            antrianPop.add(popUp);
                        }
                    }

                    // After parsing, the head is shown only if it is meant for home, whichever
                    // page is currently showing.
                    if (!antrianPop.isEmpty()) {
                        if (antrianPop.peek().getHome()) {
                            antrianPop.poll().showDialogPop();
                        }
                    }
                }

                // Each brand entry has a type and a data_json string. For layout_utama, a header
                // URL is loaded and stored; a missing header stores "none", and with layout type 0
                // the shop name is shown instead.
                JSONArray jsonbrand = dataobj.getJSONArray("brand");
                if (!jsonbrand.getJSONObject(0).optString("status").equals("none")) {
                    for (int i=0;i<jsonbrand.length();i++) {
                        JSONObject jsonarray = jsonbrand.getJSONObject(i);
                        JSONObject data = new JSONObject(jsonarray.optString("data_json"));
                        String tipe_brand = jsonarray.optString("tipe_branding");
                        if (tipe_brand.equals("layout_utama")) {
                            if (data.has("header")) {
                                String url_header=data.optString("header");
                                Picasso.with(Dashboard.this).load(url_header).into(img_header);
                                if (BrandUtls.getTipeTampilanUtama(Dashboard.this) == 1 && tampilanV2 != null) tampilanV2.setImageViewHeader(img_header);
                                else {
                                    img_header.setVisibility(View.VISIBLE);
                                    txt_tokoname.setVisibility(View.GONE);
                                }
                                if (!BrandUtls.getHeaderUrl(Dashboard.this).equals(url_header)) {
                                    BrandUtls.setHeaderUrl(Dashboard.this,url_header);
                                }
                            }else {
                                BrandUtls.setHeaderUrl(Dashboard.this,"none");
                                if (BrandUtls.getTipeTampilanUtama(Dashboard.this) == 0) {
                                    img_header.setVisibility(View.GONE);
                                    txt_tokoname.setVisibility(View.VISIBLE);
                                }
                            }

                            // The header branch above used the previous layout type. The type
                            // stored here takes effect when onCreate next chooses the theme and
                            // layout.
                            if (data.has("tipe_kerangka")) {
                                BrandUtls.setTipeTampilanUtama(Dashboard.this,data.optInt("tipe_kerangka"));
                            }else {
                                BrandUtls.setTipeTampilanUtama(Dashboard.this,0);
                            }

                            if (data.has("akun")) {
                                String akun=data.optString("akun");
                                // The account image is reloaded only when its URL differs from the
                                // stored one.
                                if (!BrandUtls.getAkunUrl(Dashboard.this).equals(akun)) {
                                    BrandUtls.setAkunUrl(Dashboard.this,akun);
                                    AkunFragment fragment=(AkunFragment) adapter.getItem(3);
                                    fragment.loadImage(akun);
                                }
                            }else {
                                BrandUtls.setAkunUrl(Dashboard.this,"none");
                            }

                        }else if (tipe_brand.equals("kostum_menu")) {
                            // When status_aktif is true, the server's menus and tint flag go to
                            // the account page and the JSON is stored. When it is false, the
                            // default menus are restored and "none" is stored.
                            if (data.optBoolean("status_aktif")) {
                                JSONArray listakun = data.getJSONArray("data_akun");
                                JSONArray listlainnya = data.getJSONArray("data_lainnya");
                                AkunFragment akun=(AkunFragment) adapter.getItem(3);
                                akun.setKostumMenu(listakun,listlainnya,data.optBoolean("tint"));
                                BrandUtls.setListAkun(Dashboard.this, data.toString());
                            }else {
                                AkunFragment akun=(AkunFragment) adapter.getItem(3);
                                akun.setKostumMenu(DefaultListMenu.getDefaultMenuAkun(Dashboard.this),
                                        DefaultListMenu.getDefaultMenuLainnya(Dashboard.this),false);
                                BrandUtls.setListAkun(Dashboard.this, "none");
                            }
                        }
                        else if (tipe_brand.equals("teks_icon")) {
                            // Non-empty data is stored and applied at once on a live reply. On a
                            // cache replay it is not applied again, because brandingInitialize
                            // already applied the stored copy. Empty data is stored as
                            // {"status":"none"}, which setTitleIcon finds no keys in.
                            if (!data.toString().equals("{}") && !data.toString().equals("")) {
                                BrandUtls.setTeksnIcon(Dashboard.this,data);
                                if (!CachePop) {
                                    setTitleIcon(BrandUtls.getTeksnIcon(Dashboard.this));
                                }
                            }else {
                                JSONObject status=new JSONObject();
                                status.put("status","none");
                                BrandUtls.setTeksnIcon(Dashboard.this,status);
                            }
                        }
                        else if (tipe_brand.equals("ulasan")) {
                            // Stored only from live replies; empty data stores "none" even during
                            // a replay.
                            if (!data.toString().equals("{}") && !data.toString().equals("")) {
                                if (!CachePop) {
                                    BrandUtls.setUlasan(Dashboard.this, data.toString());
                                }
                            }else {
                                BrandUtls.setUlasan(Dashboard.this, "none");
                            }
                        }
                    }
                }
            }catch (JSONException e) {
            }
            // Only live replies are cached, so a replay never rewrites the cache with itself. The
            // save happens even if parsing above failed.
            if (!CachePop) {
                //save pop
                GueUtils.setPopUpCache(Dashboard.this, response);
            }
        }
    }

    /**
     * A null, empty or unparseable color string falls back to white. Color.parseColor throws
     * IllegalArgumentException on strings it cannot read, and that is caught here. For example,
     * "#FF0000" gives red, a missing key read with optString gives "" and so white, and "abc" also
     * gives white.
     */
    private int checkValidColor(String warna) {
        try {
            if (warna != null && !TextUtils.isEmpty(warna) && !warna.equals("")) {
                return Color.parseColor(warna);
            }
            return Color.parseColor("#FFFFFF");
        }catch (Exception ex) {
            return Color.parseColor("#FFFFFF");
        }
    }

    /**
     * txt_1 sets the search hint; img_1 to img_4 are remote icons for navigation items 0 to 3, and
     * txt_2 to txt_5 are their titles. The first block stops at the first exception and skips the
     * keys after it. In the second block, txt_10 is the bar background, txt_11 the checked tint
     * and txt_12 the unchecked tint for icons and labels.
     */
    private void setTitleIcon(JSONObject status) {
        try {
            if (status.has("txt_1")) {
                cari.setHint(status.optString("txt_1"));
            }

            if (status.has("img_1")) {
                loadBitmap(status.optString("img_1"),0);
            }

            if (status.has("img_2")) {
                loadBitmap(status.optString("img_2"),1);
            }

            if (status.has("img_3")) {
                loadBitmap(status.optString("img_3"),2);
            }

            if (status.has("img_4")) {
                loadBitmap(status.optString("img_4"),3);
            }

            if (status.has("txt_2")) {
                MenuItem menuHome = navigation.getMenu().getItem(0);
                menuHome.setTitle(status.optString("txt_2"));
            }

            if (status.has("txt_3")) {
                MenuItem menuJelajah = navigation.getMenu().getItem(1);
                menuJelajah.setTitle(status.optString("txt_3"));
            }

            if (status.has("txt_4")) {
                MenuItem menuTransaksi = navigation.getMenu().getItem(2);
                menuTransaksi.setTitle(status.optString("txt_4"));
            }

            if (status.has("txt_5")) {
                MenuItem menuAkun = navigation.getMenu().getItem(3);
                menuAkun.setTitle(status.optString("txt_5"));
            }
        }catch (Exception e) {

        }

        //txt_10,txt_11,txt_12
        try {
            if (status.has("txt_10")) {
                navigation.setBackgroundColor(Color.parseColor(status.optString("txt_10")));
            }

            if (status.has("txt_11") || status.has("txt_12")) {
                // ColorStateList uses the first state set that matches. The unchecked set
                // (-state_checked) comes first, so colors[0] (txt_12) colors unchecked items and
                // colors[1] (txt_11) colors the checked one.
                final int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                };

                final int[] colors = new int[]{
                        checkValidColor(status.optString("txt_12")),
                        checkValidColor(status.optString("txt_11"))
                };

                final ColorStateList navColorStateList = new ColorStateList(states, colors);
                navigation.setItemIconTintList(navColorStateList);
                navigation.setItemTextColor(navColorStateList);
            }
        }catch (Exception ex) {
            // Reached when txt_10 cannot be parsed, since checkValidColor catches its own errors.
            // It restores a white bar, grey unchecked items and colorPrimary for the checked item.
            navigation.setBackgroundColor(Color.parseColor("#FFFFFF"));
            final int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            };

            final int[] colors = new int[]{
                    Color.parseColor("#ADADAD"),
                    getResources().getColor(R.color.colorPrimary)
            };

            final ColorStateList navColorStateList = new ColorStateList(states, colors);
            navigation.setItemIconTintList(navColorStateList);
            navigation.setItemTextColor(navColorStateList);
        }
    }

    /**
     * A timed-out request changes nothing here; badges, settings and popups keep their earlier or
     * cached values.
     */
    @Override
    public void onTimeOut() {

    }

    /**
     * Sends no user id, so the same popups and branding are fetched for every user of the app. The
     * reply comes back as code 5.
     */
    private void getPopUp() {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.helpclient) + "get_popup.php");
        data.put("r", getString(R.string.width_sign_title));
        new OkhttpRequester(Dashboard.this, data, 5, Dashboard.this);
    }

    /**
     * Shows the closed banner with the shop name, then the server's message in a dialog that
     * closes only through its button. An empty or "null" message skips the dialog, and so does a
     * finishing activity, where showing a dialog can throw.
     */
    public void setLiburText(String pesan) {
        tutup.setVisibility(View.VISIBLE);
        tutup.setText("Maaf, toko " + getString(R.string.toko_name) + " saat ini sedang tutup.");
        if (!pesan.equals("") && !pesan.equals("null") && !isFinishing()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(Dashboard.this);
            alert.setMessage(pesan);
            alert.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setCancelable(false);
            alert.show();
        }
    }

    /**
     * The free variant: the info icon opens a custom dialog whose button opens a web page through
     * ACTION_VIEW.
     */
    private void iniFree() {
        info_dashboard.setImageResource(R.drawable.ic_info_48px);
        info_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(Dashboard.this);
                // requestFeature must be called before content is set, so the title is removed
                // before setContentView below.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater layoutInflater = getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.dialog_sapi,null);

                Button btn_olshop = dialogView.findViewById(R.id.btn_olshop);
                btn_olshop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://shopbuilder.example"));
                        startActivity(i);
                    }
                });

                dialog.setContentView(dialogView);
                // The transparent window background lets the inflated layout supply the dialog's
                // visible shape.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
        info_dashboard.setVisibility(View.VISIBLE);
    }

    /**
     * The premium variant: the same icon opens FavoriteActivity, but only for accounts that pass
     * onStatusAkunCheck.
     */
    private void iniPre() {
        info_dashboard.setImageResource(R.drawable.ic_favorite_48px);
        info_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GueUtils.onStatusAkunCheck(Dashboard.this)) {
                    Intent intent = new Intent(Dashboard.this, FavoriteActivity.class);
                    startActivity(intent);
                }
            }
        });
        info_dashboard.setVisibility(View.VISIBLE);
    }

    /**
     * On each subscription change, links the push subscription to the signed-in user as "u" plus
     * the id, so user 42 becomes "u42". Guests are skipped.
     */
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        if (!GueUtils.id_user(Dashboard.this).equals("none")) {
            OneSignal.setExternalUserId("u" + GueUtils.id_user(Dashboard.this));
        }
    }

    /**
     * Forwards the result to every fragment whose isVisible is true, so a page that started the
     * request still receives the result when it arrives at the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //forward the result to the visible fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

     @Override
     public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Same forwarding for permission results, after the activity's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Routes a tapped push by its tipe field. "chat" opens all chats with an admin extra when
     * id_barang is "admin", otherwise the chat for that item. "transaksi" opens the order for
     * nomor_pembayaran. "notif" first fetches the notification, answered as code 2. Other types do
     * nothing, and any exception, such as missing additional data, is caught.
     */
    private class FirebaseNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        Context context;
        FirebaseNotificationOpenedHandler(Context context) {
            this.context=context;
        }

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            try {
                JSONObject data = result.notification.payload.additionalData;
                if (data.optString("tipe").equals("chat")) {
                    if (data.optString("id_barang").equals("admin")) {
                        Intent chat = new Intent(Dashboard.this, SemuaChatActivity.class);
                        chat.putExtra("admin","admin");
                        Dashboard.this.startActivity(chat);
                    }else {
                        Intent chat = new Intent(Dashboard.this, ChatActivity.class);
                        chat.putExtra("id_barang",data.optString("id_barang"));
                        chat.putExtra("nama_barang",data.optString("nama_barang"));
                        Dashboard.this.startActivity(chat);
                    }
                }else if (data.optString("tipe").equals("transaksi")) {
                    Intent trx = new Intent(Dashboard.this, DetailPesanan.class);
                    trx.putExtra("nomor_pembayaran",data.optString("nomor_pembayaran"));
                    Dashboard.this.startActivity(trx);
                }else if (data.optString("tipe").equals("notif")) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.helpclient) + "akun/get_notif.php");
                    params.put("id_notifikasi",  data.optString("id_notifikasi"));
                    new OkhttpRequester(Dashboard.this, params, 2, Dashboard.this);
                }
            } catch(Exception ex) {

            }
        }
    }

    //keeps strong references to pending Picasso targets so they are not garbage collected
    final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Picasso target that sets a loaded bitmap as the icon of navigation item tipe (0 to 3). It
     * removes itself from pendingTargets on both success and failure, so the set does not keep
     * finished targets.
     */
    class BitmapTarget implements Target {

        int tipe;

        public BitmapTarget(int tipe) {
            this.tipe = tipe;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            //setdrawable..
           Drawable ico =new BitmapDrawable(getResources(), bitmap);
           // tipe is the item position given to loadBitmap, matching img_1 to img_4 in
           // setTitleIcon.
           navigation.getMenu().getItem(tipe).setIcon(ico);
           pendingTargets.remove(BitmapTarget.this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            pendingTargets.remove(BitmapTarget.this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * The target is added to pendingTargets before the request starts, because a cached image can
     * be delivered at once. The removal in the callback then finds it, rather than leaving a stale
     * entry behind.
     */
    private void loadBitmap(String url, int tipe) {
        BitmapTarget bitmapTarget = new BitmapTarget(tipe);
        pendingTargets.add(bitmapTarget);
        Picasso.with(this)
                .load(url)
                .into(bitmapTarget);
    }
}
