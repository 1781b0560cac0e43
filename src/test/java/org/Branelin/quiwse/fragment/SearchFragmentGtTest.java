package org.Branelin.quiwse.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.host.WebStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentGtTest {
    SearchFragmentGt activity;
    SearchView searchView;
    ListView listView;

    @Before
    public void setUp() throws Exception {
        WebStandIn.start();
        setNetwork(true);
        activity = Robolectric.setupActivity(SearchFragmentGt.class);
        // Idles so the options menu, and with it the SearchView, exists before find looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        searchView = find(activity.getWindow().getDecorView());
        listView = activity.findViewById(R.id.listview_music_seach_result);
    }

    /** The action bar's search view, which onCreateOptionsMenu put there. */
    static SearchView find(View view) {
        // Depth-first: the view itself, else each child in turn, stopping at the first hit; null
        // when the tree has none.
        SearchView found = view instanceof SearchView ? (SearchView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Idles the main looper until the search tasks have reported what is expected, or 10 s pass. */
    void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Returns quietly on timeout; the assertions after each call are what fail then.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String row(int position, int id) {
        // Asks the adapter for a fresh view with no convertView, so any position works whether or
        // not it is on screen.
        View view = listView.getAdapter().getView(position, null, listView);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void keywordShowsFirstSourceThenMoreShowsSecond() throws Exception {
        searchView.setQuery("stone", true);
        // The footer appearing marks the first source's results as shown: two rows here.
        waitFor(() -> activity.footerView.getVisibility() == View.VISIBLE);
        assertEquals(2, activity.resultAdapter.getCount());
        assertEquals("Harbor Lights", row(0, R.id.tv_songname));
        assertEquals("Mila Stone", row(1, R.id.tv_songartist));

        activity.moreButton.performClick();
        // The more button adds the second source's two rows, 2 + 2 = 4, and hides the footer.
        waitFor(() -> activity.resultAdapter.getCount() == 4 && activity.footerView.getVisibility() == View.GONE);
        assertEquals("Rain on Glass", row(3, R.id.tv_songname));
        assertEquals("Mila Stone-jm", row(3, R.id.tv_songartist));
        assertEquals(View.GONE, activity.footerView.getVisibility());
    }

    @Test
    public void firstSourceSkipsAnItemWithoutAlbumAndKeepsTheRest() throws Exception {
        // Both tracks match "pine" and differ in title and third value; the one with an empty
        // third value must be skipped.
        WebStandIn.Track single = WebStandIn.add("Pine Hollow", "Ash Vale", "", "", 2);
        WebStandIn.Track full = WebStandIn.add("Pine Ridge", "Ash Vale", "Woods", "", 2);
        try {
            searchView.setQuery("pine", true);
            waitFor(() -> activity.footerView.getVisibility() == View.VISIBLE);
            assertEquals(1, activity.resultAdapter.getCount());
            assertEquals("Pine Ridge", row(0, R.id.tv_songname));
        } finally {
            WebStandIn.catalog.remove(single);
            WebStandIn.catalog.remove(full);
        }
    }

    @Test
    public void emptyKeywordAsksForOne() {
        // Calls the listener directly with a blank keyword; whitespace counts as empty.
        new SearchQueryListener(activity, searchView).onQueryTextSubmit(" ");
        assertEquals("can not input null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keywordNoSourceMatchesSaysResultIsNull() throws Exception {
        searchView.setQuery("zzzz", true);
        // Any toast ends the wait; its text is checked next.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Search Result is null,please change keyword", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.resultAdapter.getCount());
    }

    @Test
    public void noNetworkSaysSoOnSubmitAndOnChange() {
        setNetwork(false);
        searchView.setQuery("stone", true);
        assertEquals("no network", ShadowToast.getTextOfLatestToast());
        // The connectivity broadcast makes the screen check again and toast a second time, hence
        // two toasts.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("no network", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.resultAdapter.getCount());
    }
}
