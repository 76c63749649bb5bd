/*
 * Drives paging for a list inside a NestedScrollView. onScrollChange calls onLoadMore once the
 * scroll nears the bottom, then makes no further calls until setLoaded clears the loading flag,
 * and addEndOfRequests stops them for good. It also records whether the view sits at the very top,
 * which checkCanScroolUp reports.
 */
package co.obrovo.FRAGMENT_UTAMA;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

public class InfiniteScrollRecycle implements NestedScrollView.OnScrollChangeListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
    private LinearLayoutManager grid;
    private OnLoadMoreListener listener;
    private boolean loading;
    private static final int VISIBLE_THRESHOLD = 2 ;
    private boolean END_OF_FEED_ADDED=false;
    private Boolean canScrool = true;

    public InfiniteScrollRecycle(LinearLayoutManager staggeredGridLayoutManager, OnLoadMoreListener onLoadMoreListener) {
        this.grid = staggeredGridLayoutManager;
        this.listener = onLoadMoreListener;
    }

    public Boolean checkCanScroolUp() {
        return canScrool;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int totalItemCount = grid.getItemCount();
        // load more once the scroll reaches 95% of the content height
        if (!loading && scrollY >= (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) * 0.95) {
            if (totalItemCount != 0) {
                if (!END_OF_FEED_ADDED) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    loading = true;
                }
            }
        }

        if (scrollY == 0) {
            canScrool = true;
        } else {
            canScrool = false;
        }


    }

    public void addEndOfRequests()
    {
        END_OF_FEED_ADDED=true;
    }
}
