// Stand-in for the outside library's android.base.interfaces.OnLoadMoreListener: BaseRecyclerView asks for the next page.
package android.base.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
