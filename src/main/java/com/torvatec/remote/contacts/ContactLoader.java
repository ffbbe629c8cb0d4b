package com.torvatec.remote.contacts;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.util.DiacriticUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a CursorLoader over all device contacts, sorted by trimmed, upper-cased display name, and
 * tells a ContactSelectionListener about loads and taps. After each load it scans the whole cursor
 * into a map from section label to the first row carrying that label. sectionLabelOf and
 * isNonAlphabetic turn a display name into the one-character label that both the adapter and that
 * map use.
 */
public class ContactLoader implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Newer platforms use DISPLAY_NAME_PRIMARY; older ones fall back to DISPLAY_NAME.
     */
    @SuppressLint("InlinedApi")
    public static final String displayNameColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
            : ContactsContract.Contacts.DISPLAY_NAME;

    /**
     * Before Honeycomb there is no thumbnail URI column, so _ID is loaded in its place and
     * getPhotoUri builds the photo path from it.
     */
    @SuppressLint("InlinedApi")
    public static final String thumbnailColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID;

    /**
     * Read by index in ContactLoader$ContactLoaderAdapter: 1 id, 2 lookup key, 3 display name, 4
     * section name, 5 thumbnail.
     */
    @SuppressLint("InlinedApi")
    private static final String[] projection = {ContactsContract.Contacts._ID,
            ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
            displayNameColumn, displayNameColumn, thumbnailColumn
    };


    /**
     * Trimming and upper-casing mirror what sectionLabelOf does to names, so rows that share a
     * label tend to sit next to each other.
     */
    private static final String sortOrder = "UPPER(TRIM(" + displayNameColumn + ")) COLLATE UNICODE ASC";

    @SuppressLint("InlinedApi")
    public static final String[] displayProjection = new String[]{displayNameColumn};

    @SuppressLint("InlinedApi")
    public static final int[] viewIds = new int[]{android.R.id.text1};

    @SuppressLint("InlinedApi")
    private static final String searchSelection = displayNameColumn + " LIKE ?";

    private final String[] searchArgs = new String[]{this.searchText};

    private final FragmentActivity fragmentActivity;

    private final LoaderManager loaderManager;

    private final ContactLoader$ContactLoaderAdapter adapter;

    private ContactSelectionListener listener;

    private String searchText;

    private Map<String, Integer> sectionIndex;

    private List<String> sectionKeys;

    public ContactLoader(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        this.loaderManager = fragmentActivity.f();
        this.adapter = new ContactListAdapter(this.fragmentActivity, LayoutRes.list_item_search_contact_info, android.R.id.list);
        adapter.setOnItemClickListener(this);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setListener(ContactSelectionListener listener) {
        this.listener = listener;
        loaderManager.a(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        searchText = "%" + searchText + "%";
        searchArgs[0] = searchText;
        final Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // No selection is passed, so every contact is loaded, in sortOrder.
        return new CursorLoader(fragmentActivity, uri, projection, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursorArg) {
        adapter.b(cursorArg);
        listener.onContactsLoaded();
        // Rebuilt after each load because row positions change with the new cursor.
        sectionIndex = buildSectionIndex();
        sectionKeys = new ArrayList<String>(sectionIndex.keySet());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        adapter.b(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ContactListAdapter adapter = (ContactListAdapter) parent.getAdapter();
        final Cursor cursor = adapter.a();
        // Moves the shared cursor to the tapped row so the listener reads that contact.
        cursor.moveToPosition(position);
        if (listener != null)
            listener.onContactSelected(cursor, adapter, position, id);
    }

    @SuppressLint("NewApi")
    public static boolean isNonAlphabetic(String givenName) {
        // A whitespace-only string gives false. Otherwise the first character after trimming
        // decides: "  7up" is non-alphabetic, "Zoe" is not.
        if (!(givenName == null || givenName.trim().length() > 0))
            return false;

        final char initial = givenName.trim().charAt(0);
        return !Character.isLetter(initial);
    }

    public static String sectionLabelOf(String name) {
        // Examples: null or "   " gives " ", "42nd" gives "#", and "bob" gives "B".
        if (name == null || name.trim().length() < 1) {
            return " ";
        }

        if (isNonAlphabetic(name)) {
            return "#";
        }

        String label = name.trim().substring(0, 1);
        label = label.toUpperCase(Locale.getDefault());
        final String diacriticFolded = DiacriticUtil.removeDiacritics(label);
        // Only the five vowels take the diacritic-free form. Any other letter keeps its
        // upper-cased original character.
        if (diacriticFolded.equals("A") || diacriticFolded.equals("E") || diacriticFolded.equals("I")
                || diacriticFolded.equals("O") || diacriticFolded.equals("U")) {
            label = diacriticFolded;
        }
        return label;
    }

    public Cursor getCursor() {
        return adapter != null ? adapter.a() : null;
    }

    /**
     * Walks every row once and records, for each label, the first position where it appears. For
     * example, rows "Anna", "Adam", "Bob" give A→0 and B→2. An empty cursor gives an empty map.
     */
    public Map<String, Integer> buildSectionIndex() {
        final Cursor cursor = getCursor();

        if (cursor.getCount() < 1) {
            return new HashMap<String, Integer>();
        }

        final int previousPosition = cursor.getPosition();

        final Map<String, Integer> result = new HashMap<String, Integer>();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            final String sectionLabel = adapter.getSectionKey(cursor);
            if (!result.containsKey(sectionLabel)) {
                result.put(sectionLabel, i);
            }
        }

        // Puts the cursor back so later binding reads the row it was on.
        cursor.moveToPosition(previousPosition);

        return result;
    }

    /**
     * Treats sectionNumber as a cursor row position and returns that row's label. It returns null
     * when there are no rows, and restores the cursor position afterwards.
     */
    public String getSectionName(int sectionNumber) {
        final Cursor cursor = getCursor();
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }

        final int previous = cursor.getPosition();

        cursor.moveToPosition(sectionNumber);

        final String sectionName = adapter.getSectionKey(cursor);

        cursor.moveToPosition(previous);
        return sectionName;
    }

}
