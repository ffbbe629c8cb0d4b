/*
 * Shows one map point of interest in a horizontal panel with its name, address, icon, a call
 * button and a send-to-car button with a progress indicator. showPoi stores the point and rebuilds
 * the panel through updateLayout, or clears it when given null; getCurrentPoi returns whatever was
 * last passed in. Child views are looked up by id on each access rather than kept in fields.
 */
package com.torvatec.remote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.remote.DrawableRes;
import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.maputils.MapPoi;

public class PoiDetailView extends LinearLayout {
	MapPoi poi;
	Context context;
	
	public PoiDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.layout_poi_detail, this, true);
		
		setParentLayoutParams();
	}
	
	private void setParentLayoutParams() {
		this.setClickable(true);
		
		this.setBackgroundResource(DrawableRes.top_panel_background);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setPadding(5, 10, 5, 10);
	}
	
	public void showPoi(MapPoi poi) {
		this.poi = poi;
		updateLayout();
	}
	
	public MapPoi getCurrentPoi() {
		return this.poi;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the progress bar's space, so the row does not shift while
	 * sending.
	 */
	public void showPoiSendingRunning(boolean showRunning) {
		getSendToCarProgressBar().setVisibility(showRunning ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void updateLayout() {
		if (this.poi == null)
			clearLayout();
		else {
			// The comparison below ignores case, so a name "Main St" with address "MAIN ST" leaves
			// the address line blank.
			setNameText(this.poi.getName());
			// the address is only shown when it differs from the name
			if (!this.poi.getName().equalsIgnoreCase(this.poi.getAddress()))
				setAddressText(this.poi.getAddress());
			else
				setAddressText("");
			
			// The call button depends only on the phone-number value being non-null, not on its
			// contents.
			if (this.poi.getPhoneNumbers() != null)
				getCallBtn().setVisibility(View.VISIBLE);
			else
				getCallBtn().setVisibility(View.GONE);
			
			getSendToCarBtn().setVisibility(View.VISIBLE);
			
			// Dropped pins get their own icon; every other type shares the selected-pin icon.
			boolean isDroppedPin = this.poi.getType() == MapPoi.Type.DROPPED_PIN;
			getIconImageView().setImageResource(isDroppedPin ? DrawableRes.pin_drop : DrawableRes.pin_selected);
			getIconImageView().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Buttons become GONE and take no space, while the icon is only INVISIBLE and keeps its slot
	 * in the row.
	 */
	private void clearLayout() {
		setNameText("");
		setAddressText("");
		getCallBtn().setVisibility(View.GONE);
		getSendToCarBtn().setVisibility(View.GONE);
		getIconImageView().setVisibility(View.INVISIBLE);
	}
	
	private void setNameText(String name) {
		getNameTextView().setText(name);
	}
	
	private void setAddressText(String address) {
		getAddressTextView().setText(address);
	}
	
	/**
	 * Each getter calls findViewById anew on every use, relying on the ids from the layout
	 * inflated in the constructor.
	 */
	private TextView getNameTextView() {
		return (TextView) this.findViewById(IdRes.poi_detail_name);
	}
	
	private TextView getAddressTextView() {
		return (TextView) this.findViewById(IdRes.poi_detail_address);
	}
	
	private ImageView getIconImageView() {
		return (ImageView) this.findViewById(IdRes.poi_detail_icon);
	}
	
	private ImageButton getCallBtn() {
		return (ImageButton) this.findViewById(IdRes.poi_detail_call_btn);
	}
	
	private ImageButton getSendToCarBtn() {
		return (ImageButton) this.findViewById(IdRes.poi_detail_send_to_car_btn);
	}
	
	private ProgressBar getSendToCarProgressBar() {
		return (ProgressBar) this.findViewById(IdRes.poi_detail_send_to_car_btn_progress_bar);
	}
}
