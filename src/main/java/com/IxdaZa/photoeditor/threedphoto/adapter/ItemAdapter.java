/*
 * Base RecyclerView adapter for the editor's pick strips: a subclass creates and fills each item's
 * view, while this class makes every item a size-by-size square with side margins and turns a tap
 * into a callback carrying the entry string. The listener is read at tap time, so it may be set
 * before or after the strip is shown.
 */
package com.IxdaZa.photoeditor.threedphoto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A strip of square items, one for each entry; a tap hands over the entry's string.
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, String value);
    }

    /**
     * Held as passed, not copied; the item count and every bound entry are read from this array.
     */
    protected final String[] items;
    protected final Context context;
    /** The side of each item in pixels. */
    protected final int size;
    /**
     * Null until set, and taps made before then are ignored.
     */
    private OnItemClickListener listener;

    ItemAdapter(String[] items, Context context, int size) {
        this.items = items;
        this.context = context;
        this.size = size;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Makes the view of one item. */
    protected abstract View createItemView();

    /** Shows an entry in an item's view. */
    protected abstract void bind(View itemView, String item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView();
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Integer division gives the horizontal margin, e.g. 3 px on each side of a 48 px item.
        params.setMargins(size / 16, 0, size / 16, 0);
        itemView.setLayoutParams(params);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Captured as final so the listener reports the string bound at this position; rebinding a
        // recycled holder replaces the listener with one for its new entry.
        final String item = items[position];
        bind(holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
