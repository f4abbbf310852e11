/*
 * Adapts a list of DisplayPage objects to a ListView of single-line text rows. setPages replaces
 * the whole list and tells the view to redraw. The item ids come from the pages themselves.
 */
package com.ralrevio.support.rflkt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevio.common.display.DisplayPage;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per display page of a configuration, titled by the display type and its position.
 */
public class DisplayPreCfgPageAdapter extends BaseAdapter {

    private final Context context;
    private final DisplayCfgType displayCfgType;
    /**
     * Holds its own copy of the pages, so later changes to the list given to setPages are not
     * seen.
     */
    private final List<DisplayPage> pages = new ArrayList<>();

    /**
     * The pre-configured list passes editable false: its rows only select, they offer no editing.
     */
    public DisplayPreCfgPageAdapter(Context context, boolean editable, DisplayCfgType displayCfgType) {
        this.context = context;
        this.displayCfgType = displayCfgType;
    }

    public void setPages(List<DisplayPage> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        // Without this notification the ListView would keep showing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the page's own id rather than its position.
        return pages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is replaced. For example, position 0
        // reads "<type name> page 1".
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(displayCfgType.name() + " page " + (position + 1));
        return view;
    }
}
