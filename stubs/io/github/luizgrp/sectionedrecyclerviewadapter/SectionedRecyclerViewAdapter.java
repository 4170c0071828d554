// Stand-in for sectionedrecyclerviewadapter (not served): a RecyclerView adapter made of Sections.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each section gets three view types here; the library reserves more per section, for the
     * loading, failed and empty state views as well.
     */
    private static final int HEADER = 0, ITEM = 1, FOOTER = 2, TYPES = 3;

    private final List<Section> sections = new ArrayList<>();
    /** First view type of each section, kept while it stays added so recycled holders keep theirs. */
    private final Map<Section, Integer> viewTypeBase = new HashMap<>();
    private final Map<Integer, Section> sectionByBase = new HashMap<>();
    private int nextViewType = 0;

    /**
     * The library's addSection also returns a generated String tag and has tagged overloads; this
     * one returns nothing and has no tags.
     */
    public void addSection(Section section) {
        sections.add(section);
        viewTypeBase.put(section, nextViewType);
        sectionByBase.put(nextViewType, section);
        nextViewType += TYPES;
    }

    public void removeSection(Section section) {
        if (!sections.remove(section)) return;
        Integer base = viewTypeBase.remove(section);
        sectionByBase.remove(base);
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBase.clear();
        sectionByBase.clear();
    }

    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The library leaves hidden sections out of this count; this stub has no hidden sections,
        // so every added section counts.
        for (Section section : sections) count += section.getSectionItemsTotal();
        return count;
    }

    /** Position of an item among its section's content items (the header not counted). */
    public int getPositionInSection(int position) {
        int start = 0;
        for (Section section : sections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) return position - start - (section.hasHeader ? 1 : 0);
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int base = viewTypeBase.get(section);
                int offset = position - start;
                if (section.hasHeader && offset == 0) return base + HEADER;
                if (section.hasFooter && offset == total - 1) return base + FOOTER;
                return base + ITEM;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = sectionByBase.get(viewType - viewType % TYPES);
        if (section == null) throw new IllegalStateException("No section for view type " + viewType);
        switch (viewType % TYPES) {
            case HEADER:
                return section.getHeaderViewHolder(section.getHeaderView(parent));
            case FOOTER:
                return section.getFooterViewHolder(section.getFooterView(parent));
            default:
                return section.getItemViewHolder(section.getItemView(parent));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int offset = position - start;
                if (section.hasHeader && offset == 0) section.onBindHeaderViewHolder(holder);
                else if (section.hasFooter && offset == total - 1) section.onBindFooterViewHolder(holder);
                else section.onBindItemViewHolder(holder, offset - (section.hasHeader ? 1 : 0));
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
