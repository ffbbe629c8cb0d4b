/*
 * Shows saved timers as a table of six clickable time slots that is filled once in the
 * constructor. Construction loads the timers, inflates the layout, collects the slot TextViews in
 * order, makes this view their click handler, and writes timer i's formatted time into slot i,
 * tagging the slot with its entry. Clicking a tagged slot passes that entry's hour and minute to
 * the listener given to setListener; untagged slots are ignored.
 */
package com.torvatec.remote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.data.TimerEntry;
import com.torvatec.remote.data.TimerList;
import com.torvatec.remote.util.TimeFormatter;
import com.torvatec.remote.util.BackNavigationChecker;

import java.util.ArrayList;
import java.util.List;

public class TimersTableView extends TableLayout implements View.OnClickListener
{

	TimerList timers;
	ArrayList<TextView> textViews = new ArrayList<TextView>();
	onTimeSelectedListener listener;
	Context context;

	public TimersTableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		// get timers
		timers = BackNavigationChecker.loadTimers(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.layout_timers_table_view, this, true);

		setParentLayoutParams();
		findTextViews();
		setItemClickListeners();
		setupTextViews();
	}

	public void setListener(onTimeSelectedListener listener)
	{
		this.listener = listener;
	}

	private void findTextViews()
	{
		// connect the GUITextViews to the handled TextViews
		textViews.add((TextView) findViewById(IdRes.timers_table_slot1));
		// The order of these additions fixes the mapping: list index i is slot i+1.
		textViews.add((TextView) findViewById(IdRes.timers_table_slot2));
		textViews.add((TextView) findViewById(IdRes.timers_table_slot3));
		textViews.add((TextView) findViewById(IdRes.timers_table_slot4));
		textViews.add((TextView) findViewById(IdRes.timers_table_slot5));
		textViews.add((TextView) findViewById(IdRes.timers_table_slot6));
	}

	private void setParentLayoutParams()
	{
		this.setClickable(true);
		this.setStretchAllColumns(true);
		this.setShrinkAllColumns(true);
		// These padding values are raw pixels.
		this.setPadding(5, 10, 5, 10);
	}

	private void setItemClickListeners()
	{
		for (TextView tv : textViews) {
			tv.setOnClickListener(this);
		}
	}

	private void setupTextViews()
	{
		// get all timers
		List<TimerEntry> timersList = this.timers.getTimers();

		// display timers in the textviews
		for (int i = 0; i < timersList.size(); ++i) {
			// Slots past the number of timers keep their layout text and get no tag.
			TextView tv = textViews.get(i);
			TimerEntry e = timersList.get(i);

			tv.setText(TimeFormatter.format(e.getHour(), e.getMinute(), getContext()));
			// This tag is what onClick reads, so only filled slots trigger the callback.
			tv.setTag(e);
		}
	}

	public interface onTimeSelectedListener
	{
		void onTimeFromTableSelected(int hour, int min);
	}

	@Override
	public void onClick(View v)
	{
		TimerEntry tag = (TimerEntry) v.getTag();
		if (tag != null) {
			// setListener must have been called before a filled slot is clicked.
			listener.onTimeFromTableSelected(tag.getHour(), tag.getMinute());
		}
	}
}
