/*
 * Builds a gradient bar by inflating a child layout into this RelativeLayout and choosing the
 * child image's background from a type read from XML. Each changeView call animates the bar's
 * vertical scale from the previously stored data and scale to the new ones, and then stores the
 * new pair. The bar's heights come from StatisticsUtils, which works from the type and the limit
 * set by setMaximumHeight. That same limit, once set, also clips drawing in onDraw.
 */
package com.valtarel.remote.ui.statistics.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtarel.remote.R;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;

public class AVGradient extends RelativeLayout {

	private AnimatedViewTypeEnum type;
	private final Context context;
	private Integer maxHeight;
	private EStatisticsInfoTO data;
	private Double scale;
	
	public AVGradient(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setType(attrs);
	}

	public AVGradient(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setType(attrs);
	}

	public AVGradient(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Reads index 0 of the BasicAnimatedView styleable as a string and parses it as an integer. A
	 * non-numeric value makes Integer.valueOf throw, and a number that matches no constant maps to
	 * undfined. If the attribute is absent, type stays null, which is also the case for the
	 * single-argument constructor.
	 */
	private void setType(AttributeSet attrs) {
	    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BasicAnimatedView);
	    String value = array.getString(0);
	    if ((value!=null)) {
	    	this.type = AnimatedViewTypeEnum.findByAbbr(Integer.valueOf(value));
	    }
	    array.recycle();
    }
	
	public void adaptBackground() {
        // With a null type or a non-gradient type, the inflated image keeps whatever background
        // its layout gives it.
        if(type!=null) {
        	 ImageView img = (ImageView) findViewById(R.id.absolute_view_gradient_img);
        	switch (type) {
				case gradientConsumer :
				case gradientConsumerComm :
					img.setBackgroundResource(R.drawable.statistics_absolute_gauges_gradient_consumer);			
					break;
				case gradientRecuperation : 
				case gradientRecuperationComm : 
					img.setBackgroundResource(R.drawable.statistics_absolute_gauges_gradient_recup);
					break;
				default : break;					
			}
        }
	}
	
	public void adaptBackground(Drawable drawable) {
		ImageView img = (ImageView) findViewById(R.id.absolute_view_gradient_img);
		img.setBackgroundDrawable(drawable);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The context must be an Activity, because its layout inflater adds the gradient layout as
		// children of this view.
		Activity a = (Activity)context;
		a.getLayoutInflater().inflate(R.layout.statistics_absolute_view_gradient, this);
		// This has to run after the inflate, or findViewById would not find the gradient image.
		this.adaptBackground();
		// A RelativeLayout skips onDraw by default, so without this the clipping below would never
		// run.
		this.setWillNotDraw(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(maxHeight!=null) {
			Path rectanglePath = new Path();
			int bottom = maxHeight.intValue();
			int right = ((RelativeLayout)this.getParent()).getMeasuredWidth();
			// The rectangle spans the parent's measured width, from y = 1 to y = -maxHeight.
			RectF rect = new RectF(0, 1, right, (bottom*-1));
			rectanglePath.addRect(rect,Path.Direction.CW);
			canvas.clipPath(rectanglePath);
		}
		super.onDraw(canvas);
	}
	
	public void setMaximumHeight(Integer height) {
		this.maxHeight = height;
	}
	
	public void changeView(EStatisticsInfoTO newdata,Double newscale) {
		// The animation is started before the fields are overwritten, so that it begins from the
		// old data rather than the new.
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
		// Only gradientRecuperation is negated here, and a negative Y factor mirrors the bar about
		// the pivot row.
		if(this.type == AnimatedViewTypeEnum.gradientRecuperation) {
			beginHeight*=-1;
			endHeight*=-1;
		}
		// A zero factor is replaced by 1, for example when the old data was null, so the animation
		// starts from or ends at a one-pixel bar.
		if(beginHeight == 0)
			beginHeight=1;
		if(endHeight == 0)
			endHeight=1;
		// X stays at 1 while Y scales from beginHeight to endHeight, about the absolute pivot (0,
		// 1). For example, with begin 1 and end 40, the bar grows to 40 times its height over one
		// second.
		ScaleAnimation scale = new ScaleAnimation(1, 1, beginHeight,endHeight,Animation.ABSOLUTE,0,Animation.ABSOLUTE,1);
		// Keeping the final transform leaves the bar at endHeight, and the next call recomputes
		// its start from the stored data.
		scale.setFillAfter(true);
		scale.setDuration(1000);
		this.startAnimation(scale);
	}
}
