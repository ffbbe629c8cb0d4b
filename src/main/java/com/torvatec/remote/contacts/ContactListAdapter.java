package com.torvatec.remote.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.torvatec.remote.ColorIds;
import com.torvatec.remote.DrawableRes;
import com.torvatec.remote.IdRes;

/**
 * Fills each contact row view from the Contacts cursor. It shows a section header only on the
 * first row of its section, along with the name, a thumbnail or a default icon, and a location
 * marker. A contact with no rows from the address query is drawn greyed and disabled, with no
 * click listener. The view holder built in createViewHolder is stored as the view's tag by the
 * base class's newView, and bindView reads it back.
 */
public class ContactListAdapter extends ContactLoader$ContactLoaderAdapter {

    /**
     * Copy of the listener given to setOnItemClickListener, kept alongside the base class's
     * private field.
     */
    AdapterView.OnItemClickListener itemClickListener2;

    public ContactListAdapter(Context context, int layoutResource, int listId) {
        super(context, null, layoutResource, listId);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        super.setOnItemClickListener(itemClickListener);
        this.itemClickListener2 = itemClickListener;
    }

    @Override
    public Object createViewHolder(final View view) {
        // The view lookups run once per inflated view, so bindView can reuse them whenever the
        // view is recycled.
        final ViewHolder viewHolder = new ViewHolder(this);
        viewHolder.header = (TextView) view.findViewById(IdRes.history_item_header);
        viewHolder.content = view.findViewById(IdRes.history_item_content);
        viewHolder.title = (TextView) view.findViewById(IdRes.history_item_title);
        viewHolder.image = (ImageView) view.findViewById(IdRes.history_item_image);
        viewHolder.locationPlaceholder = (ImageView) view.findViewById(IdRes.history_item_location_placeholder);
        return viewHolder;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Captured for the click listener. Each getter below reads whatever row the cursor is
        // currently on.
        final int position = cursor.getPosition();
        final String contactName = getDisplayName(cursor);
        final String headerText = getSectionKey(cursor);
        final long contactId = getContactId(cursor);

        final boolean isFirstItemInSection = isFirstInSection(cursor);
        // Runs a separate address query for every bound row. The result decides enabled state,
        // click handling, title colour, icon selection and the location marker.
        final boolean hasAddresses = hasAddresses(contactId);

        final Resources r = view.getContext().getResources();
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.content.setEnabled(hasAddresses);
        viewHolder.content.setSelected(false);
        // A disabled row gets a null listener, so a recycled view does not keep the click handler
        // of a contact bound to it earlier.
        viewHolder.content.setOnClickListener(hasAddresses ? new ContactClickListener(this, view, position) : null);

        boolean headerIsDigit = headerText == null || headerText.length() > 0 ? Character.isDigit(headerText.charAt(0)) : false;
        // A header that starts with a digit is shown as "#". For example, a key of "7" displays
        // "#".
        viewHolder.header.setText(headerIsDigit ? "#" : headerText);
        // Only the first row of a section shows the header. On later rows it is GONE and takes no
        // space.
        viewHolder.header.setVisibility(isFirstItemInSection ? View.VISIBLE : View.GONE);
        // The header is made inert so it takes neither focus nor clicks.
        viewHolder.header.setFocusable(false);
        viewHolder.header.setClickable(false);
        viewHolder.header.setSelected(false);
        viewHolder.header.setEnabled(false);

        viewHolder.title.setText(contactName);
        viewHolder.title.setTextColor(r.getColor(hasAddresses ? ColorIds.text_white : ColorIds.background_header_grey));

        Bitmap thumbnail = loadThumbnail(context, cursor);

        // A real thumbnail is never marked selected. The default icon is marked selected only when
        // the contact has addresses.
        if (thumbnail != null) {
            viewHolder.image.setImageBitmap(thumbnail);
            viewHolder.image.setSelected(false);
        } else {
            viewHolder.image.setImageDrawable(r.getDrawable(DrawableRes.ic_hero_mobility_contact));
            viewHolder.image.setSelected(hasAddresses);
        }
        // Only a QuickContactBadge can take a contact URI; a plain ImageView just shows the
        // picture.
        if (viewHolder.image instanceof QuickContactBadge) {
            ((QuickContactBadge) viewHolder.image).assignContactUri(getLookupUri(cursor));
        }
        // INVISIBLE rather than GONE keeps the marker's space in the layout whether or not the
        // contact has addresses.
        viewHolder.locationPlaceholder.setVisibility(hasAddresses ? View.VISIBLE : View.INVISIBLE);
    }
}
