/*
 * Base list fragment for suggestion tabs. onCreateView inflates the layout a subclass names, puts
 * a touch listener on the root, then calls findViews. Subclasses extend findViews after calling
 * super, so the standard empty and list views are already set when they run. onAttach runs before
 * onCreateView; it builds the gesture detector and keeps the host as activity and listener only
 * when the host implements the matching types.
 */
package com.torvatec.remote.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseSuggestionTabFragment extends Fragment {
    GestureDetector gestureDetector;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    protected ActionBarActivity activity;
    protected TextView emptyView;
    protected ListView listView;
    protected ContactSelectionListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created on every attach, so the detector is bound to the current host.
        this.gestureDetector = new GestureDetector(activity, new SuggestionGestureListener(this));
        // Only an ActionBarActivity host sets activity and the date and time formats; formatDate
        // depends on this having happened.
        if ((activity instanceof ActionBarActivity)) initFormats((ActionBarActivity)activity);
        if ((activity instanceof ContactSelectionListener)) {
            listener = (ContactSelectionListener)activity;
        }
    }

    protected String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private void initFormats(ActionBarActivity activity) {
        this.activity = activity;
        // Android's DateFormat gives the date pattern for the user's locale and system settings,
        // cast here so it can be reused for formatting.
        dateFormat = ((SimpleDateFormat)DateFormat.getDateFormat(activity));
        timeFormat = ((SimpleDateFormat)DateFormat.getTimeFormat(activity));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);
        v.setOnTouchListener(new SuggestionTouchListener(this));
        findViews(v);
        return v;
    }

    protected void findViews(View v) {
        emptyView = ((TextView)v.findViewById(android.R.id.empty));
        listView = ((ListView)v.findViewById(android.R.id.list));
    }

    protected abstract int getLayoutResId();
}
