/*
 * Forwards every ListAdapter call except getView to the wrapped adapter, so counts, ids, view
 * types and enabled state are the wrapped adapter's own.
 */
package org.Branelin.quiwse.editer.expand;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Hands out the wrapped adapter's rows after the list binds their toggle and action area. Data
 * set observers register with the wrapped adapter, so its notifyDataSetChanged reaches the list.
 */
class ExpandableRowAdapter implements WrapperListAdapter {
    final ActionSlideExpandableListView listView;
    final ListAdapter wrapped;

    ExpandableRowAdapter(ActionSlideExpandableListView listView, ListAdapter wrapped) {
        this.listView = listView;
        this.wrapped = wrapped;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The wrapped adapter builds or recycles the row first.
        View row = wrapped.getView(position, convertView, parent);
        // bindRow runs on recycled rows too, so a reused view gets the expanded state and
        // listeners of its new position, not the old one.
        listView.bindRow(row, position);
        return row;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        // Lets the list and its callers reach the adapter that was passed to setAdapter.
        return wrapped;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
        // list without this wrapper passing it on.
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
