/*
 * A menu row configured from XML attributes: title, subtitle, description, icon, a disabled flag
 * and an optional toggle switch. The constructor reads the attributes, inflates the row layout and
 * applies them to child views, which are looked up by id on every access. The row's minimum height
 * comes from the theme's preferred list item height. Toggle changes are forwarded to an optional
 * listener.
 */
package com.torvatec.remote.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.remote.ColorIds;
import com.torvatec.remote.DrawableRes;
import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StyleableIds;

public class MenuItem extends LinearLayout implements
		CompoundButton.OnCheckedChangeListener {
	Context context;
	String title;
	String subtitle;
	String description;
	Drawable icon;
	boolean itemDisabled;
	boolean showToggleButton;

	CompoundButton toggleButton;

	MenuItemToggleButtonListener toggleButtonListener;
	private int mMinHeight;

	public interface MenuItemToggleButtonListener {
		public void onMenuItemButtonToggled();
	}

	public MenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// The attributes are read into fields before inflation, and recycling in finally frees the
		// TypedArray even if a read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.MenuItem, 0, 0);
		try {
			title = a.getString(StyleableIds.MenuItem_title);

			subtitle = a.getString(StyleableIds.MenuItem_subtitle);

			description = a.getString(StyleableIds.MenuItem_description);

			icon = a.getDrawable(StyleableIds.MenuItem_iconResource);

			itemDisabled = a.getBoolean(StyleableIds.MenuItem_itemDisabled, false);

			showToggleButton = a.getBoolean(StyleableIds.MenuItem_showToggleButton, false);

		} finally {
			a.recycle();
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.layout_menu_item, this, true);
		setParentLayoutParams();
		setCustomParams();
	}

	/**
	 * defStyle is ignored; this behaves the same as the two-argument constructor.
	 */
	public MenuItem(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private void setParentLayoutParams() {
		// Disabled rows, and rows shown in the layout editor, are not made clickable.
		if (!itemDisabled && !this.isInEditMode()) {
			setClickable(true);
		}
		this.setBackgroundResource(DrawableRes.menu_btn_background);
		this.setPadding(0, 0, 0, 0);
		this.setOrientation(LinearLayout.VERTICAL);
		// Blocking focus on the children keeps focus and clicks on the row itself, even when it
		// contains a switch.
		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		this.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		mMinHeight = getPreferredItemHeight();
		setMinimumHeight(mMinHeight);
	}

	private int getPreferredItemHeight() {
		TypedValue typedValue = new TypedValue();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getTheme().resolveAttribute(
				android.R.attr.listPreferredItemHeight, typedValue, true);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Unpacks the theme value into pixels; for example, 64 dp on a density 2.0 display gives
		// 128 px.
		int height = (int) TypedValue.complexToDimension(typedValue.data, displayMetrics); 
		return height;
	}

	private void setCustomParams() {
		getTitleView().setText(title);
		getSubtitleView().setText(subtitle);
		getDescriptionView().setText(description);

		// An empty or missing subtitle is hidden. setSubtitle makes it visible again.
		if (TextUtils.isEmpty(subtitle)) {
			getSubtitleView().setVisibility(View.GONE);
		}

		// With an icon, the text group's padding is removed; without one, the image view is hidden
		// entirely.
		if (icon != null) {	
			getImageView().setImageDrawable(icon);
			getTextGroup().setPadding(0, 0, 0, 0);
		} else {
			getImageView().setVisibility(View.GONE);

		}

		if (showToggleButton) {
			CompoundButton toggleButton = getToggleButton();
			toggleButton.setVisibility(View.VISIBLE);
			if (!this.isInEditMode()) {
				// The listener is attached only at runtime, not in the layout editor.
				toggleButton.setOnCheckedChangeListener(this);
			}

		}
		
		if (!TextUtils.isEmpty(description)) {
			setDescription(description);
		}
		else {
			// Without a description, the main row gets a minimum height 3 px below the item's
			// minimum height.
			getMainRowContainerView().setMinimumHeight(mMinHeight - 3);
		}



		// Disabled rows show their title and subtitle in the text_meddark color.
		if (itemDisabled) {
			getTitleView().setTextColor(
					getResources().getColor(ColorIds.text_meddark));
			getSubtitleView().setTextColor(
					getResources().getColor(ColorIds.text_meddark));
		}
	}

	private TextView getTitleView() {
		return (TextView) findViewById(IdRes.menu_item_title);
	}

	private TextView getSubtitleView() {
		return (TextView) findViewById(IdRes.menu_item_subtitle);
	}

	private TextView getDescriptionView() {
		return (TextView) findViewById(IdRes.menu_item_description);
	}

	private LinearLayout getTextGroup() {
		return (LinearLayout) findViewById(IdRes.menu_item_text_group);
	}

	private LinearLayout getMainRowContainerView() {
		return (LinearLayout) findViewById(IdRes.menu_item_main_row_container);
	}

	private ImageView getImageView() {
		return (ImageView) findViewById(IdRes.menu_item_icon);
	}

	private CompoundButton getToggleButton() {
		return (CompoundButton) findViewById(IdRes.switch_btn);
	}

	public void setToggleButtonListener(
			MenuItemToggleButtonListener toggleButtonListener) {
		this.toggleButtonListener = toggleButtonListener;
	}

	public void setImageBitmap(Bitmap bm) {
		getImageView().setImageBitmap(bm);
	}

	public void setImageDrawable(Drawable drawable) {
		getImageView().setImageDrawable(drawable);
	}

	public void setTitle(String title) {
		getTitleView().setText(title);
	}

	public void setDescription(String description) {
		// An empty description is ignored, so any earlier text and visibility stay as they were.
		if (!TextUtils.isEmpty(description)) {
			TextView textView = getDescriptionView();
			textView.setText(description);
			// Each call adds 5 px to the left padding, so the padding grows with every call; two
			// calls with text add 10 px.
			textView.setPadding(textView.getPaddingLeft() + 5, textView.getPaddingTop(),
					textView.getPaddingRight(), textView.getPaddingBottom());
			textView.setVisibility(VISIBLE);
		}
	}

	public void setTitleColorRes(int color) {
		int colorVal = context.getResources().getColor(color);
		TextView view = getTitleView();
		view.setTextColor(colorVal);
	}

	public void setSubtitle(String subtitle) {
		getSubtitleView().setText(subtitle);
		getSubtitleView().setVisibility(VISIBLE);
	}

	public void setToggleButtonChecked(boolean isChecked) {
		getToggleButton().setChecked(isChecked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A toggle listener is optional; without one, switch changes are ignored.
		if (toggleButtonListener != null) {
			toggleButtonListener.onMenuItemButtonToggled();
		}
	}
}
