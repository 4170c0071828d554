// Stand-in for sectionedrecyclerviewadapter (not served): one section of header, items and footer.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {
    final boolean hasHeader;
    final boolean hasFooter;

    public Section(SectionParameters sectionParameters) {
        hasHeader = sectionParameters.headerViewWillBeProvided;
        hasFooter = sectionParameters.footerViewWillBeProvided;
    }

    /** Header, items and footer. */
    final int getSectionItemsTotal() {
        // The library's Section can be hidden and can be in a loading, failed or empty state that
        // stands in for its content; this stub has neither, so the total here is always header
        // plus content items plus footer.
        return (hasHeader ? 1 : 0) + getContentItemsTotal() + (hasFooter ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public View getItemView(ViewGroup parent) {
        throw new UnsupportedOperationException("itemViewWillBeProvided without getItemView");
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public View getHeaderView(ViewGroup parent) {
        throw new UnsupportedOperationException("headerViewWillBeProvided without getHeaderView");
    }

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("header without getHeaderViewHolder");
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public View getFooterView(ViewGroup parent) {
        throw new UnsupportedOperationException("footerViewWillBeProvided without getFooterView");
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        throw new UnsupportedOperationException("footer without getFooterViewHolder");
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }
}
