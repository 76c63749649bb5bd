/*
 * Binds tracking events to rows with a status marker, a message, an optional subtitle and a time.
 * It also provides the header methods that StickyHeaderDecoration calls. A run of consecutive rows
 * with the same headerDate forms a day, and the day's header id is the position of its first row.
 */
package id.RESI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.R;

import java.util.ArrayList;

/**
 * The tracking timeline: one row per event with its marker, and a day header per headerDate for
 * {@link StickyHeaderDecoration}.
 */
public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

    /**
     * Indexed by OrderStatus ordinal, with one drawable per constant in declaration order, so the
     * five constants and the five entries must stay aligned.
     */
    private static final int[] PENANDA = {R.drawable.sand, R.drawable.proses_text_background, R.drawable.time,
            R.drawable.dikirim_text_background, R.drawable.selesai_text_background};
    private final Context context;
    private final ArrayList<TimeLineModel> list;

    public ActivityAdapter(Context context, ArrayList<TimeLineModel> list) {
        this.context = context;
        this.list = list;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView penanda;
        TextView pesan, subjudul, waktu;

        ViewHolder(View view) {
            super(view);
            penanda = view.findViewById(R.id.penanda_lacak);
            pesan = view.findViewById(R.id.pesan_lacak);
            subjudul = view.findViewById(R.id.subjudul_lacak);
            waktu = view.findViewById(R.id.waktu_lacak);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_lacak, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TimeLineModel data = list.get(position);
        holder.penanda.setImageResource(PENANDA[data.getStatus().ordinal()]);
        holder.pesan.setText(data.getMessage());
        holder.subjudul.setText(data.getSubtitle());
        // An empty subtitle is hidden; visibility is set both ways because holders are reused.
        holder.subjudul.setVisibility(data.getSubtitle().equals("") ? View.GONE : View.VISIBLE);
        holder.waktu.setText(data.getDateTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Rows of one day share an id: the position of the day's first row.
     */
    public long getHeaderId(int position) {
        int awal = position;
        // Walks back while the previous row has the same date, so for dates A, A, B, B, positions
        // 2 and 3 both return 2. Only consecutive rows count, so a date that comes back later
        // starts a new header.
        while (awal > 0 && list.get(awal - 1).getHeaderDate().equals(list.get(position).getHeaderDate())) {
            awal--;
        }
        return awal;
    }

    /**
     * The header layout's root must be a TextView for this cast to work.
     */
    public TextView onCreateHeaderView(ViewGroup parent) {
        return (TextView) LayoutInflater.from(context).inflate(R.layout.header_lacak, parent, false);
    }

    public void onBindHeaderView(TextView header, int position) {
        // Shows the date of the given row; any row of the day gives the same text.
        header.setText(list.get(position).getHeaderDate());
    }
}
