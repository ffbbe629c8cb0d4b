/*
 * Provides a base ImageView for animated statistic views, holding the state its subclasses share:
 * the type, a maximum height, the current data and the current scale. The type comes from XML at
 * construction, or from either setter. Subclasses read data and scale as the starting point of
 * each animation and replace them afterwards.
 */
package com.valtarel.remote.ui.statistics.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valtarel.remote.R;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;

public abstract class BasicAnimatedView extends ImageView {

	protected AnimatedViewTypeEnum type;
	protected final Context context;
	protected Integer maxHeight;
	protected EStatisticsInfoTO data;
	protected Double scale;
	
	public BasicAnimatedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setType(attrs);
	}

	public BasicAnimatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setType(attrs);
	}

	public BasicAnimatedView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * This parses attribute index 0 as an integer, so a non-numeric value throws. An unknown
	 * number gives undfined, and a missing attribute leaves type null.
	 */
	private void setType(AttributeSet attrs) {
	    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BasicAnimatedView);
	    String value = array.getString(0);
	    if ((value!=null)) {
	    	this.type = AnimatedViewTypeEnum.findByAbbr(Integer.valueOf(value));
	    }
	    array.recycle();
     }
	
	/**
	 * This has the same effect as setGuageType, since both only replace the type.
	 */
	public void setType(AnimatedViewTypeEnum type) {
		this.type = type;
	}
	
	public void setMaximumHeight(Integer height) {
		this.maxHeight = height;
	}
	
	/**
	 * Setting data here changes the start point of the next subclass animation without animating
	 * anything.
	 */
	public void setData(EStatisticsInfoTO data)
	{
		this.data = data;
	}
	
	public void setGuageType(AnimatedViewTypeEnum type) {
		this.type = type;
	}

}
