/*
 * Per-row cache of the views MusicListAdapter looks up once at inflation and keeps in the row's
 * tag, so recycled rows skip findViewById.
 */
package org.Branelin.quiwse.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RowViewHolder {
    final MusicListAdapter adapter;
    TextView nameView;
    TextView artistView;
    ImageView iconView;
    ImageView playView;
    LinearLayout ringtoneLayout;
    LinearLayout notificationLayout;
    LinearLayout contactLayout;
    LinearLayout alarmLayout;

    public RowViewHolder(MusicListAdapter adapter) {
        this.adapter = adapter;
    }
}
