package co.obrovo;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paging for a RecyclerView: asks for more once when the last visible row nears the end, then waits for
 * {@link #setLoaded()}; after {@link #addEndOfRequests()} it asks no more.
 */
public class InfiniteScrollRecycle extends RecyclerView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int VISIBLE_THRESHOLD = 2;
    private final LinearLayoutManager layoutManager;
    private final OnLoadMoreListener listener;
    private boolean loading;
    private boolean endOfFeedAdded = false;

    public InfiniteScrollRecycle(LinearLayoutManager layoutManager, OnLoadMoreListener onLoadMoreListener) {
        this.layoutManager = layoutManager;
        this.listener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    public void addEndOfRequests() {
        endOfFeedAdded = true;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (!loading && !endOfFeedAdded && totalItemCount != 0 && lastVisible + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }
}
