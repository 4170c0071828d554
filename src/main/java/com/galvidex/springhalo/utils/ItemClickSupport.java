/*
 * Turns taps on a RecyclerView's item views into callbacks that receive the item's adapter
 * position. addTo finds or creates the single instance stored under the R.id.item_click_support
 * tag. Its attach listener puts the shared click and long-click listeners on each child view as
 * that view is attached, and those listeners look up the child's position when they fire. Item
 * listeners should be set before the items attach, because views that are already attached are
 * only updated when they attach again.
 */
package com.galvidex.springhalo.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvidex.springhalo.R;

/**
 * Item click and long-click listeners for a RecyclerView. The instance is kept as a tag on the
 * RecyclerView, so addTo returns the same one each time; the listeners are set on every item view
 * as it is attached.
 */
public final class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        /**
         * Returning true consumes the long press; returning false lets the view handle it as
         * unhandled.
         */
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The adapter position may be RecyclerView.NO_POSITION (-1) while an update is
                // waiting for layout; it is passed on unchanged.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                onItemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return onItemLongClickListener.onItemLongClicked(recyclerView, holder.getAdapterPosition(), v);
            }
            // With no item listener set, reports the long press as not handled.
            return false;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // Listeners are attached only for the callbacks that are set. Clearing a
                    // callback later does not detach the view listeners, but the handlers above
                    // check for null.
                    if (onItemClickListener != null) {
                        view.setOnClickListener(onClickListener);
                    }
                    if (onItemLongClickListener != null) {
                        view.setOnLongClickListener(onLongClickListener);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Storing this instance as a tag is what lets addTo return the same instance on later
        // calls.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public static ItemClickSupport removeFrom(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support != null) {
            // Stops wiring newly attached items and clears the tag. Returns null when no instance
            // was attached.
            view.removeOnChildAttachStateChangeListener(support.attachListener);
            view.setTag(R.id.item_click_support, null);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }
}
