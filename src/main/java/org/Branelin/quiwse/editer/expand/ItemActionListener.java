package org.Branelin.quiwse.editer.expand;

import android.view.View;

/**
 * Receives a click on one of a row's action buttons: the row, the button and the row's position.
 */
public interface ItemActionListener {
    void onItemAction(View itemView, View clickedView, int position);
}
