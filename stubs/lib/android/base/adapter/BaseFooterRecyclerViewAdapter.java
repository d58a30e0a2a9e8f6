// Stand-in for the outside library's android.base.adapter.BaseFooterRecyclerViewAdapter: list rows plus one load-more footer row.
package android.base.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseFooterRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder, T>
        extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, T> {

    private static final int FOOTER = Integer.MIN_VALUE;
    private boolean useFooter;
    private boolean hideFooter;

    public BaseFooterRecyclerViewAdapter(Context context) {
        super(context);
    }

    public abstract FVH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindFooterView(FVH holder, int position);

    public abstract VH onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindBasicItemView(VH holder, int position);

    /** Adds the footer row after the list. */
    public void useFooter() {
        useFooter = true;
        notifyDataSetChanged();
    }

    public boolean isHideFooter() {
        return hideFooter;
    }

    /** Hides the footer's loader and redraws every row (appended pages show up through this). */
    public void setHideFooter() {
        hideFooter = true;
        notifyDataSetChanged();
    }

    /** Shows the footer's loader again; BaseRecyclerView calls it when it asks for the next page. */
    public void showFooter() {
        hideFooter = false;
        if (useFooter) notifyItemChanged(getList().size());
    }

    @Override
    public int getItemCount() {
        return getList().size() + (useFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return useFooter && position == getList().size() ? FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == FOOTER ? onCreateFooterViewHolder(parent, viewType) : onCreateBasicItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == FOOTER) onBindFooterView((FVH) holder, position);
        else onBindBasicItemView((VH) holder, position);
    }
}
