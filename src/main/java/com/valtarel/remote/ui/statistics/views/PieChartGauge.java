/*
 * Positions a pie gauge image so that its vertical centre sits on the bottom edge of the sibling
 * pie chart background, centred horizontally. onMeasure derives the top margin once from the
 * background's measured height and records this view's size, which PieChart uses as the rotation
 * pivot. onLayout then applies the margin through initLayout whenever the bounds change.
 */
package com.valtarel.remote.ui.statistics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtarel.remote.R;

/**
 * The Pie Chart Gauge is an <code>android.widget.ImageView</code> placed inside a
 * PieChart; it positions itself relative to the pie chart background image.
 */
public class PieChartGauge extends ImageView {
	/**
	 * A value of 0 means the margin has not been computed yet, so onMeasure keeps retrying until
	 * the background reports a height.
	 */
	private int topMargin = 0;
	private int properHeight = 0, properWidth = 0;
	
	public PieChartGauge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PieChartGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChartGauge(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout params are replaced only when the bounds change, so the margin set in onMeasure
		// is applied after the first real layout.
		if (changed) {
			this.initLayout();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Once topMargin is non-zero, later measures keep both the margin and the recorded size
		// fixed.
		if (this.topMargin == 0) {
			int h = 0;
			RelativeLayout rlPieChart = (RelativeLayout) this.getParent();
			if (rlPieChart != null) {
				ImageView gaugeBG = (ImageView) rlPieChart.findViewById(R.id.pie_chart_bg);
				h = gaugeBG.getMeasuredHeight();
			}
			if (h > 0 && this.topMargin == 0) {
				// For example, with a background 200 px high and a gauge 80 px high, topMargin is
				// 200 - 40 = 160, which puts the gauge's centre at y = 200.
				this.topMargin = h - (this.getMeasuredHeight() / 2);
			}
			// PieChart rotates about half of these values, so they must be set before any
			// animation starts, or the pivot becomes (0, 0).
			this.properWidth = this.getMeasuredWidth();
			this.properHeight = this.getMeasuredHeight();
		}
	}
	
	public int getProperWidth() {
		return this.properWidth;
	}
	
	public int getProperHeight() {
		return this.properHeight;
	}

	public void initLayout() {
		// WRAP_CONTENT together with parent-top alignment and horizontal centring means that
		// topMargin alone decides the vertical position.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = this.topMargin;
		this.setLayoutParams(params);
	}


	// Rotate the canvas by 270 degrees around the view center before drawing.
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(270f, this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2);
		super.onDraw(canvas);
	}
}
