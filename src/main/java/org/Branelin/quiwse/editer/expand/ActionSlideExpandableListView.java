package org.Branelin.quiwse.editer.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {
    private ItemActionListener itemActionListener;
    private int[] buttonIds;

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemActionListener(ItemActionListener listener, int... buttonIds) {
        this.itemActionListener = listener;
        this.buttonIds = buttonIds;
    }

    public boolean isItemExpanded(int position) {
        return false;
    }

    public void collapse() {
    }
}
