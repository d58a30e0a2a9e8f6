// Stand-in for the outside library's android.base.adapter.BaseRecyclerViewAdapter: a RecyclerView adapter over a list.
package android.base.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected Context context;
    private List<T> list = new ArrayList<>();
    private OnItemClickListener<? super T> itemClickListener;
    private OnItemLongClickListener<? super T> itemLongClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public List<T> getList() {
        return list;
    }

    /** Keeps a mutable list (an ArrayList is kept as is, anything else is copied; null gives an empty one) and redraws. */
    public void setList(List<T> list) {
        this.list = list instanceof ArrayList ? list : list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public OnItemClickListener<? super T> getItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<? super T> listener) {
        itemClickListener = listener;
    }

    public OnItemLongClickListener<? super T> getItemLongClickListener() {
        return itemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<? super T> listener) {
        itemLongClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View view, int position, T item);
    }
}
