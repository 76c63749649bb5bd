/*
 * Adapter over a list the caller owns and grows. addNullData appends the loading placeholder
 * before a page request, removeNull drops it, and addData appends the fetched rows.
 * getItemViewType maps null to the loading layout, and binding skips such rows. A click on a real
 * row passes its destination type, destination, title and text to GueUtils.openNotification.
 */
package co.obrovo.NOTIFIKASI;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.GueUtils;
import co.obrovo.R;

import java.util.ArrayList;

/**
 * Notification rows (title, text, date); a tap opens the notification's destination. A null row is the loading row
 * shown while the next page comes. Mode 1 is the list of read notifications.
 */
public class Recycler_Notifikasi extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LOADING = 1;
    private final FragmentActivity activity;
    private final ArrayList<list_notif> list;
    private final int mode;

    public Recycler_Notifikasi(FragmentActivity activity, ArrayList<list_notif> list, int mode) {
        this.activity = activity;
        this.list = list;
        this.mode = mode;
    }

    static class NotifView extends RecyclerView.ViewHolder {
        TextView judul, isi, tanggal;

        NotifView(View view) {
            super(view);
            judul = view.findViewById(R.id.judul_notif);
            isi = view.findViewById(R.id.isi_notif);
            tanggal = view.findViewById(R.id.tanggal_notif);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is an ordinary notification row.
        return list.get(position) == null ? LOADING : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING) {
            // RecyclerView.ViewHolder is abstract, so the loading row uses an empty anonymous
            // subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false)) {
            };
        }
        return new NotifView(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notifikasi, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final list_notif data = list.get(position);
        if (data == null) {
            return;
        }
        // This cast holds because only non-null rows reach this point, and those got view type 0
        // and so a NotifView.
        NotifView view = (NotifView) holder;
        view.judul.setText(data.getJudul_notif());
        view.isi.setText(data.getIsi_notif());
        // Mode 1 appends " - dibaca" to the date, e.g. a stored date plus " - dibaca".
        view.tanggal.setText(mode == 1 ? data.getTanggal() + " - dibaca" : data.getTanggal());
        view.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GueUtils.openNotification(activity, data.getTipe_tujuan(), data.getTujuan(), data.getJudul_notif(), data.getIsi_notif());
            }
        });
    }

    public void addNullData() {
        list.add(null);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Removes whatever row is last, so it relies on the placeholder still being last; on an empty
     * list remove(-1) throws IndexOutOfBoundsException.
     */
    public void removeNull() {
        list.remove(list.size() - 1);
        // After the removal, size equals the old last index. For example, 11 rows including the
        // placeholder: index 10 is removed, the size becomes 10, and position 10 is reported.
        notifyItemRemoved(list.size());
    }

    public void addData(ArrayList<list_notif> data) {
        list.addAll(data);
        // Redraws every row, since the appended block's positions are not reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
