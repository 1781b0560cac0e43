package org.Branelin.quiwse.editer.expand;

import android.view.View;

public interface ItemActionListener {
    void onItemAction(View itemView, View clickedView, int position);
}
