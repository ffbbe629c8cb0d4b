package com.torvatec.remote.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torvatec.remote.common.dao.ContactAddressItem;
import com.torvatec.remote.common.dao.ContactItem;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract CursorAdapter for a contacts list whose cursor has a fixed column layout: 1 is the
 * contact id, 2 the lookup key, 3 the display name, 4 the name used for sections and 5 the
 * thumbnail value. It inflates one layout per row and tags it with a view holder built by the
 * subclass. Section boundaries are found by comparing each row with the one before it. Photos are
 * decoded through the ContentResolver and addresses are queried through ContactDataQuery on
 * demand. Helpers that move the cursor put it back before returning.
 */
public abstract class ContactLoader$ContactLoaderAdapter extends CursorAdapter {

    /**
     * Created together with this adapter and used for every address lookup in loadAddresses and
     * hasAddresses.
     */
    final ContactDataQuery contactDataQuery;

    protected final Context context;
    private final LayoutInflater inflater;

    private final int layoutResource;
    private AdapterView.OnItemClickListener itemClickListener;

    public ContactLoader$ContactLoaderAdapter(Context context, Cursor c, int layoutResource, int listId) {
        // Flags 0 turn off auto-requery and register no content observer, so new data arrives only
        // as a new cursor.
        super(context, c, 0);

        this.context = context;
        this.layoutResource = layoutResource;
        this.inflater = LayoutInflater.from(context);
        this.contactDataQuery = new ContactDataQuery(this);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public abstract Object createViewHolder(final View view);

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // Inflated with the parent for layout params but not attached, because the list adds the
        // row itself.
        final View view = inflater.inflate(layoutResource, parent, false);

        view.setTag(createViewHolder(view));

        if (cursor != null && cursor.getPosition() < 0) {
            // reset cursor position as we need the call to isFirstInSection to work properly
            cursor.moveToFirst();
        }

        return view;
    }

    /**
     * The column indices in these getters follow the projection in ContactLoader. Reordering that
     * projection breaks each getter.
     */
    public long getContactId(Cursor cursor) {
        return cursor.getLong(1);
    }

    public String getDisplayName(Cursor cursor) {
        return cursor.getString(3);
    }

    public String getSectionKey(Cursor cursor) {
        // Column 4 is reduced to a one-character label by sectionLabelOf; for example, " bob"
        // becomes "B".
        return ContactLoader.sectionLabelOf(cursor.getString(4));
    }


    /**
     * Position 0 is always the first in its section. Any other row compares its own key with the
     * key of the row before. For example, "Anna" after "Adam" shares "A" and gives false. If
     * either key is null, the row counts as first.
     */
    public boolean isFirstInSection(Cursor cursor) {
        boolean isFirst = true;
        final int cursorPosition = cursor.getPosition();
        if (cursorPosition > 0) {
            final String previous = getSectionKey(cursor);
            cursor.moveToPosition(cursorPosition - 1);
            final String current = getSectionKey(cursor);
            // Restoring the position matters because bindView keeps reading this row after the
            // call.
            cursor.moveToPosition(cursorPosition);
            if (previous != null && current != null) {
                isFirst = isDifferentSection(current, previous);
            }
        }
        return isFirst;
    }

    private boolean isDifferentSection(String current, String previous) {
        // Two keys that both start with a non-letter, such as "#" and "1", count as the same
        // section.
        final boolean sectionsAreNonAlphabetic = ContactLoader.isNonAlphabetic(current) && ContactLoader.isNonAlphabetic(previous);
        return !sectionsAreNonAlphabetic && !current.equals(previous);
    }

    public Uri getLookupUri(Cursor cursor) {
        final String key = cursor.getString(2);
        // Combines column 1's id with column 2's lookup key into the URI the QuickContactBadge
        // opens.
        return ContactsContract.Contacts.getLookupUri(cursor.getLong(1), key);
    }

    public String getThumbnailUriString(Cursor cursor) {
        return cursor.getString(5);
    }

    public Uri getPhotoUri(Cursor cursor) {
        Uri photoUri = null;
        // From Honeycomb on, column 5 holds a thumbnail URI string. Earlier it holds the contact
        // _id, so the photo URI is built as the contact URI plus the photo directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final String uriString = getThumbnailUriString(cursor);
            if (uriString != null) {
                photoUri = Uri.parse(uriString);
            }
        } else {
            Uri personUri = null;
            final String uriString = getThumbnailUriString(cursor);
            if (uriString != null) {
                personUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, uriString);
                photoUri = Uri.withAppendedPath(personUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }
        }
        return photoUri;
    }

    public Bitmap loadThumbnail(Context context, Cursor cursor) {
        Uri photoUri = getPhotoUri(cursor);
        return decodeThumbnail(context.getContentResolver(), photoUri);
    }

    private Bitmap decodeThumbnail(ContentResolver contentResolver, Uri photoUri) {
        // A null URI, a missing file or a null descriptor each give null, and bindView then shows
        // the default icon.
        if (photoUri != null) {
            AssetFileDescriptor fd = null;
            try {
                fd = contentResolver.openAssetFileDescriptor(photoUri, "r");
                final FileDescriptor fileDescriptor = fd.getFileDescriptor();
                if (fileDescriptor != null)
                    return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, null);
            } catch (FileNotFoundException e) {
                // fail silently
            } finally {
                // The finally block closes the descriptor on both the success return and the
                // failure path.
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        // fail silently
                    }
                }
            }
        }

        return null;
    }

    public ContactItem createContactItem(Cursor cursor) {
        ContactItem item = new ContactItem();
        item.setContactId(getContactId(cursor));
        // The item is stamped with the time it was created.
        item.setDate(new Date());
        item.setAddresses(loadAddresses(cursor));
        return item;
    }

    public List<ContactAddressItem> loadAddresses(Cursor cursor) {
        List<ContactAddressItem> addresses = new LinkedList<ContactAddressItem>();
        final long contactId = getContactId(cursor);
        final Cursor addressCursor = contactDataQuery.queryAddresses(context, contactId);
        // Adds one item per address row. An empty cursor yields an empty list.
        for (addressCursor.moveToFirst(); !addressCursor.isAfterLast(); addressCursor.moveToNext()) {
            addresses.add(contactDataQuery.createAddressItem(contactId, addressCursor));
        }
        addressCursor.close();
        return addresses;
    }

    public boolean hasAddresses(long contactId) {
        final Cursor addressCursor = contactDataQuery.queryAddresses(context, contactId);
        addressCursor.moveToFirst();
        // True when the query returns at least one row for this contact.
        boolean hasAddress = addressCursor.getCount() > 0;
        addressCursor.close();
        return hasAddress;
    }

}
