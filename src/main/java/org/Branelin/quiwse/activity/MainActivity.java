/*
 * Lists audio files from the internal and external MediaStore volumes whose paths end in an
 * extension the sound reader supports, narrowed by title, artist or album text, and lets each row
 * be previewed, set as a default sound, assigned to a contact, edited, shared or deleted.
 * queryAudio runs one selection against both volumes and merges the results, external rows first,
 * into the cursor field; every row action takes a position in that merged cursor and moves there
 * before reading columns by index. Playback state lives in mediaPlayer, playing and
 * playingPosition, and whenever the list is rebuilt playback is stopped and playingPosition reset,
 * because it indexes the previous results.
 */
package org.Branelin.quiwse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.ads.BannerAdHelper;
import org.Branelin.quiwse.editer.soundfile.SoundFileReader;
import org.Branelin.quiwse.editer.expand.ActionSlideExpandableListView;
import org.Branelin.quiwse.player.PlaybackConnector;

public class MainActivity extends Activity implements TextWatcher {
    /**
     * Other methods read these columns by index: 0 is _ID, 1 is DATA, 3 is ARTIST and 6 to 9 are
     * the ringtone, alarm, notification and music flags. The last entry is a quoted literal, so
     * every row carries the volume's content Uri as a constant text column 10, and merged rows can
     * still tell which volume they came from.
     */
    private static final String[] internalColumns = new String[]{MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC, "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""};
    /**
     * Same layout as internalColumns so MergeCursor rows line up column for column; only the
     * constant column 10 differs, holding the external volume's Uri.
     */
    private static final String[] externalColumns = new String[]{MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC, "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""};
    /**
     * reloadCursor reads its text, while onResume reads the action-bar SearchView instead.
     */
    private EditText filterEdit;
    SearchView searchView;
    ActionSlideExpandableListView listView;
    /**
     * Preview player; null until playFile runs and again after stopPlayback releases it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Merged result of the latest queryAudio call; queryAudio assigns it itself, so a caller may
     * ignore the return value.
     */
    Cursor cursor;
    private Toast toast;
    /**
     * Forwarded as the was_get_content_intent extra of every edit intent this activity starts.
     */
    private boolean wasGetContentIntent;
    MusicListAdapter adapter;
    /**
     * Filled by cacheColumns from column 1, so paths[i] is the file path of merged row i.
     */
    String[] paths;
    private String[] artists;
    /**
     * playing is set by playFile and cleared by stopPlayback; playingPosition is the row being
     * previewed, -1 for none.
     */
    boolean playing = false;
    int playingPosition = -1;

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queuing behind it.
     */
    void showToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edite_activity_main);
        // The action bar is checked first because getActionBar returns null for windows without
        // one.
        if (getActionBar() != null) {
            getActionBar().setTitle("Ringtone Maker");
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = (ActionSlideExpandableListView) findViewById(R.id.list);

        View adsView = findViewById(R.id.AdsView);
        // Ad setup failures are printed and the screen carries on without a banner.
        try {
            InlineAd ad = InlineAd.createInstance("YOUR_PLACEMENT_ID", (ViewGroup) adsView);
            BannerAdHelper.showBanner(ad, adsView);
        } catch (MMException e1) {
            e1.printStackTrace();
        }

        filterEdit = (EditText) findViewById(R.id.edit_searchfilter);
        listView = (ActionSlideExpandableListView) findViewById(R.id.list);
        filterEdit.addTextChangedListener(this);

        // Stops audio held by the shared PlaybackConnector so it does not overlap the previews
        // started here.
        if (PlaybackConnector.instance != null && PlaybackConnector.instance.isPlaying()) {
            PlaybackConnector.instance.stopPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query comes from the SearchView's inner text field, found by its framework id, so a
        // filter typed before pausing is applied again; before the menu exists searchView is null
        // and every supported file is listed.
        String query = "";
        if (searchView != null) {
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            query = textView.getText().toString();
        }
        cursor = queryAudio(query);
        // A new adapter is built on every resume, so row state kept in the previous adapter is
        // dropped.
        adapter = new MusicListAdapter(this, this, cursor);
        listView.setAdapter(adapter);

        // The listener receives clicks on these seven action views inside an expanded row.
        listView.setItemActionListener(new MainItemActionListener(this), R.id.ll_ringtone, R.id.ll_notification, R.id.ll_contact,
                R.id.ll_alarm, R.id.ll_edit, R.id.ll_share, R.id.ll_delete);
    }

    /**
     * Collapses only when position is the row currently open, leaving the list alone otherwise.
     */
    void collapseIfExpanded(int position) {
        if (listView.isItemExpanded(position)) {
            listView.collapse();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopManagingCursor(cursor);
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the screen leaves the foreground; playingPosition is cleared
        // because onResume builds a new adapter over a fresh query.
        super.onPause();
        stopPlayback();
        playingPosition = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edite_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchView = (SearchView) searchItem.getActionView();
        // Starts collapsed to an icon; styleSearchView then replaces the plate background and the
        // text cursor.
        searchView.setIconifiedByDefault(true);
        styleSearchView(searchView);
        // change hint color and text color
        final int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        final TextView textView = (TextView) searchView.findViewById(id);
        textView.setHintTextColor(Color.WHITE);

        // The same view as textView, taken through its AutoCompleteTextView type to colour the
        // typed text as well as the hint.
        AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(id);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchText.setTextColor(Color.WHITE);
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        int searchButtonId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchButtonId);
        searchIcon.setImageResource(R.drawable.edite_ic_action_search);
        int searchCloseButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);

        ImageView closeButton = (ImageView) searchView.findViewById(searchCloseButtonId);
        closeButton.setImageResource(R.drawable.edite_ic_action_cancel);
        View autocomplete = searchView.findViewById(id);

        // Prepend a search icon to the hint through reflection

        try {
            // SearchAutoComplete is reached by name and its methods invoked reflectively; any
            // failure is printed and the default hint stays.
            Class<?> cls = Class.forName("android.widget.SearchView$SearchAutoComplete");
            // Three leading spaces: the span over index 1 to 2 replaces the middle one with the
            // icon, leaving one space of padding on each side.
            SpannableStringBuilder hintWithIcon = new SpannableStringBuilder("   ");
            hintWithIcon.append(getString(R.string.action_search_hint));

            Drawable searchDrawable = getResources().getDrawable(
                    R.drawable.edite_ic_action_search);
            float rawTextSize = (Float) cls.getMethod("getTextSize").invoke(autocomplete);
            // The icon is drawn 25% larger than the text, e.g. a text size of 32 px gives a 40 by
            // 40 px icon; the cast drops any fraction.
            int textSize = (int) (rawTextSize * 1.25);
            if (searchDrawable != null) {
                searchDrawable.setBounds(0, 0, textSize, textSize);
                hintWithIcon.setSpan(new ImageSpan(searchDrawable), 1, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cls.getMethod("setHint", CharSequence.class).invoke(autocomplete,
                        hintWithIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Focus changes and query text go to separate listeners, the focus one also given the menu
        // item.
        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this, searchItem));
        searchView.setOnQueryTextListener(new MainSearchListener(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for other items lets the framework keep handling them.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_record:
                startRecording();
                handled = true;
                break;
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Reaches private SearchView fields by name: the plate gets a custom background and the query
     * field's cursor drawable resource is replaced. If a field is missing on the running platform
     * the exception is printed and the remaining changes are skipped.
     */
    private void styleSearchView(SearchView searchView) {
        try {
            Class<?> searchViewClass = searchView.getClass();
            // mSearchPlate
            Field searchPlateField = searchViewClass.getDeclaredField("mSearchPlate");
            searchPlateField.setAccessible(true);
            View mSearchPlate = (View) searchPlateField.get(searchView);
            mSearchPlate.setBackground(getResources().getDrawable(R.drawable.edite_searchview_bg));
            // mQueryTextView
            Field searchTextField = searchViewClass.getDeclaredField("mQueryTextView");
            searchTextField.setAccessible(true);
            // mCursorDrawableRes, declared three superclasses above the query text view
            Field cursorDrawableResField = searchTextField.get(searchView).getClass().getSuperclass()
                    .getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
            cursorDrawableResField.setAccessible(true);

            cursorDrawableResField.set(searchTextField.get(searchView),
                    R.drawable.edite_ic_menu_search_cursor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every change to filterEdit; stopping first keeps a preview from outliving the row
     * list it was started from.
     */
    private void reloadCursor() {
        // playingPosition is a row index into the old results.
        stopPlayback();
        playingPosition = -1;
        cursor = queryAudio(filterEdit.getText().toString());
        adapter = new MusicListAdapter(this, this, cursor);
        listView.setAdapter(adapter);
    }

    private void startRecording() {
        try {
            Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            // Request code 2 is the only one onActivityResult handles.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            // If no app handles the recording action, starting it throws and only a toast is
            // shown.
            Toast.makeText(this, "Can't find radio recorder.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result of the recording request is handled.
        if (resultCode != RESULT_OK || requestCode != 2) {
            return;
        }

        // The recorder's Uri is resolved to a file path through its DATA column; with no row the
        // path stays empty, File("").exists() is false and no editor opens.
        Cursor recordingCursor = getContentResolver().query(intent.getData(), null, null, null, null);
        String filename = "";
        if (recordingCursor.moveToFirst()) {
            filename = recordingCursor.getString(recordingCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        }
        recordingCursor.close();
        File file = new File(filename);
        if (file.exists()) {
            Intent i = new Intent(Intent.ACTION_EDIT, Uri.parse(filename));
            i.putExtra("was_get_content_intent", wasGetContentIntent);
            // The editor is named by package and class strings, carrying the same extra as
            // editRingtone.
            i.setClassName("org.Branelin.quiwse.activity", "org.Branelin.quiwse.activity.RingdroidEditActivity");
            startActivity(i);
        }
    }

    /**
     * Replaces a preview that is still playing with a new player for path.
     */
    void playFile(String path) {
        // A preview still playing is stopped and released before the field is overwritten.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // MainPlaybackCompletionListener is given the activity so it can react when the preview
        // ends.
        mediaPlayer.setOnCompletionListener(new MainPlaybackCompletionListener(this));
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playing = true;
        }
    }

    final void stopPlayback() {
        // Does nothing unless audio is currently playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                playing = false;
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                // Rows are drawn again after playing is cleared so the list reflects that no
                // preview runs.
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
            }
        }
    }

    void editRingtone(String filename) {
        try {
            // The file path travels as the intent's data Uri; failures to start the editor are
            // ignored.
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filename));
            intent.putExtra("was_get_content_intent", wasGetContentIntent);
            intent.setClass(this, RingdroidEditActivity.class);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * The row's own flags pick the default type, checked in the order ringtone, alarm,
     * notification: a file flagged both ringtone and alarm becomes only the default ringtone, and
     * a row with none of these flags changes nothing and shows no toast.
     */
    void setAsDefault(int position) {
        cursor.moveToPosition(position);
        // Column 10, the volume Uri, plus "/" plus _ID gives the item's content Uri, e.g. id 42
        // yields the volume Uri followed by /42.
        String fileUri = cursor.getString(10) + "/" + cursor.getString(0);
        if (cursor.getInt(6) != 0) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, Uri.parse(fileUri));
            Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT)
                    .show();
        } else if (cursor.getInt(7) != 0) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, Uri.parse(fileUri));
            Toast.makeText(this, R.string.default_alarm_success_message, Toast.LENGTH_SHORT).show();
        } else if (cursor.getInt(8) != 0) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, Uri.parse(fileUri));
            Toast.makeText(this, R.string.default_notification_success_message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    void chooseContact(int position) {
        cursor.moveToPosition(position);
        // Same Uri form as setAsDefault; ChooseContactActivity stores it as the chosen contact's
        // custom ringtone.
        String fileUri = cursor.getString(10) + "/" + cursor.getString(0);
        try {
            ChooseContactActivity.start(this, Uri.parse(fileUri));
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the audio item as a stream together with a recommendation text, through a chooser so
     * the user picks the receiving app.
     */
    final void shareRingtone(int position) {
        cursor.moveToPosition(position);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        String appUrl = "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName();
        String shareText = "I found an interesting app of making ringtones. " + getString(R.string.app_name) + "("
                + appUrl + ")," + "and I highly recommend it to you, sincerely hope you will love it. ";
        // The stream Uri uses the volume the row came from (column 10).
        final int audioId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));

        // The wildcard type lets any app that accepts audio appear in the chooser.
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // withAppendedId yields the same Uri that setAsDefault builds by string concatenation.
        intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Uri.parse(cursor.getString(10)), audioId));
        try {
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (ActivityNotFoundException ex) {
            showToast("Unable to share");
        }
    }

    /**
     * The body text depends on whether the row's artist equals the app's default artist string,
     * and the title on the first set flag among ringtone, alarm, notification and music, falling
     * back to a generic audio title.
     */
    final void confirmDelete(int index) {
        cursor.moveToPosition(index);
        CharSequence defaultArtist = getResources().getText(R.string.artist_name);
        CharSequence artist = cursor.getString(3);
        int isRingtone = cursor.getInt(6);
        int isAlarm = cursor.getInt(7);
        int isNotification = cursor.getInt(8);
        int isMusic = cursor.getInt(9);

        CharSequence dialogBodyText;
        CharSequence dialogTitle;

        if (!defaultArtist.equals(artist)) {
            dialogBodyText = getResources().getText(R.string.confirm_delete_non_ringdroid);
        } else {
            dialogBodyText = getResources().getText(R.string.confirm_delete_ringdroid);
        }

        if (isRingtone != 0) {
            dialogTitle = getResources().getText(R.string.delete_ringtone);
        } else if (isAlarm != 0) {
            dialogTitle = getResources().getText(R.string.delete_alarm);
        } else if (isNotification != 0) {
            dialogTitle = getResources().getText(R.string.delete_notification);
        } else if (isMusic != 0) {
            dialogTitle = getResources().getText(R.string.delete_music);
        } else {
            dialogTitle = getResources().getText(R.string.delete_audio);
        }

        // The positive button carries the row index to delete; the dialog is cancelable, so
        // dismissing it deletes nothing.
        new AlertDialog.Builder(this).setTitle(dialogTitle.toString())
                .setMessage(dialogBodyText)
                .setPositiveButton(  R.string.delete_ok_button, new DeleteDialogListener(this, index))
                .setNegativeButton(  R.string.delete_cancel_button, new NoOpDialogListener(this)
                ).setCancelable(true).show();
    }

    /**
     * Reads the path from the cursor's current position, which confirmDelete moved to this row.
     * position is compared with playingPosition.
     */
    final void deleteRingtone(int position) {
        String filename = cursor.getString(1); // Data column
        File f = new File(filename);
        // A failed delete, such as for a file already gone, still goes on to remove the MediaStore
        // row, which is what the toast reports.
        if (!f.delete()) {
            showToast("File is not exist in sdcard,Delete from listview successful.");
        } else {
            showToast("Delete Success");
        }
        // Only the external volume's table is updated, matched on the exact path.
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{filename});
        // The first visible row is saved so the rebuilt list keeps its scroll position.
        int currentPosition = listView.getFirstVisiblePosition();
        if (playingPosition == position) {
            stopPlayback();
            playingPosition = -1;
        }
        // queryAudio assigns the cursor field itself; the empty filter lists every supported file
        // again.
        queryAudio("");
        adapter = new MusicListAdapter(this, this, cursor);
        listView.setAdapter(adapter);
        listView.setSelection(currentPosition);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is nulled after closing so later code cannot read the closed one.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                playing = false;
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
            }
        }
        finish();
    }

    /**
     * Builds one parameterised selection: an OR of DATA LIKE terms, one per supported extension, a
     * NOT LIKE term excluding a scratch directory, and optionally a text match; the same clause
     * and arguments are then run against both volumes.
     */
    Cursor queryAudio(String filter) {
        ArrayList<String> selectionArgs = new ArrayList<String>();
        String selectionClause = "(";
        String[] extensions = SoundFileReader.getSupportedExtensions();


        for (int i = 0; i < extensions.length; i++) {
            selectionArgs.add("%." + extensions[i]);
            // The clause starts as "(" so only terms after the first get a leading OR; with
            // extensions e1 and e2 the loop builds ((_DATA LIKE ?) OR (_DATA LIKE ?)) with
            // arguments %.e1 and %.e2.
            if (selectionClause.length() > 1) {
                selectionClause += " OR ";
            }
            selectionClause += "(_DATA LIKE ?)";
        }
        selectionClause += ")";
        selectionClause = "(" + selectionClause + ") AND (_DATA NOT LIKE ?)";
        selectionArgs.add("%espeak-data/scratch%");
        // Arguments are appended in placeholder order; filter "rock" adds three %rock% values for
        // TITLE, ARTIST and ALBUM, matching anywhere in each. A null or empty filter skips the
        // text match.
        if (filter != null && filter.length() > 0)  {
                 String filterStr = "%" + filter + "%";
                selectionClause = "(" + selectionClause
                        + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
                selectionArgs.add(filterStr);
                selectionArgs.add(filterStr);
                selectionArgs.add(filterStr);
        }
        String[] selectionArgsStrings = selectionArgs.toArray(new String[selectionArgs
                .size()]);
        // Try to find the ringdroid file in internal storage
        Cursor internalCursor = queryInternal(selectionClause,
                selectionArgsStrings);
        // Try to find the ringdroid file in external storage
        Cursor externalCursor = queryExternal(selectionClause,
                selectionArgsStrings);
        // External rows come first, so positions below the external row count are external items
        // and the rest internal.
        cursor = new MergeCursor(new Cursor[]{
                externalCursor, internalCursor});
        // An existing adapter is switched to the new cursor; callers that then build a new adapter
        // replace it anyway.
        if (adapter != null) {
            adapter.swapCursor(cursor);
        }
        cacheColumns(cursor);
        return cursor;
    }

    /**
     * Copies columns 1 and 3 of every row into paths and artists, indexed by row position. The
     * cursor ends past its last row, so readers must move it first, as the row actions do; errors
     * are printed, not thrown.
     */
    private void cacheColumns(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                paths = new String[cursor.getCount()];
                artists = new String[cursor.getCount()];
            }
            assert cursor != null;
            // Columns 1 and 3 of the projection: data path and artist
            for (int i = 0; i < cursor.getCount(); i++) {
                paths[i] = cursor.getString(1);
                artists[i] = cursor.getString(3);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows come back in MediaStore's default audio order within each volume.
     */
    private Cursor queryInternal(String selectionClause,
                                 String[] selectionArgsStrings) {
        return getContentResolver().query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, internalColumns,
                selectionClause, selectionArgsStrings, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    private Cursor queryExternal(String selectionClause,
                                 String[] selectionArgsStrings) {
        return getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, externalColumns,
                selectionClause, selectionArgsStrings, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including each typed character, re-runs both queries and rebuilds the
        // adapter.
        reloadCursor();
    }

}
