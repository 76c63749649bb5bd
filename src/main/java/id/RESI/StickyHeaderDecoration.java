/*
 * Reserves space above each day's first row, draws that day's header in the gap, and pins the
 * header of the topmost visible row at the top of the list. Headers are TextViews from
 * ActivityAdapter. Each is created, measured and laid out once per header id, then kept in a map
 * and reused every time it is drawn.
 */
package id.RESI;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the day header of {@link ActivityAdapter} above the first row of each day, and keeps the header of the top
 * row pinned at the top until the next day's header pushes it away.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final ActivityAdapter adapter;
    /**
     * A cache keyed by header id; entries are never removed.
     */
    private final Map<Long, TextView> headers = new HashMap<>();

    public StickyHeaderDecoration(ActivityAdapter adapter) {
        this.adapter = adapter;
    }

    private TextView header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        TextView header = headers.get(id);
        if (header == null) {
            header = adapter.onCreateHeaderView(parent);
            adapter.onBindHeaderView(header, position);
            // Measuring at exactly the parent's width with a free height, then laying out at the
            // origin, gives the view a size so it can be drawn straight onto the canvas.
            int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(width, height);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, header);
        }
        return header;
    }

    private boolean awalHari(int position) {
        // A row starts a day when its header id equals its own position.
        return adapter.getHeaderId(position) == position;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && awalHari(position)) {
            // The header's height is added above each day's first row, leaving the gap that
            // onDrawOver paints.
            outRect.top = header(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Past the first visible child, only rows that start a day get a header.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !awalHari(position))) {
                continue;
            }
            TextView header = header(parent, position);
            int top = child.getTop() - header.getHeight();
            if (i == 0) {
                // The topmost child's header is pinned at 0, even in the middle of a day.
                top = 0;
                View nextChild = parent.getChildAt(1);
                if (nextChild != null && position + 1 < adapter.getItemCount() && awalHari(position + 1)) {
                    // When the next row starts a new day, its header occupies the h pixels above
                    // nextChild's top, so the pinned header must end before that and is pushed up
                    // with it. With h 40 and a next top of 60, top becomes -20.
                    top = Math.min(0, nextChild.getTop() - 2 * header.getHeight());
                }
            }
            // Translating inside save and restore keeps the canvas origin unchanged for later
            // drawing.
            canvas.save();
            canvas.translate(0, top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
