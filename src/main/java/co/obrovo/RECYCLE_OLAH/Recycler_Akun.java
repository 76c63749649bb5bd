/*
 * Fills the account menu list from list_listmenu items and turns a tap on a row into navigation.
 * Each item's display type chooses the layout: types 0 and 1 get an icon row, and any other value
 * gets a plain heading. Binding loads the icon from the item's URL, or from its default id when
 * the URL is empty, and links the row's click to aksiKlik with the item's target code and id.
 * aksiKlik maps target codes 1 to 20 to screens, dialogs or actions, some of them behind a login
 * or account check, and ignores any other code.
 */
package co.obrovo.RECYCLE_OLAH;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AKUN.AlamatSaya;
import co.obrovo.AKUN.CHAT.SemuaChatActivity;
import co.obrovo.AKUN.FavoriteActivity;
import co.obrovo.AKUN.InformasiUser;
import co.obrovo.AKUN.ListHalamanActivity;
import co.obrovo.AKUN.PromoActivity;
import co.obrovo.AboutActivity;
import co.obrovo.CheckUpdateAPK;
import co.obrovo.DATA_OBJEK.list_listmenu;
import co.obrovo.Dashboard;
import co.obrovo.Detail_Barang;
import co.obrovo.DialogKonfirmasiTopup;
import co.obrovo.DialogTopup;
import co.obrovo.FRAGMENT_UTAMA.SALDO.SaldoHistoryActivity;
import co.obrovo.GueUtils;
import co.obrovo.KONFIRMASI.KeranjangBelanja;
import co.obrovo.KategoriActivity;
import co.obrovo.KontakActivity;
import co.obrovo.KostumPage;
import co.obrovo.LoginActivity;
import co.obrovo.PeraturanActivity;
import co.obrovo.R;
import co.obrovo.Referral.ReferralActivity;
import co.obrovo.SettingsActivity;
import co.obrovo.ULASAN.TestimoniActivity;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class Recycler_Akun extends RecyclerView.Adapter<Recycler_Akun.ViewHolder> {

    private Activity activity;
    private ArrayList<list_listmenu> list_listmenu;
    /**
     * Whether icons loaded from a URL get the primary colour as a tint; icons loaded from the
     * default id are never tinted.
     */
    private Boolean shouldTint = false;

    public Recycler_Akun(Activity activity, ArrayList<list_listmenu> list, Boolean shouldTint){
        this.activity = activity;
        this.list_listmenu = list;
        this.shouldTint = shouldTint;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the item's display type from getItemViewType. So 0 and 1 share the icon
        // layout, and any other value, such as 2, gets the heading layout.
        if(viewType == 0 || viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_akun, parent, false);
            return  new ViewAkun(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_judul, parent, false);
            return  new ViewJudul(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Holders are told apart by subclass, which onCreateViewHolder chose from the same display
        // type.
        if(holder instanceof ViewAkun){
            // Any exception during binding, such as a null path URL, is swallowed, and the steps
            // after the failing one are skipped for that row.
            try{
                ((ViewAkun) holder).txt_list.setText(list_listmenu.get(position).getJudul_menu());
                if(!list_listmenu.get(position).getPath_url().equals("")){
                    Picasso.with(activity).load(list_listmenu.get(position).getPath_url()).into(((ViewAkun) holder).icon_list);
                    // A failure while tinting is ignored, so the icon load already requested still
                    // goes ahead.
                    try {
                        if(shouldTint){
                            ImageViewCompat.setImageTintList(((ViewAkun) holder).icon_list, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));
                        }
                    }catch (Exception ignored){}
                }else{
                    Picasso.with(activity).load(list_listmenu.get(position).getDefault_id()).into(((ViewAkun) holder).icon_list);
                }

                // Display type 1 uses the same row layout but hides the id_viewakun view; type 0
                // shows it.
                if(list_listmenu.get(position).getTipe_tampilan() == 1){
                    ((ViewAkun) holder).id_viewakun.setVisibility(View.GONE);
                }else{
                    ((ViewAkun) holder).id_viewakun.setVisibility(View.VISIBLE);
                }

                ((ViewAkun) holder).linier_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click looks the item up again at tap time, using the position
                        // captured when the row was bound.
                        aksiKlik(list_listmenu.get(position).getTujuan(), list_listmenu.get(position).getId());
                    }
                });
            }catch (Exception ignored){}
        }else if(holder instanceof ViewJudul){
            ((ViewJudul) holder).txt_akun.setText(list_listmenu.get(position).getJudul_menu());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return list_listmenu.get(position).getTipe_tampilan();
    }

    @Override
    public int getItemCount() {
        return list_listmenu.size();
    }

    /**
     * Shared holder type, so one adapter can return either ViewAkun or ViewJudul.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class ViewAkun extends ViewHolder {
        LinearLayout linier_list;
        ImageView icon_list;
        TextView txt_list;
        View id_viewakun;

        public ViewAkun(@NonNull View itemView) {
            super(itemView);

            linier_list = itemView.findViewById(R.id.linier_list);
            icon_list = itemView.findViewById(R.id.icon_list);
            txt_list = itemView.findViewById(R.id.txt_list);
            id_viewakun = itemView.findViewById(R.id.id_viewakun);
        }
    }

    /**
     * Heading row: only its title is bound, and it gets no click listener.
     */
    private class ViewJudul extends ViewHolder{
        TextView txt_akun;

        public ViewJudul(@NonNull View itemView) {
            super(itemView);

            txt_akun = itemView.findViewById(R.id.txt_akun);
        }
    }

    /**
     * Acts on a tap according to its target code; only codes 1 to 3 read id. Every branch runs
     * inside its own try, so a failed launch or cast does nothing, and codes outside 1 to 20 pass
     * through the switch with no effect. Example: code 2 with id "5" opens KategoriActivity with
     * id_kategori "5" and lokasi false.
     */
    public void aksiKlik(int tujuan, String id){
        switch (tujuan){
            case 1:
                try{
                    Intent intent = new Intent(activity, Detail_Barang.class);
                    intent.putExtra("id_barang", id);
                    activity.startActivity(intent);
                }catch (Exception ignored){}
                break;
            case 2:
                try{
                    Intent intent = new Intent(activity, KategoriActivity.class);
                    intent.putExtra("id_kategori", id);
                    intent.putExtra("lokasi", false);
                    activity.startActivity(intent);
                }catch (Exception ignored){}
                break;
            case 3:
                try{
                    Intent intent = new Intent(activity, KostumPage.class);
                    intent.putExtra("id_page", id);
                    activity.startActivity(intent);
                }catch (Exception ignored){}
                break;
            case 4:
                try{
                    Intent intent = new Intent(activity, PromoActivity.class);
                    activity.startActivity(intent);
                }catch (Exception ignored){}
                break;
            case 5:
                try{
                    // A user id of "none" from GueUtils means nobody is logged in, so the login
                    // screen opens with a prompt instead of the cart.
                    if(GueUtils.id_user(activity).equals("none")){
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        Toasty.info(activity, "Silahkan login terlebih dulu", Toasty.LENGTH_LONG).show();
                    }else{
                        Intent intent = new Intent(activity, KeranjangBelanja.class);
                        activity.startActivity(intent);
                    }
                }catch (Exception ignored){}
                break;
            case 6:
                try{
                    if(GueUtils.id_user(activity).equals("none")){
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    }else{
                        Intent intent = new Intent(activity, InformasiUser.class);
                        // Request code 888 sends the profile screen's result back to this
                        // activity's onActivityResult.
                        activity.startActivityForResult(intent, 888);
                    }
                }catch (Exception ignored){}
                break;
            case 7:
                try{
                    // Codes 7, 8, 9, 11, 15 and 18 open their screen only when
                    // GueUtils.onStatusAkunCheck returns true.
                    if(GueUtils.onStatusAkunCheck(activity)){
                        Intent intent = new Intent(activity, AlamatSaya.class);
                        activity.startActivity(intent);
                    }
                }catch (Exception ignored){}
                break;
            case 8:
                try{
                    if(GueUtils.onStatusAkunCheck(activity)){
                        Intent intent = new Intent(activity, SemuaChatActivity.class);
                        activity.startActivity(intent);
                    }
                }catch (Exception ignored){}
                break;
            case 9:
                try{
                    if(GueUtils.onStatusAkunCheck(activity)){
                        Intent intent = new Intent(activity, FavoriteActivity.class);
                        activity.startActivity(intent);
                    }
                }catch (Exception ignored){}
                break;
            case 10:
                try{
                    // Unlike codes 5 and 6, a tap here while logged out shows only a toast and
                    // opens no screen.
                    if(GueUtils.id_user(activity).equals("none")){
                        Toasty.info(activity, "Silahkan login terlebih dulu", Toasty.LENGTH_LONG).show();
                    }else{
                        //TOPUP
                        if (GueUtils.getStatusTopup(activity)){
                            DialogKonfirmasiTopup dialog = new DialogKonfirmasiTopup();
                            // The cast needs the host to be Dashboard; from any other activity the
                            // ClassCastException is caught and no dialog appears.
                            dialog.display(((Dashboard)activity).getSupportFragmentManager(), "Topup "+GueUtils.getNamaSaldo(activity));
                        }else{
                            DialogTopup dialog = new DialogTopup();
                            dialog.display(((Dashboard)activity).getSupportFragmentManager(), GueUtils.getTotalSaldo(activity), "Topup "+GueUtils.getNamaSaldo(activity));
                        }
                    }
                }catch (Exception ignored){}
                break;
            case 11:
                try{
                    if(GueUtils.onStatusAkunCheck(activity)){
                        Intent intent = new Intent(activity, SaldoHistoryActivity.class);
                        activity.startActivity(intent);
                    }
                }catch (Exception ignored){}
                break;
            case 12:
                try{
                    Intent intent = new Intent(activity, ListHalamanActivity.class);
                    activity.startActivity(intent);
                }catch (Exception ignored){}
                break;
            case 13:
                try{
                    Intent intent = new Intent(activity, KontakActivity.class);
                    activity.startActivity(intent);
                }catch (Exception ignored){}
                break;
            case 14:
                try{
                    Intent intent = new Intent(activity, PeraturanActivity.class);
                    activity.startActivity(intent);
                }catch (Exception ignored){}
                break;
            case 15:
                try{
                    if(GueUtils.onStatusAkunCheck(activity)){
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                    }
                }catch (Exception ignored){}
                break;
            case 16:
                try{
                    Intent intent = new Intent(activity, AboutActivity.class);
                    activity.startActivity(intent);
                }catch (Exception ignored){}
                break;
            case 17:
                try{
                    // Code 17 closes the host activity instead of opening a screen.
                    activity.finish();
                }catch (Exception ignored){}
                break;
            case 18:
                try{
                    if(GueUtils.onStatusAkunCheck(activity)){
                        Intent intent = new Intent(activity, ReferralActivity.class);
                        activity.startActivity(intent);
                    }
                }catch (Exception ignored){}
                break;
            case 19:
                try{
                    // Code 19 runs an update check through CheckUpdateAPK, built on the host
                    // activity.
                    CheckUpdateAPK checkUpdateAPK = new CheckUpdateAPK(activity);
                    checkUpdateAPK.checkUpdateAPK();
                }catch (Exception ignored){}
                break;
            case 20:
                try{
                    Intent intent = new Intent(activity, TestimoniActivity.class);
                    activity.startActivity(intent);
                }catch (Exception ignored){}
                break;
        }
    }
}
