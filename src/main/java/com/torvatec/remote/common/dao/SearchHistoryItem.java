/*
 * Stored search entry that also serves as a suggestion list item. Its title is the display name
 * and toString, and the stored subtitle is the list subtitle. It has a fixed icon, a rating of -1
 * and the SUGGESTION search type.
 */
package com.torvatec.remote.common.dao;

import com.torvatec.remote.DrawableRes;
import com.torvatec.remote.searchhistorycontacts.SearchHistoryAndSuggestionItem;
import com.torvatec.remote.searchhistorycontacts.SearchHistoryAndSuggestionItem.SearchType;

import java.util.Date;

/**
 * Holds a stored search query.
 */
public class SearchHistoryItem implements SearchHistoryAndSuggestionItem {

    private Long id;
    private String title;
    private String subtitle;
    /**
     * Boxed, like id and timestamp, so a missing value can stay null.
     */
    private Integer count;
    private Date timestamp;

    public SearchHistoryItem() {
    }

    public SearchHistoryItem(Long id, String title, String subtitle, Integer count, Date timestamp) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.count = count;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Plain getter for the stored subtitle; getSubtitle returns the same value for list display.
     */
    public String getSubtitle2() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Returns the stored count as is, which may be null.
     */
    public Integer getCount2() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public String getDisplayName() {
        return getTitle();
    }

    @Override
    public String getSubtitle() {
        return getSubtitle2();
    }

    @Override
    public int getIconResId() {
        return DrawableRes.pin_normal;
    }

    @Override
    public double getRating() {
        // Every item returns -1, as ContactItem does.
        return -1d;
    }

    @Override
    public SearchType getSearchType() {
        return SearchType.SUGGESTION;
    }

}
