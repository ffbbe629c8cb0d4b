package com.torvatec.remote.common.dao;

import de.greenrobot.dao.Property;

import java.util.Date;

/**
 * Properties of entity SearchHistoryItem.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class SearchHistoryItemDao$Properties {
    /**
     * The first argument is the column ordinal used for cursor offsets, the last the SQL column
     * name; both must stay in step with createTable.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property SearchTerm = new Property(1, String.class, "searchTerm", false, "SEARCH_TERM");
    public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
    public final static Property ItemType = new Property(3, Integer.class, "itemType", false, "ITEM_TYPE");
    /**
     * Maps to an INTEGER column holding epoch milliseconds.
     */
    public final static Property Date = new Property(4, Date.class, "date", false, "DATE");
}
