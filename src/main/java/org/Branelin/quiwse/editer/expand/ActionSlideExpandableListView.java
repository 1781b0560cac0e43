package org.Branelin.quiwse.editer.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.Branelin.quiwse.R;

/**
 * A ListView whose rows each hold an action area (id expandable) that the row's toggle (id
 * expandable_toggle_button) expands; at most one row is expanded at a time. Clicks on the action
 * buttons named in setItemActionListener go to the ItemActionListener.
 */
public class ActionSlideExpandableListView extends ListView implements View.OnClickListener {
    private ItemActionListener itemActionListener;
    private int[] buttonIds = new int[0];
    /**
     * -1 means no row is expanded.
     */
    private int expandedPosition = -1;

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemActionListener(ItemActionListener listener, int... buttonIds) {
        this.itemActionListener = listener;
        this.buttonIds = buttonIds;
    }

    /**
     * Positions of a new adapter name other rows, so every row starts collapsed.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        expandedPosition = -1;
        super.setAdapter(adapter == null ? null : new ExpandableRowAdapter(this, adapter));
    }

    public boolean isItemExpanded(int position) {
        return expandedPosition == position;
    }

    public void collapse() {
        if (expandedPosition != -1) {
            expandedPosition = -1;
            invalidateViews();
        }
    }

    /**
     * Called for every row the adapter hands out, new or recycled.
     */
    void bindRow(View row, int position) {
        row.findViewById(R.id.expandable).setVisibility(isItemExpanded(position) ? VISIBLE : GONE);
        row.findViewById(R.id.expandable_toggle_button).setOnClickListener(this);
        for (int id : buttonIds) {
            View button = row.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int position = getPositionForView(view);
        if (position == INVALID_POSITION) {
            return;
        }
        if (view.getId() == R.id.expandable_toggle_button) {
            // Expanding one row collapses the one expanded before; a second tap collapses it.
            expandedPosition = isItemExpanded(position) ? -1 : position;
            invalidateViews();
        } else if (itemActionListener != null) {
            itemActionListener.onItemAction(getChildAt(position - getFirstVisiblePosition()), view, position);
        }
    }
}
