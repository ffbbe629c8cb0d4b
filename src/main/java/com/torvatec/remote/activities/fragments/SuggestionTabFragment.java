/*
 * Suggestion tab that fills the base list with a SuggestionAdapter over a SuggestionSource, using
 * its own layout.
 */
package com.torvatec.remote.activities.fragments;

import android.view.View;

import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;

public class SuggestionTabFragment extends BaseSuggestionTabFragment {
    private SuggestionSource suggestionSource;
    private SuggestionAdapter adapter;

    @Override
    protected void findViews(View v) {
        super.findViews(v);
        emptyView.setText(getResources().getString(StringRes.SID_MYBMW_MAPSEARCH_NO_ITEMS_FOUND));
        // activity comes from the base onAttach and is null unless the host is an
        // ActionBarActivity.
        suggestionSource = new SuggestionSource(activity);
        adapter = new SuggestionAdapter(this, suggestionSource); 
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.fragment_map_suggestions;
    }
}
