/*
 * Draws a one-pixel-high gauge bar whose background and placement next to a separator row depend
 * on its type, and animates the bar's vertical scale whenever its data changes. The inherited
 * fields (type, maxHeight, data and scale) feed StatisticsUtils, which gives the start and end
 * heights. The layout must be measured, and type must be set, before initLayout is called, because
 * the width and margins are taken from measured sizes.
 */
package com.valtarel.remote.ui.statistics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.valtarel.remote.R;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;

public class AVGuage extends BasicAnimatedView {
	
	private Integer calculatedWidth;
	
	public AVGuage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AVGuage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AVGuage(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.changeBackground();
	}
	
	/**
	 * Only the drive and comfort types, and their Comm variants, get a background here. Every
	 * other type keeps the one given in XML.
	 */
	private void changeBackground() {
		if(type==AnimatedViewTypeEnum.drive||type==AnimatedViewTypeEnum.driveComm) {
			this.setBackgroundResource(R.drawable.gradient_statistics_absolute_view_gauge_drive_me);
		} else if (type==AnimatedViewTypeEnum.comfort||type==AnimatedViewTypeEnum.comfortComm) {
			this.setBackgroundResource(R.drawable.gradient_statistics_absolute_view_gauge_comfort_me);
		}
	}
	
	public void changeView(EStatisticsInfoTO newdata,Double newscale) {
		// The old data and scale have to be read before they are replaced, because they give the
		// starting height.
		this.startAnimation(this.data,newdata,this.scale, newscale);
		this.data = newdata;
		this.scale = newscale;
	}

	private void startAnimation(EStatisticsInfoTO from, EStatisticsInfoTO to, Double fromScale, Double toScale) {
		if(from == null && to == null) {
			return;
		}
		float endHeight = StatisticsUtils.calculateHeightForType(to, this.type, toScale,this.maxHeight);
		float beginHeight = StatisticsUtils.calculateHeightForType(from,this.type,fromScale,this.maxHeight); 
		// For both recuperation types the factors are negated, which mirrors the bar about the
		// pivot row.
		if(this.type == AnimatedViewTypeEnum.recuperation || this.type ==  AnimatedViewTypeEnum.recuperationComm) {
			beginHeight*=-1;
			endHeight*=-1;
		}
		ScaleAnimation scale;
		// Only a zero start is raised to 1. An end of 0 is passed through, so the bar collapses to
		// nothing.
		if(beginHeight == 0) {
			beginHeight=1;
			scale= new ScaleAnimation(1, 1, beginHeight,endHeight,Animation.ABSOLUTE,0,Animation.ABSOLUTE,1);
		} else {
			scale= new ScaleAnimation(1, 1, beginHeight,endHeight,Animation.ABSOLUTE,0,Animation.ABSOLUTE,1);
		}
		scale.setFillAfter(true);
		scale.setDuration(1000);
		this.startAnimation(scale);
	}
	
	public void initLayout() {
		RelativeLayout.LayoutParams params = this.getParams();
		this.setLayoutParams(params);
	}
	
	
	private RelativeLayout.LayoutParams getParams() {	
		// The width is computed once and cached, so later initLayout calls reuse it instead of
		// working from a measured width that earlier params may have changed.
		if(this.calculatedWidth==null) {
			this.calculatedWidth = this.getGuageWidth();
		}
		
		// A height of 1 px makes the Y scale factor of the animation equal the bar's height in
		// pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.calculatedWidth,1);
		int parentW = ((RelativeLayout)this.getParent()).getMeasuredWidth();
		// A null type throws here, so type must be set before initLayout.
		switch (type) {
			case drive			: 
			case comfort 		: 
				{
					params.addRule(RelativeLayout.ALIGN_TOP,R.id.absolute_view_table_row_separator);
					params.topMargin = -1;
					// This puts the bar's right edge 20 px left of the centre. For example, with
					// parentW 480 and a measured width of 30, leftMargin is 240 - 20 - 30 = 190,
					// and the bar ends at 220.
					params.leftMargin = (parentW/2 - 20 - this.getMeasuredWidth());
					break;	
				}
			case driveComm			: 
			case comfortComm 		: 
				{
					params.addRule(RelativeLayout.ALIGN_TOP,R.id.absolute_view_table_row_separator);
					params.topMargin = -1;
					params.leftMargin = (parentW/2 - 20 - this.getMeasuredWidth());
					break;
				}										
			case recuperation	:
			{
				params.addRule(RelativeLayout.BELOW,R.id.absolute_view_table_row_separator);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// The recuperation bars start 20 px right of centre, below the separator. With
				// parentW 480, leftMargin is 260.
				params.leftMargin = (parentW/2 + 20);
				break;
			}								
			case recuperationComm	:
			{
				params.addRule(RelativeLayout.BELOW,R.id.absolute_view_table_row_separator);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.leftMargin = (parentW/2 + 20);
				break;
			}								
			default				:	break;					
		}
		return params;
	}

	
	/**
	 * The Comm types take half the current measured width, for example 60 becomes 30. All other
	 * types, and a null type, keep WRAP_CONTENT.
	 */
	private int getGuageWidth() {
		int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		if(this.type!=null) {
			switch (this.type) {
				case driveComm : 
				case comfortComm : 
				case recuperationComm : 
				{
					width = (this.getMeasuredWidth()/2);	
					break;		
				}
				default : break;
			}
		}
		return width;
	}

	
	@Override
	public void setMaximumHeight(Integer height) {
		this.maxHeight = height;
	}
	
	@Override
	public void setData(EStatisticsInfoTO data)
	{
		this.data = data;
	}

}
