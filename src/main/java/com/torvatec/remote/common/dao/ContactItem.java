/*
 * Contact entity that also serves as a search list item. It shows the name as the display name,
 * one formatted address as the subtitle and toString, and a fixed pin icon and rating. Addresses
 * load lazily through the session's ContactAddressItemDao, so the address methods need the entity
 * attached to a session or addresses set by hand. Equality and hashing go by name alone, ignoring
 * case.
 */
package com.torvatec.remote.common.dao;

import com.torvatec.remote.DrawableRes;
import com.torvatec.remote.searchhistorycontacts.SearchHistoryAndSuggestionItem;
import com.torvatec.remote.searchhistorycontacts.SearchHistoryAndSuggestionItem.SearchType;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class ContactItem implements SearchHistoryAndSuggestionItem {

    private Long id;
    private String name;
    private Date lastContacted;
    private String label;

    private List<ContactAddressItem> addresses;
    private transient ContactItemDao dao;
    private transient DaoSession daoSession;
    /**
     * Left at 0 by this class, so the first address is the default one shown.
     */
    private int addressIndex;

    public ContactItem() {
    }

    public ContactItem(Long id, String name, String label, Date lastContacted) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.lastContacted = lastContacted;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getContactDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    public Date getLastContacted() {
        return lastContacted;
    }

    public void setLastContacted(Date lastContacted) {
        this.lastContacted = lastContacted;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ContactAddressItem> getAddresses() {
        // A cached list is returned as is; the database is queried only while the field is null.
        if (addresses == null) {
            // A detached entity with nothing cached cannot load its addresses, so this throws
            // rather than returning null.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, and id is unboxed here, so it must be set. If two
            // threads race, the lock keeps the first result, and both return that same list.
            List<ContactAddressItem> addressesNew = daoSession.getContactAddressDao().findByContactId(id);
            synchronized (this) {
                if(addresses == null) {
                    addresses = addressesNew;
                }
            }
        }
        return addresses;
    }

    /** Sets the cached addresses; null makes the next get call query again. */
    public void setAddresses(List<ContactAddressItem> addresses) {
        this.addresses = addresses;
    }

    /*
     * Compare against name
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ContactItem)) {
            return false;
        }
        ContactItem contact = (ContactItem) obj;
        String otherName = contact.getName();
        // Contacts named "Anna" and "ANNA" are equal, and a null name equals only another null
        // name; id and other fields are ignored.
        return otherName == null ? this.getName() == null : otherName.equalsIgnoreCase(this.getName());
    }

    @Override
    public int hashCode() {
        // Case-insensitive over the name, matching equals.
        String n = getName();
        if (n == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < n.length(); i++) {
            // Folding each character through upper and then lower case makes names that
            // equalsIgnoreCase treats as equal hash alike; for example, "Anna" and "ANNA" give the
            // same value.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(n.charAt(i)));
        }
        return h;
    }

    /*
     * By default returns formatted first address
     */
    @Override
    public String toString() {
        return formatAddress(addressIndex);
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public String getSubtitle() {
        return formatAddress(addressIndex);
    }

    @Override
    public int getIconResId() {
        return DrawableRes.pin_drop;
    }

    @Override
    public double getRating() {
        return -1d;
    }

    public String formatAddress(int index) {
        int count = getAddressCount();

        String addressString = "";
        // An index at or past the count gives "". Street "Main St" with city "Springfield" gives
        // "Main St, Springfield"; a null street gives "Springfield"; both null give "".
        if (count > 0 && index < count) {
            ContactAddressItem address = getAddresses().get(index);
            String street = address.getStreet();
            String city = address.getCity();

            StringBuilder addressBuilder = new StringBuilder();
            if (street != null) {
                addressBuilder.append(street);
            }
            if (city != null) {
                if (street != null) {
                    addressBuilder.append(", ");
                }
                addressBuilder.append(city);
            }
            addressString = addressBuilder.toString();
        }

        return addressString;
    }

    public int getAddressCount() {
        // Goes through getAddresses, so a detached contact with no cached addresses throws here
        // too.
        return getAddresses() != null ? getAddresses().size() : 0;
    }

    public String getDefaultAddressText() {
        return formatAddress(addressIndex);
    }

    @Override
    public SearchType getSearchType() {
        return SearchType.CONTACT;
    }

    public ContactAddressItem getAddressItem(int index) {
        return getAddresses().get(index);
    }

}
