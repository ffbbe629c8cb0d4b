/*
 * Turns a list of execution-info entries into list rows, one inflated item_event view per
 * position. Each row shows a title, the formatted start time and a description built by UIUtils,
 * plus a status indicator chosen from the entry's execution status. The list is held by reference
 * and replaced as a whole through setData. An optional click listener set by the activity is
 * attached to every row.
 */
package com.valtarel.remote.ui.settings.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.data.entities.BasicExecutionInfoBE;
import com.valtarel.remote.serveraccess.common.ExecutionStatusEnum;
import com.valtarel.remote.utils.UIUtils;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends BaseAdapter {

	/** Loggingtag für die Android Logcat-Konsole */
	private final String logTag = Utils.getTag(this);

	/** Kontext */
	private final Context context;

	/** Daten */
	private List<BasicExecutionInfoBE> executionInfos;

	/** OnClickListener für eine Kachel */
	private View.OnClickListener cellClickListener = null;

	public EventListAdapter(Context context,
			ArrayList<BasicExecutionInfoBE> executionInfo) {
		this.context = context;
		// Keeps the caller's list as is; later setData calls swap this reference rather than copy
		// entries.
		this.executionInfos = executionInfo;
	}

	protected String getTag() {
		return logTag;
	}

	public void setData(List<BasicExecutionInfoBE> data) {
		executionInfos = data;
		// Tells any attached list view to ask again for the count and rows of the new list.
		notifyDataSetChanged();
	}
	
	public void setCellClickListener(View.OnClickListener cellClickListener) {
		this.cellClickListener = cellClickListener;
	}

	@Override
	public int getCount() {
		// The count follows the current list, so getItem and getView are called only for positions
		// 0 to size minus one.
		return executionInfos.size();
	}

	@Override
	public BasicExecutionInfoBE getItem(int position) {
		return executionInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BasicExecutionInfoBE executionInfo = getItem(position);
		// A fresh row is inflated on every call and convertView is not reused, so each call also
		// builds a new cell holder.
		View result = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_event, null);
		EventCellAdapter cellAdapter = new EventCellAdapter(result);
		// Stores the holder on the row view so its child views can be reached through getTag.
		result.setTag(cellAdapter);

		// Rows become clickable only when a listener has been set before they are drawn.
		if(cellClickListener != null){
			result.setClickable(true);
			result.setOnClickListener(cellClickListener);
		}

		String title = UIUtils.getTitleText(executionInfo, context);
		String time = UIUtils.getFormattedDate(context, executionInfo.getStartTimestamp());
		String desc = UIUtils.getDescriptionText(executionInfo, context);
		
		cellAdapter.titleText.setText(title);
		cellAdapter.timestampText.setText(time);
		cellAdapter.descriptionText.setText(desc);
		
		int statusResId;
		ExecutionStatusEnum status = executionInfo.getExecutionStatus();
		// EXECUTING maps to the processing indicator, FINISHED_OK to green and FINISHED_ERROR to
		// red; any other status falls back to the processing indicator.
		switch (status) {
		case EXECUTING:
			statusResId = R.drawable.history_statusindicator_processing;
			break;
		case FINISHED_OK:
			statusResId = R.drawable.history_statusindicator_green;
			break;
		case FINISHED_ERROR:
			statusResId = R.drawable.history_statusindicator_red;
			break;
		default:
			statusResId = R.drawable.history_statusindicator_processing;
			break;
		}
		cellAdapter.statusImage.setImageDrawable(context.getResources().getDrawable(statusResId));

		return result;
	}
	
	/**
	 * Verwaltet die Elemente einer Kachel
	 */
	static class EventCellAdapter {
		/**
		 * Holds the row's child views, looked up once in the constructor so getView can fill them
		 * directly.
		 */
		TextView titleText;
		TextView timestampText;
		TextView descriptionText;
		ImageView statusImage;
		
		EventCellAdapter(View cellView) {
			// Each lookup searches only inside this row's view by id; a missing id leaves that
			// field null.
			titleText = (TextView) cellView
					.findViewById(R.id.event_title_text);
			timestampText = (TextView) cellView
					.findViewById(R.id.event_timestamp_text);
			descriptionText = (TextView) cellView
					.findViewById(R.id.event_description_text);
			statusImage = (ImageView) cellView
					.findViewById(R.id.event_status_image);
		}
	}

}
