/*
 * Supplies MainActivity's song list rows from an audio cursor. getView moves the cursor to the
 * row, inflates a row view or reuses one whose RowViewHolder sits in its tag, fills name and
 * artist from columns 2 and 3, and styles the row from the type flags in columns 6 to 8. The play
 * icon shows only on playingPosition while MainActivity is playing, and each bound row gets a
 * RowClickListener for its position.
 */
package org.Branelin.quiwse.activity;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.Branelin.quiwse.R;

public class MusicListAdapter extends BaseAdapter {
    final MainActivity activity;
    /**
     * This holder is shared, not one per row: each getView call overwrites it, so it holds the
     * last row bound, and both RowClickListener and updateTypeBackground use it through this
     * field.
     */
    RowViewHolder holder = null;
    private final MainActivity context;
    private Cursor cursor;

    public MusicListAdapter(MainActivity activity, MainActivity context,
            Cursor music) {
        this.activity = activity;
        this.context = context;
        this.cursor = music;
    }

    /**
     * Only a cursor that is already held gets replaced: the old one is closed first, and when none
     * is held the argument is dropped. No change notification is sent, so refresh() is needed to
     * redraw.
     */
    public void swapCursor(Cursor music) {
        if (cursor != null) {
            cursor.close();
            cursor = null;
            cursor = music;
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list calls this before asking for any row, so the cursor must be non-null by then.
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both just the position; rows read their data from the cursor in getView,
        // not through getItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        // move cursor by the position
        cursor.moveToPosition(position);
        if (convertView == null) {
            holder = new RowViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.edite_music_listviewitem, parent, false);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.artistView = (TextView) convertView
                    .findViewById(R.id.tv_artist);
            holder.playView = (ImageView) convertView
                    .findViewById(R.id.tv_play);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.row_icon);
            holder.ringtoneLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_ringtone);
            holder.notificationLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_notification);
            holder.contactLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_contact);
            holder.alarmLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_alarm);
            convertView.setTag(holder);
        } else {
            // A recycled view brings its holder from the tag, so findViewById runs only when a row
            // is first inflated.
            holder = (RowViewHolder) convertView.getTag();
        }
        updateTypeBackground(holder.iconView, cursor);
        holder.nameView.setText(cursor.getString(2));
        holder.artistView.setText(cursor
                .getString(3));
        // A recycled view is set to INVISIBLE in both other cases; otherwise it could keep the
        // icon from the row it showed before.
        if (context.playing) {
            if (context.playingPosition == position) {
                holder.playView.setVisibility(View.VISIBLE);
            } else {
                holder.playView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.playView.setVisibility(View.INVISIBLE);
        }
        // A new listener is attached on every bind so a recycled view carries the position it now
        // shows; a view first bound to row 0 and reused for row 12 then holds 12.
        convertView.setOnClickListener(new RowClickListener(this, position));
        return convertView;
    }

    // Shows the row's actions and colours according to its ringtone type
    private void updateTypeBackground(ImageView icon, Cursor cursor) {
        // Flags are tested in the order ringtone, alarm, notification, music; the first non-zero
        // one wins. With none set, the row is shown as music.
        if (cursor.getInt(6) != 0) {// is ringtone
            // This method writes through the holder field, not a parameter, so it relies on
            // getView having just set holder for this row. Ringtone rows offer the ringtone and
            // contact actions, alarm and notification rows offer only their own action, and music
            // rows offer none.
            holder.ringtoneLayout.setVisibility(View.VISIBLE);
            holder.notificationLayout.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.VISIBLE);
            holder.alarmLayout.setVisibility(View.GONE);
            icon.setBackgroundResource(R.drawable.edite_type_ringtone);
            ((View) icon.getParent()).setBackgroundColor(context
                    .getResources().getColor(
                            R.color.type_bkgnd_ringtone));
        } else if (cursor.getInt(7) != 0) {// is
            // alarm
            holder.ringtoneLayout.setVisibility(View.GONE);
            holder.notificationLayout.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.GONE);
            holder.alarmLayout.setVisibility(View.VISIBLE);
            icon.setBackgroundResource(R.drawable.edite_type_alarm);
            ((View) icon.getParent()).setBackgroundColor(context
                    .getResources().getColor(R.color.type_bkgnd_alarm));
        } else if (cursor.getInt(8) != 0) {// is notification
            holder.ringtoneLayout.setVisibility(View.GONE);
            holder.notificationLayout.setVisibility(View.VISIBLE);
            holder.contactLayout.setVisibility(View.GONE);
            holder.alarmLayout.setVisibility(View.GONE);
            icon.setBackgroundResource(R.drawable.edite_type_notification);
            ((View) icon.getParent()).setBackgroundColor(context
                    .getResources().getColor(
                            R.color.type_bkgnd_notification));
        } else {// is music, or none of the flags
            holder.ringtoneLayout.setVisibility(View.GONE);
            holder.notificationLayout.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.GONE);
            holder.alarmLayout.setVisibility(View.GONE);
            icon.setBackgroundResource(R.drawable.edite_type_music);
            ((View) icon.getParent()).setBackgroundColor(context
                    .getResources().getColor(R.color.type_bkgnd_music));
        }
    }
}
