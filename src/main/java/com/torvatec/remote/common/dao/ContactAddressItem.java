/*
 * Entity for one contact address row, holding city, street and the owning contact's id; the DAO
 * gives it a session when attaching it.
 */
package com.torvatec.remote.common.dao;

import de.greenrobot.dao.DaoException;

public class ContactAddressItem {

    private Long id;
    private String city;
    private String street;
    /**
     * Primitive because the column is NOT NULL; an item made with the no-argument constructor
     * holds 0.
     */
    private long contactId;
    private Long contactKey;

    private transient ContactAddressItemDao dao;

    private transient DaoSession daoSession;

    private ContactItem contact;

    public ContactAddressItem() {
    }

    public ContactAddressItem(Long id, String city, String street, long contactId) {
        this.id = id;
        this.city = city;
        this.street = street;
        this.contactId = contactId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        this.dao = daoSession != null ? daoSession.getContactAddressDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /** Sets the to-one contact and copies its id. */
    public void setContact(ContactItem contact) {
        // The to-one link cannot be cleared because contactId has no null value.
        if (contact == null) {
            throw new DaoException("To-one property 'contactId' has not-null constraint; cannot set to-one to null");
        }
        // The lock keeps contact, contactId and contactKey in step for readers that also lock this
        // object; contact.getId() must be non-null because it is unboxed to long.
        synchronized (this) {
            this.contact = contact;
            contactId = contact.getId();
            contactKey = contactId;
        }
    }

}
