package org.Branelin.quiwse.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import java.lang.reflect.Field;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.ads.BannerAdHelper;
import org.Branelin.quiwse.editer.util.SdkVersion;

/**
 * This Activity handles picking a contact and assigning the selected sound as
 * the ringtone of that contact.
 */
public class ChooseContactActivity extends FragmentActivity implements TextWatcher {

    ContactLoaderCallbacks loaderCallbacks;
    // An adapter for displaying contacts on the screen.
    SimpleCursorAdapter contactAdapter;
    // The ringtone Uri of the selected file.
    private Uri dataUri;
    // The Uri of the contact list content.
    private Uri contactsUri;
    ListView contactList;
    String filterText;

    static final String[] contactColumns = new String[]{ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE,
            ContactsContract.Contacts.STARRED, ContactsContract.Contacts.CONTACT_STATUS,
            ContactsContract.Contacts.CONTACT_PRESENCE, ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.LOOKUP_KEY};

    /**
     * Does nothing when dataUri is null, so this screen never opens without a sound to assign.
     */
    public static void start(Activity activity, Uri dataUri) {
        if (dataUri != null) {
            Intent intent = new Intent(activity, ChooseContactActivity.class);
            intent.setData(dataUri);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Get the contact list content Uri.
        initContactsUri();

        // Get the data Uri from intent
        Intent intent = getIntent();
        // setRingtoneForContact writes this Uri as the ringtone, so it needs a non-null value;
        // start() only launches with one.
        dataUri = intent.getData();

        // Set the layout of the screen to be the choose contact list.
        setContentView(R.layout.edite_choose_contact);

        // Get the reference of the listview from screen.
        contactList = (ListView) this.findViewById(R.id.contact_list);

        View adsView = findViewById(R.id.AdsView);
        try {
            InlineAd ad = InlineAd.createInstance("YOUR_PLACEMENT_ID", (ViewGroup) adsView);
            BannerAdHelper.showBanner(ad, adsView);
        } catch (MMException e1) {
            e1.printStackTrace();
        }

        LinearLayout ll_contact_search = (LinearLayout) findViewById(R.id.ll_contact_search);
        TextView searchView = (TextView) findViewById(R.id.search_filter);
        // Above SDK 10 the action-bar SearchView replaces the in-layout search row, so the row is
        // hidden. At 10 or below the row stays and onCreateOptionsMenu hides the menu search item.
        if (SdkVersion.getVersion() > 10) {
            ll_contact_search.setVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            assert actionBar != null;
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The layout filter field may be absent; the watcher is attached only when it exists.
        if (searchView != null)
            searchView.addTextChangedListener(this);

        // If contacts access is refused, the SecurityException is dropped and the list stays empty
        // instead of crashing.
        try {
            String[] sourceColumns = new String[]{
                    ContactsContract.Contacts.CUSTOM_RINGTONE, ContactsContract.Contacts.STARRED,
                    ContactsContract.Contacts.DISPLAY_NAME};
            // Pairs by position with sourceColumns: ringtone, starred, display name.
            int[] destinationIds = new int[]{R.id.row_ringtone, R.id.row_starred,
                    R.id.row_display_name};
            // Create a new CursorAdapter
            contactAdapter = new SimpleCursorAdapter(this, R.layout.edite_contact_row, null,
                    sourceColumns, destinationIds, 0);
            // Set the ViewBinder of the adapter.
            contactAdapter.setViewBinder(new ContactViewBinder(this));
            // Assign the cursor adapter for the listview.
            contactList.setAdapter(contactAdapter);
            // Set the listener of the listview on item click.
            contactList.setOnItemClickListener(new ContactItemClickListener(this));
            // Instantiate the LoaderCallbacks
            loaderCallbacks = new ContactLoaderCallbacks(this);
            // Initialize the loader for the support library v4.
            getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        } catch (SecurityException e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edite_contact_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_contact_search);

        if (SdkVersion.getVersion() > 10) {
            searchItem.setVisible(true);

            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setQueryHint(getString(R.string.action_search_hint));
            searchView.setIconifiedByDefault(true);
            styleSearchView(searchView);
            int id = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            textView.setHintTextColor(Color.WHITE);
            int searchButtonId = getResources().getIdentifier("android:id/search_button", null, null);
            ImageView searchIcon = (ImageView) searchView.findViewById(searchButtonId);
            searchIcon.setImageResource(R.drawable.edite_ic_action_search);
            int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButton = (ImageView) searchView.findViewById(closeButtonId);
            closeButton.setImageResource(R.drawable.edite_ic_action_cancel);
            View autocomplete = searchView.findViewById(id);
            // SearchAutoComplete is a hidden framework class, so it is reached by name; any
            // failure leaves the default hint.
            try {
                Class<?> cls = Class.forName("android.widget.SearchView$SearchAutoComplete");
                // Three spaces leave room for the icon. The span covers index 1 to 2, so one space
                // stays on each side.
                SpannableStringBuilder hintWithIcon = new SpannableStringBuilder("   ");
                hintWithIcon.append(getString(R.string.action_search_hint));
                Drawable searchDrawable = getResources().getDrawable(
                        R.drawable.edite_ic_action_search);
                // The icon side is 1.25 times the hint text size; 32px text gives a 40px icon.
                int textSize = (int) (((Float) cls.getMethod("getTextSize")
                        .invoke(autocomplete)).floatValue() * 1.25D);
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
            searchView.setOnQueryTextListener(new ContactSearchListener(this));
        } else {
            searchItem.setVisible(false);
        }
        return true;
    }

    /**
     * Up/Home only closes the screen; every other item is reported as unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }


    /**
     * Reaches private SearchView fields by name to set the plate background and the text cursor
     * drawable. The first missing field stops the rest of the styling and prints the trace.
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
     * After the user selected the contact in the list to assign the sound to as
     * ringtone, this method will set the sound as the ringtone of that contact.
     */
    final void setRingtoneForContact() {
        // Get the cursor of the contact list.
        Cursor cursor = contactAdapter.getCursor();

        // Get the _id of the contact.
        String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

        // Reads from the cursor's current position, so the caller must already have moved it to
        // the chosen contact.
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

        // Get the contact Uri.
        Uri contactUri = Uri.withAppendedPath(contactsUri, contactId);

        // Create a contentValues containing the sound's data Uri.
        ContentValues contactValue = new ContentValues();
        // The contact's CUSTOM_RINGTONE is stored as the sound Uri's string form.
        contactValue.put(ContactsContract.Contacts.CUSTOM_RINGTONE, dataUri.toString());

        // Update the contact with the sound's data Uri.
        getContentResolver().update(contactUri, contactValue, null, null);

        // Show notice to the user that the sound has been assigned to the
        // selected contact.
        String successString = getResources().getText(R.string.success_contact_ringtone).toString();
        String finalSuccessString = successString + " " + displayName;
        Toast.makeText(this, finalSuccessString, Toast.LENGTH_SHORT).show();
        // Finish the activity.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit restarts loader 0 so the contact query runs again.
        filterText = s.toString();
        getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    /**
     * Init the Uri of the contacts list.
     */
    private void initContactsUri() {
        // A contact's row Uri is this plus its _id, e.g. .../contacts/42.
        contactsUri = ContactsContract.Contacts.CONTENT_URI;
    }

}
