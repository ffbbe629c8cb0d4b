/*
 * Moves a marker image with a translate animation built by StatisticsUtils from the stored and new
 * data and scales, the type and the maximum height, and then stores the new pair. For the
 * consumption types, when withDistance is true, each end of the movement is shifted by the
 * drawable's minimum height, pointing the same way as the sign of that data's effective
 * consumption.
 */
package com.valtarel.remote.ui.statistics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;

import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;

/**
 * Marker image that is moved by a translate animation whenever its data changes.
 */
public class Flagg extends BasicAnimatedView {

	public Flagg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Flagg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Flagg(Context context) {
		super(context);
	}

	public void setImageView(int resourceId) {
		this.setImageResource(resourceId);
	}

	public void changeView(EStatisticsInfoTO newdata, Double newscale, boolean withDistance) {
		int addlDistBegin = 0, addDistEnd = 0;
		if (withDistance) {
			// Extra distance applies only to the four consumption types. Any other type moves
			// without an offset, even when withDistance is true.
			if (this.type == AnimatedViewTypeEnum.effectiveConsumption ||
					this.type == AnimatedViewTypeEnum.effectiveConsumptionComm ||
					this.type == AnimatedViewTypeEnum.maxConsumption ||
					this.type == AnimatedViewTypeEnum.maxConsumptionComm) {
				addlDistBegin = this.calculateAdditionalDistance(this.data);
				addDistEnd = this.calculateAdditionalDistance(newdata);
			}
		}
		TranslateAnimation anim = StatisticsUtils.createTranslateAnimation(this.data, newdata, this.scale, newscale, this.type,
				this.maxHeight, addlDistBegin, addDistEnd);
		// If StatisticsUtils returns no animation, the marker stays where it is, but the data and
		// scale are still updated.
		if (anim != null) {
			this.startAnimation(anim);
		}
		this.data = newdata;
		this.scale = newscale;
	}

	public void changeView(EStatisticsInfoTO newdata, Double newscale) {
		changeView(newdata, newscale, false);
	}

	/**
	 * This returns 0 for null data. Otherwise it returns the drawable's minimum height, negated
	 * when the effective consumption is below zero. For example, a 24 px drawable with a
	 * consumption of -3.5 gives -24. A drawable must be set.
	 */
	private int calculateAdditionalDistance(final EStatisticsInfoTO data) {
		if (data == null) {
			// Fault tolerance for null data
			return 0;
		}
		if (data == null || data.getEffectiveConsumption().doubleValue() < 0) {
			return this.getDrawable().getMinimumHeight() * -1;
		}
		return this.getDrawable().getMinimumHeight();
	}
}
