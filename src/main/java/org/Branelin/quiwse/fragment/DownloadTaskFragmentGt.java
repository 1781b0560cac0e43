/*
 * Lists downloads that have not finished successfully and keeps the list current by querying
 * again. onCreate finds the list and banner, registers a media-unmount receiver, starts
 * DownloadService, attaches a DownloadListAdapter with no cursor and starts an asynchronous query.
 * Each result reaches updateCursor, which swaps in the cursor and queues message 0 after 100 ms on
 * a handler driven by DownloadHandler. onPause clears that handler and onResume starts it again;
 * onDestroy closes the cursor and drops the adapter so that late results are closed.
 */
package org.Branelin.quiwse.fragment;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.adapter.DownloadListAdapter;
import org.Branelin.quiwse.ads.BannerAdHelper;
import org.Branelin.quiwse.download.DownloadService;
import org.Branelin.quiwse.download.DownloadStatus;
import org.Branelin.quiwse.editer.util.Logger;

public class DownloadTaskFragmentGt extends Activity {
    private Context context;
    private ListView listView = null;
    private DownloadListAdapter adapter = null;
    /**
     * When this is null, startQuery runs a blocking query instead of an asynchronous one.
     */
    AsyncQueryHandler queryHandler = null;
    private final BroadcastReceiver receiver = new MediaUnmountReceiver(this);
    /**
     * The helper receives this activity, and the handler binds to the looper of the thread that
     * creates the activity.
     */
    final Handler handler = new Handler(new DownloadHandler(this));
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framgent_downloadtask);
        context = this;
        if (getActionBar() != null){
            getActionBar().setTitle("Download Task");
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The list must exist before initReceiverAndQuery builds the adapter around it.
        initListView();
        initReceiverAndQuery();


    }
    private void initListView(){
        listView = (ListView) findViewById(R.id.recycler);
        // Sets the list as focused in touch mode.
        listView.requestFocusFromTouch();
        View mAdsView = findViewById(R.id.AdsView);
        try {
            // A failed banner is only printed, and setup goes on.
            InlineAd inlineAd = InlineAd.createInstance("YOUR_PLACEMENT_ID", (ViewGroup)mAdsView);
            BannerAdHelper.showBanner(inlineAd, mAdsView);
        } catch (MMException e) {
            e.printStackTrace();
        }
    }
    private void initReceiverAndQuery(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Unmount broadcasts carry a file: data URI, so the filter needs the file scheme to match
        // them.
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter);
        queryHandler = new DownloadQueryHandler(this, context.getContentResolver());
        context.startService(new Intent(context, DownloadService.class));
        // The adapter starts with no cursor and is set before the query, so updateCursor finds it
        // when the result arrives.
        adapter = new DownloadListAdapter(context, null, this, listView);
        listView.setAdapter(adapter);
        startQuery(queryHandler);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Starts another query on the same handler, and its result takes the same path through
     * updateCursor.
     */
    public void refresh() {
        startQuery(queryHandler);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Restarts the requery loop that onPause stopped.
        handler.sendEmptyMessageDelayed(0, 100);
    }
    @Override
    public void onPause() {
        // Passing null removes every queued message and callback, so no requery runs while the
        // screen is paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }
    @Override
    public void onDestroy() {
        context.unregisterReceiver(receiver);
        // Closes whatever cursor the adapter holds at the time of destruction.
        Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            cursor.close();
        }

        listView.setAdapter(null);
        // A null adapter is what makes updateCursor close late results instead of binding them.
        adapter = null;
        super.onDestroy();
    }
    void updateCursor(Cursor cursor) {
        if (adapter != null) {
            adapter.changeCursor(cursor);
            // One requery is queued at a time, so the loop restarted by onResume does not run twice.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 100);
        } else if (cursor != null) {
            // The screen has been destroyed, so a late result is closed here.
            cursor.close();
        }
    }
    /**
     * With a handler, the query runs asynchronously with token 0 and no cookie; without one, it
     * runs on the calling thread and the cursor is only logged.
     */
    void startQuery(AsyncQueryHandler queryHandler) {
        final String[] columns = new String[]{
                "_id",
                "title",
                "album",
                "artist",
                "status",
                "current_bytes",
                "total_bytes",
                "control",
        };

        // downloads that have not finished successfully
        final String whereClause = "(status<200) OR (status>=300)";

        // Under that filter, status 190 or 404 is listed and status 200 is not.
        if (queryHandler != null) {
            queryHandler.startQuery(0, null, DownloadStatus.contentUri, columns, whereClause, null, null);
        } else {

            // An UnsupportedOperationException from the resolver is swallowed, leaving the list
            // unchanged.
            try {
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null) {
                    Cursor cursor = resolver.query(DownloadStatus.contentUri, columns, whereClause, null, null);
                    Logger.log("", cursor + "");
                }
            } catch (UnsupportedOperationException ignored) {
            }

        }
    }
}
