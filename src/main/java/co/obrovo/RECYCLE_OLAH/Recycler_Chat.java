/*
 * Binds a chat's rows to one layout in which each row is either a day header or a message bubble,
 * and sets the views on every bind because holders are reused. Message rows are aligned and
 * coloured by sender. A text that is nothing but an image URL is loaded with Picasso and opens a
 * full-size dialog on tap. Binding row 0 of a list holding at least a full page calls
 * ChatActivity.getNewData for older messages, at most once per list size, until the activity's
 * endofline flag is set.
 */
package co.obrovo.RECYCLE_OLAH;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.obrovo.AKUN.CHAT.ChatActivity;
import co.obrovo.DATA_OBJEK.list_chat;
import co.obrovo.DialogDetailGambar;
import co.obrovo.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Chat rows: day headers, the user's bubbles on the right and the shop's on the left, each with its status; an
 * image message shows its picture. Reaching the top of a full page asks the chat for the older page.
 */
public class Recycler_Chat extends RecyclerView.Adapter<Recycler_Chat.ViewHolder> {

    /**
     * The smallest list size at which binding row 0 asks for older messages; a list of 20 rows
     * never asks.
     */
    private static final int HALAMAN = 30;
    private final ChatActivity activity;
    private final ArrayList<list_chat> list;
    /**
     * The list size when the last request was made, or -1 before any. With 30 rows, the first bind
     * of row 0 requests and stores 30, and rebinding row 0 at 30 rows does nothing. Once the list
     * grows to 60, the next bind of row 0 requests again.
     */
    private int ukuranDiminta = -1;

    public Recycler_Chat(ChatActivity activity, ArrayList<list_chat> list) {
        this.activity = activity;
        this.list = list;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linier, gelembung;
        TextView tanggal, pesan, status;
        ImageView gambar;

        ViewHolder(View view) {
            super(view);
            linier = view.findViewById(R.id.linier_chat);
            gelembung = view.findViewById(R.id.gelembung_chat);
            tanggal = view.findViewById(R.id.tanggal_chat);
            pesan = view.findViewById(R.id.pesan_chat);
            status = view.findViewById(R.id.status_chat);
            gambar = view.findViewById(R.id.gambar_chat);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final list_chat data = list.get(position);
        if (position == 0 && !activity.endofline && list.size() >= HALAMAN && ukuranDiminta != list.size()) {
            ukuranDiminta = list.size();
            activity.getNewData();
        }
        // A null message id marks a day-header row, so only the date is shown and the bubble is
        // hidden.
        if (data.getNo_identifikasi_pesan() == null) {
            holder.tanggal.setVisibility(View.VISIBLE);
            holder.tanggal.setText(data.getTanggal_pesan());
            holder.gelembung.setVisibility(View.GONE);
            return;
        }
        // Both visibilities are set again because a recycled holder may last have shown a header
        // row.
        holder.tanggal.setVisibility(View.GONE);
        holder.gelembung.setVisibility(View.VISIBLE);
        // A sender id starting with "u" is the user's own message: it is pushed to the end side in
        // one colour, and every other sender goes to the start side in another.
        boolean dariUser = data.getDari().startsWith("u");
        holder.linier.setGravity(dariUser ? Gravity.END : Gravity.START);
        holder.gelembung.setBackgroundColor(dariUser ? Color.parseColor("#DCF8C6") : Color.parseColor("#EEEEEE"));
        holder.status.setText(data.getTanggal_pesan() + " " + data.getStatus_baca());
        final String pesan = data.getPesan_teks();
        if (pesan.matches("(?i)https?://\\S+\\.(jpe?g|png|gif)")) {
            holder.pesan.setVisibility(View.GONE);
            holder.gambar.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(pesan).placeholder(R.drawable.progress_image).into(holder.gambar);
            // The tap hands the same URL under "url" to DialogDetailGambar, which is shown through
            // the activity's fragment manager.
            holder.gambar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogDetailGambar detailGambar = new DialogDetailGambar();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", pesan);
                    detailGambar.setArguments(bundle);
                    detailGambar.show(activity.getSupportFragmentManager(), "detail_gambar");
                }
            });
        } else {
            // The text branch resets both views, since the holder may last have shown an image.
            holder.gambar.setVisibility(View.GONE);
            holder.pesan.setVisibility(View.VISIBLE);
            holder.pesan.setText(pesan);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
