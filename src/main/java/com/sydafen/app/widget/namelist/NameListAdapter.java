/*
 * Abstract list adapter for ContactItems that also serves as the fast-scroll section indexer.
 * Subclasses supply bindView, and getView inflates the given layout only when no view can be
 * recycled. The sections are the distinct pinyin initials of the item titles in list order,
 * recomputed on every call. Search mode makes the section list empty.
 */
package com.sydafen.app.widget.namelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.sydafen.app.widget.namelist.util.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 名单适配器：按标题的拼音首字母分段，供快速滚动的字母索引使用；搜索时不分段。
 */
public abstract class NameListAdapter extends ArrayAdapter<ContactItem> implements SectionIndexer {

    private final int resource;
    private boolean searchMode;

    public NameListAdapter(Context context, int resource, List<ContactItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public abstract void bindView(View view, ContactItem item, int position);

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        bindView(view, getItem(position), position);
        return view;
    }

    private List<String> initials() {
        List<String> initials = new ArrayList<>();
        // Order follows first appearance, so the items must already be sorted by initial for the
        // index to read A, B, C; titles Li, Liu, Wang give [L, W].
        for (int i = 0; !searchMode && i < getCount(); i++) {
            String initial = PinyinHelper.getInitial(getItem(i).getTitle());
            if (!initials.contains(initial)) {
                initials.add(initial);
            }
        }
        return initials;
    }

    @Override
    public Object[] getSections() {
        return initials().toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        List<String> initials = initials();
        // Finds the first item whose initial is the section's letter; a section out of range, or
        // any section in search mode, falls back to position 0.
        for (int i = 0; section < initials.size() && i < getCount(); i++) {
            if (PinyinHelper.getInitial(getItem(i).getTitle()).equals(initials.get(section))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // An initial not in the list, as in search mode, gives indexOf -1, which Math.max turns
        // into section 0.
        return Math.max(0, initials().indexOf(PinyinHelper.getInitial(getItem(position).getTitle())));
    }
}
