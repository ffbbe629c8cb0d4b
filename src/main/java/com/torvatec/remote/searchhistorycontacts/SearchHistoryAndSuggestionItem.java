/*
 * Common view of search results from contacts, POIs and suggestions, each tagged with its
 * SearchType.
 */
package com.torvatec.remote.searchhistorycontacts;

public interface SearchHistoryAndSuggestionItem {

    double getRating();

    String getDisplayName();

    String getSubtitle();

    int getCount();

    SearchType getSearchType();

    enum SearchType {
        CONTACT, POI, SUGGESTION
    }
}
