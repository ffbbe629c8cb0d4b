package com.valtarel.remote.ui.statistics.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.remote.R;

/**
 * The view representing the Pie Chart, containing one Pie Chart Gauge for consumption
 * and one for recuperation.
 * <p>
 * Drawing is clipped to the measured size of the pie chart background image.
 * </p>
 */
public class PieChart extends RelativeLayout {

	private final Context context;
	/**
	 * These values are zero until the first layout that changes the size; after that they are
	 * never updated.
	 */
	private int right = 0, bottom = 0;
	
	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PieChart(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The context must be an Activity, whose inflater adds the chart layout as children.
		Activity a = (Activity)context;
		a.getLayoutInflater().inflate(R.layout.statistics_pie_chart, this);
		// A layout skips onDraw by default, and the clipping depends on it running.
		this.setWillNotDraw(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			ImageView ivChart = (ImageView) this.findViewById(R.id.pie_chart_bg);
			if (ivChart != null) {
				// Only the first nonzero measurement of the background image is kept, so later
				// size changes do not widen the clip.
				this.right = this.right == 0 ? ivChart.getMeasuredWidth() : this.right;
				this.bottom = this.bottom == 0 ? ivChart.getMeasuredHeight() : this.bottom;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path rectanglePath = new Path();
		// Before the first layout the rect is 0x0 and clips everything away.
		RectF rect = new RectF(0, 0, this.right, this.bottom);
		rectanglePath.addRect(rect, Path.Direction.CW);
		canvas.clipPath(rectanglePath);
		super.onDraw(canvas);
	}

	/**
	 * Changes data for the Pie Chart.
	 * 
	 * @param fromDegree The degree of actual data
	 * @param toDegree The degree of new data
	 * @param gauge The <code>Pie Chart Gauge</code> object to display
	 * @param unit The <code>String</code> that indicates the unit for the data.
	 */
	public void startAnimation(float fromDegree, float toDegree, PieChartGauge gauge, String unit) {
		this.getUnitTextView().setText(unit);
		int w = gauge.getProperWidth();
		int h = gauge.getProperHeight();
		// Rotation turns around the gauge centre, using the size cached in onMeasure, e.g. 80x80
		// pivots at (40,40).
		RotateAnimation rAnim = new RotateAnimation(fromDegree, toDegree, w / 2, h / 2);
		rAnim.setFillAfter(true);
		rAnim.setDuration(1000);
		gauge.startAnimation(rAnim);
	}

	public PieChartGauge getRecuperationGauge() {
		return ((PieChartGauge) this.findViewById(R.id.gauge_recuperation));
	}

	public PieChartGauge getConsumptionGauge() {
		return ((PieChartGauge) this.findViewById(R.id.gauge_consumers));
	}

	public TextView getUnitTextView() {
		return ((TextView) this.findViewById(R.id.relative_view_unit));
	}
}
