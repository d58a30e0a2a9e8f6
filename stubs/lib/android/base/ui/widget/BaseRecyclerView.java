// Stand-in for the outside library's android.base.ui.widget.BaseRecyclerView: asks for the next page when scrolled to the end.
package android.base.ui.widget;

import android.base.adapter.BaseFooterRecyclerViewAdapter;
import android.base.interfaces.OnLoadMoreListener;
import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerView extends RecyclerView {
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** The page asked for has arrived (or there is none): the next scroll to the end may ask again. */
    public void onLoadMoreComplete() {
        loading = false;
    }

    /** On a real scroll that shows the last row, asks once for more (until onLoadMoreComplete). */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Adapter<?> adapter = getAdapter();
        if (onLoadMoreListener == null || loading || (dx == 0 && dy == 0) || adapter == null || getChildCount() == 0) return;
        if (getChildAdapterPosition(getChildAt(getChildCount() - 1)) < adapter.getItemCount() - 1) return;
        loading = true;
        if (adapter instanceof BaseFooterRecyclerViewAdapter) ((BaseFooterRecyclerViewAdapter<?, ?, ?>) adapter).showFooter();
        onLoadMoreListener.onLoadMore();
    }
}
