/*
 * Adapts a list of items that each build and fill their own row view, so the adapter itself only
 * dispatches. getView asks the item to create a view when no recycled one is passed in, then asks
 * it to populate the view. The view-type count given at construction must cover every value the
 * items return from getItemViewType, since the list recycles views per type.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class StdAdapter<T extends StdAdapter.StdAdapterItem> extends ArrayAdapter<T> {

    public interface StdAdapterItem {

        int getItemViewType();

        View createView(LayoutInflater inflater, ViewGroup parent);

        void populateView(View view);

    }

    private final LayoutInflater mLayoutInflater;
    private final int mViewTypeCount;

    public StdAdapter(Context context) {
        this(context, 1);
    }

    public StdAdapter(Context context, int viewTypeCount) {
        super(context, 0);
        mLayoutInflater = LayoutInflater.from(context);
        mViewTypeCount = viewTypeCount;
    }

    public final T getItemNonNull(int position) {
        return super.getItem(position);
    }

    @Override // ArrayAdapter
    public final int getItemViewType(int position) {
        return getItemNonNull(position).getItemViewType();
    }

    @Override // ArrayAdapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        T t = getItemNonNull(position);

        // A recycled view comes from a row of the same view type, so populateView must reset every
        // part of the view it uses.
        if (convertView == null) {
            convertView = t.createView(mLayoutInflater, parent);
        }
        t.populateView(convertView);
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return mViewTypeCount;
    }


}
