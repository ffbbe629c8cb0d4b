package com.valtarel.remote.ui.common.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

/**
 * 
 * Class to manage top panel. It contains: left side button, title, status
 * and refresh button.
 * 
 */
public class TopPanel extends LinearLayout {

	
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context this view is created in
	 * @param attrs
	 *            the attributes used to define this panel
	 */
	public TopPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The panel's children are inflated from buildingblock_top_panel into this layout, so every
	 * find call below depends on that layout's ids. The context must be an Activity, or this cast
	 * throws.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		((Activity) getContext()).getLayoutInflater().
			inflate(R.layout.buildingblock_top_panel, this);
		
	}
	
	/**
	 * Sets the top panel title.
	 * 
	 * @param titleResourceId
	 *            from resource
	 */
	public void setTitle(final int titleResourceId) {
		// Title textview
        TextView titie = (TextView) findViewById(R.id.panel_title);
        // This takes a string resource id, not literal text. Use the String overload for text.
        titie.setText(titleResourceId);
                
	}

	/**
	 * Sets the top panel title.
	 * 
	 * @param titleText title
	 */
	public void setTitle(final String titleText) {
		TextView title = (TextView) findViewById(R.id.panel_title);
		title.setText(titleText);
	}
	
	/**
	 * Sets the top panel title typeface.
	 * 
	 * @param typeface the new typeface to use 
	 */
	public void setTitleTypeface(Typeface typeface) {
		TextView textViewTitle = (TextView) findViewById(R.id.panel_title);
		textViewTitle.setTypeface(typeface);
	}
	
	/**
	 * Set left side button icon resource.
	 * 
	 * @param resourceId
	 *            drawable resource identifier of the icon
	 */
	public void setIcon(int resourceId) {
		ImageButton imageButton = this.getLeftSideImageButton();
		// The icon is set as the button's background, not as its image, so it is stretched to the
		// button's size.
		imageButton.setBackgroundResource(resourceId);
	}
	
	/**
	 * Set visibility of the left side icon.
	 * 
	 * @param visibility
	 *            the view's visibility. View.VISIBLE, View.INVISIBLE or
	 *            View.GONE.
	 */
	public void setIconVisibility(final int visibility) {
		ImageButton imageButton = this.getLeftSideImageButton();
		imageButton.setVisibility(visibility);
	}
	
	
	/**
	 * Set visibility of the status label.
	 * 
	 * @param visiblility
	 *            the view's visibility. View.VISIBLE, View.INVISIBLE or
	 *            View.GONE.
	 */
	public void setStatusVisibility(int visiblility) {

		// Only the three View visibility constants are accepted. Any other value fails the
		// precondition before the view is touched.
		Precondition
			.check(
					visiblility == View.VISIBLE
					|| visiblility == View.GONE
					|| visiblility == View.INVISIBLE,
					Utils.getTag(this)
					+ " - visiblity with id: "
					+ visiblility
					+ " was not considered. "
					+ "Only allowed options are: VISIBLE, INVISIBLE and GONE.");
		
		TextView status = (TextView) findViewById(R.id.panel_status);

		status.setVisibility(visiblility);
		
	}

	/**
	 * Set status text.
	 * 
	 * @param status the status text
	 */
	public void setStatus(String status) {
		TextView statusTV = (TextView) findViewById(R.id.panel_status);
		statusTV.setText(status);
	}
	
	/**
	 * Set text colour of the status label.
	 * 
	 * @param color
	 *            the color to set
	 */
	public void setStatusTextColour(int color) {

		TextView statusTV = (TextView) findViewById(R.id.panel_status);
		statusTV.setTextColor(color);
	}
	
	/**
	 * Set visibility of the refresh button.
	 * 
	 * @param visiblility
	 *            the view's visibility. View.VISIBLE, View.INVISIBLE or
	 *            View.GONE.
	 */
	public void setRefreshButtonVisibility(int visiblility) {

		Precondition
			.check(
					visiblility == View.VISIBLE
					|| visiblility == View.GONE
					|| visiblility == View.INVISIBLE,
					Utils.getTag(this)
					+ " - visiblity with id: "
					+ visiblility
					+ " was not considered. "
					+ "Only allowed options are: VISIBLE, INVISIBLE and GONE.");
		
		// The separator is always shown or hidden together with the refresh button, so the two
		// never get out of step.
		RefreshButton refreshBtn = (RefreshButton) findViewById(R.id.panel_refreshbtn);
		View separator = findViewById(R.id.panel_separator);
		refreshBtn.setVisibility(visiblility);
		separator.setVisibility(visiblility);
		
	}
	
	/**
	 * Set the {@link OnClickListener} for the Refresh button.
	 * 
	 * @param listener
	 *            the {@link OnClickListener}
	 */
	public void setOnClickListenerForRefreshButton(OnClickListener listener) {

		// The click target is the inner ImageButton with id refresh_button inside the
		// RefreshButton view, not the RefreshButton itself.
		ImageButton imgBtn = (ImageButton) getRefreshButton().findViewById(R.id.refresh_button);
		imgBtn.setOnClickListener(listener);

	}
	
	/**
	 * Change the icon of the refresh button.
	 * 
	 * @param resourceId
	 *            the new resource id
	 */
	public void changeIconOfRefreshButton(int resourceId) {

		ImageButton imgBtn = (ImageButton) getRefreshButton().findViewById(R.id.refresh_button);
		imgBtn.setImageResource(resourceId);
		
	}
	
	/**
	 * Set the {@link OnClickListener} for the left side button.
	 * 
	 * @param listener
	 *            the {@link OnClickListener}
	 */
	public void setOnClickListenerForLeftButton(OnClickListener listener) {

		ImageButton imgBtn = this.getLeftSideImageButton();
		imgBtn.setOnClickListener(listener);
		
	}
	
	/**
	 * Set the {@link RefreshButton} to support remote task.
	 * 
	 * @param supportRemoteTask
	 *            if set to true it will support remote task
	 */
	public void setSupportRemoteTaskForRefreshButton(boolean supportRemoteTask) {

		RefreshButton refreshBtn = this.getRefreshButton();
		refreshBtn.setSupportRemoteTask(supportRemoteTask);
		
	}
	
	/**
	 * Returns null if the layout has not been inflated yet, that is, before onFinishInflate.
	 */
	public RefreshButton getRefreshButton() {
		return (RefreshButton) findViewById(R.id.panel_refreshbtn);
	}
	
	/**
	 * Convenience method to retieve the ImageButton of the left side button.
	 * This button can contain any icon.
	 * 
	 * @return the left side image button
	 */
	private ImageButton getLeftSideImageButton() {
		return (ImageButton) findViewById(R.id.panel_left_button);
	}

}
