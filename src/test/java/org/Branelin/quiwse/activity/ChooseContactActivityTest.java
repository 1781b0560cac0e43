package org.Branelin.quiwse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.host.ContactsStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseContactActivityTest {
    private ChooseContactActivity activity;

    /** Idles the main looper until the list shows the names (the loader queries on a background thread). */
    private List<String> waitForNames(int count) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // Polls for up to 10000 ms, sleeping 20 ms between passes. If the count is never reached
        // it returns the last names it read, so the caller's assertEquals shows what the list held
        // instead of the test hanging.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            names.clear();
            for (int i = 0; i < activity.contactList.getChildCount(); i++) {
                names.add(((TextView) activity.contactList.getChildAt(i).findViewById(R.id.row_display_name))
                        .getText().toString());
            }
            // The loop stops on the count alone, so the caller's assertEquals still checks the
            // names and their order.
            if (names.size() == count) {
                break;
            }
        }
        return names;
    }

    @Test
    public void listsContactsWithPhoneNarrowsAndAssignsRingtone() throws Exception {
        ContactsStandIn.register();
        Uri anna = ContactsStandIn.addContact("Anna Lee", true, false);
        ContactsStandIn.addContact("Bob Lane", true, true);
        ContactsStandIn.addContact("Carl Lin", false, false);
        Uri sound = Uri.parse("content://media/external/audio/media/7");
        // The sound URI goes in as the intent's data, and the row click later stores that same URI
        // as the ringtone.
        activity = Robolectric.buildActivity(ChooseContactActivity.class,
                new Intent(Intent.ACTION_VIEW, sound)).setup().get();

        // Carl Lin, the only contact added with its first flag false, is left out. Bob Lane, the
        // only one added with its last flag true, is the row whose starred view shows.
        assertEquals(List.of("Anna Lee", "Bob Lane"), waitForNames(2));
        assertEquals(View.INVISIBLE, activity.contactList.getChildAt(0).findViewById(R.id.row_starred).getVisibility());
        assertEquals(View.VISIBLE, activity.contactList.getChildAt(1).findViewById(R.id.row_starred).getVisibility());
        assertEquals(View.INVISIBLE, activity.contactList.getChildAt(0).findViewById(R.id.row_ringtone).getVisibility());

        ((TextView) activity.findViewById(R.id.search_filter)).setText("bo");
        assertEquals(List.of("Bob Lane"), waitForNames(1));
        // A PopupMenu is used only to get a Menu object that onCreateOptionsMenu can fill.
        Menu menu = new PopupMenu(activity, activity.contactList).getMenu();
        activity.onCreateOptionsMenu(menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_contact_search).getActionView();
        searchView.setQuery("l", false);
        // Both names come back, not only Bob Lane, so the query "l" replaces the earlier "bo"
        // filter text rather than narrowing it further.
        assertEquals(List.of("Anna Lee", "Bob Lane"), waitForNames(2));

        activity.contactList.performItemClick(activity.contactList.getChildAt(0), 0, 0);
        // Filtering on a non-null custom_ringtone and checking the count of 1 shows that only the
        // tapped contact got the ringtone.
        try (Cursor c = activity.getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE}, "custom_ringtone NOTNULL", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Anna Lee", c.getString(0));
            assertEquals(sound.toString(), c.getString(1));
            assertEquals(1, c.getCount());
        }
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" Anna Lee"));
        assertTrue(activity.isFinishing());
    }
}
