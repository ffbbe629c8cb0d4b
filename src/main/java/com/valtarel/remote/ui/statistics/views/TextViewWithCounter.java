/*
 * A TextView that shows one statistic value and slides it vertically beside an animated bar while
 * its number counts from the old value to the new one. changeView is the entry point: it builds a
 * TranslateAnimation from the previous data, scale and base kept in fields and the new ones passed
 * in, works out start and end label values, then starts both the animation and a CountDownTimer
 * before storing the new state for the next call. initLayout positions the view inside its parent
 * RelativeLayout according to the type read from XML, using the parent's measured width. For the
 * drive, comfort and recuperation types the view also listens to its own animation to restore or
 * hide the text colour.
 */
package com.valtarel.remote.ui.statistics.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;

/**
 * Implements AnimationListener so that it can be registered on its own translate animations and
 * toggle text visibility at their start and end.
 */
public class TextViewWithCounter extends TextView implements Animation.AnimationListener {

    /**
     * Type of statistic view
     */
    protected AnimatedViewTypeEnum type;

    /**
     * This gives the maximum allowed height for the images of the AnimatedViews this class should
     * be used on
     */
    protected Integer maxHeight;

    /**
     * interval for the counter
     */
    private final Long interval = 100L;

    /**
     * duration of the counter
     */
    private final Long duration = 1000L;

    /**
     * counter to use
     */
    private final Counter counter = new Counter(duration, interval);

    /**
     * Kept to read styled attributes in setType and the text colour resource in onAnimationStart.
     */
    private final Context context;

    /**
     * Scale factor
     */
    private Double scale;

    /**
     * current base value
     */
    private Double baseValue;

    /**
     * Values this view should have when the counter is done
     */
    private EStatisticsInfoTO data;

    /**
     * Whether the text is hidden when the animation ends
     */
    private boolean setInvisible = false;

    /**
     * Read by Counter on every tick and at finish; startAnimation sets both before it starts the
     * counter.
     */
    private Double startValue;
    private Double endValue;

    /**
     * No attributes are read here, so type stays null.
     */
    public TextViewWithCounter(final Context context) {
        super(context);
        this.context = context;
    }

    public TextViewWithCounter(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setType(attrs);
    }

    public TextViewWithCounter(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setType(attrs);
    }

    /**
     * Sets the view type according to the xml input
     */
    private void setType(final AttributeSet attrs) {
        // The first attribute of the BasicAnimatedView styleable is read as a string and parsed as
        // an integer, which findByAbbr maps to a type; a missing attribute leaves type unchanged.
        // The TypedArray is recycled afterwards because it is a shared resource.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BasicAnimatedView);
        final String value = typedArray.getString(0);
        if (value != null) {
            type = AnimatedViewTypeEnum.findByAbbr(Integer.valueOf(value));
        }
        typedArray.recycle();
    }

    private void setStartValue(final Double start) {
        startValue = start;
    }

    private void setEndValue(final Double end) {
        endValue = end;
    }

    /**
     * starts the counter
     */
    public void startCounting() {
        counter.start();
    }

    /**
     * inits the layout
     */
    public void initLayout(final int windowHeight, final int windowWidth) {
        // The first argument becomes the layout width and the second the height; a second argument
        // of 0 means wrap-content height, e.g. initLayout(120) gives width 120 and wrap-content
        // height.
        RelativeLayout.LayoutParams params;
        if (windowWidth == 0) {
            params = new RelativeLayout.LayoutParams(windowHeight, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RelativeLayout.LayoutParams(windowHeight, windowWidth);
        }
        // The parent must be a RelativeLayout, and its measured width is 0 until it has been
        // measured, so call this after layout.
        final int parentW = ((RelativeLayout) getParent()).getMeasuredWidth();
        final int margin = 20;
        switch (type) {
            case drive:
            case comfort:
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.absolute_view_table_row_separator);
                // With parent width 800 and windowHeight 120 the left margin is 400 - 20 - 120 =
                // 260, so the right edge sits at 380, 20 px left of the centre.
                params.leftMargin = (parentW / 2) - margin - windowHeight;
                setGravity(Gravity.CENTER_HORIZONTAL);
                setLayoutParams(params);
                break;
            case driveComm:
            case comfortComm:
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.absolute_view_table_row_separator);
                // Only the width is halved, so with the same numbers the view spans 260 to 320 and
                // ends 80 px left of the centre.
                params.width = windowHeight / 2;
                params.leftMargin = (parentW / 2) - margin - windowHeight;
                setGravity(Gravity.CENTER_HORIZONTAL);
                setLayoutParams(params);
                break;
            case recuperation:
                params.addRule(RelativeLayout.BELOW, R.id.absolute_view_table_row_separator);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Starts 20 px right of the centre; ALIGN_PARENT_LEFT makes the margin count from
                // the parent's left edge, e.g. 420 for a width of 800.
                params.leftMargin = (parentW / 2) + margin;

                setGravity(Gravity.CENTER_HORIZONTAL);

                setLayoutParams(params);
                break;
            case recuperationComm:
                params.addRule(RelativeLayout.BELOW, R.id.absolute_view_table_row_separator);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = (parentW / 2) + margin;

                setGravity(Gravity.CENTER_HORIZONTAL);

                setLayoutParams(params);
                break;
            case maxConsumption:
                // No margin is set, so horizontally the label sits at the parent's left edge,
                // vertically level with the flag view.
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.absolute_view_flagg_maxcons);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                setGravity(Gravity.CENTER_HORIZONTAL);

                setLayoutParams(params);
                break;
            case maxConsumptionComm:
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.absolute_view_flagg_maxcons_comm);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                setGravity(Gravity.CENTER_HORIZONTAL);

                setLayoutParams(params);
                break;
            case effectiveConsumption:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Pinned to the bottom right corner of the parent, 35 px in from the right.
                params.rightMargin = 35;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                setGravity(Gravity.CENTER_HORIZONTAL);

                setLayoutParams(params);
                break;
            case effectiveConsumptionComm:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.rightMargin = 35;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                setGravity(Gravity.CENTER_HORIZONTAL);

                setLayoutParams(params);
                break;
            // Other types get no new layout params and keep whatever they already had.
            default:
                break;
        }

    }

    public void initLayout(final int windowHeight) {
        initLayout(windowHeight, 0);
    }

    /**
     * sets the maximum allowed height
     */
    public void setMaximumHeight(final Integer height) {
        maxHeight = height;
    }

    /**
     * changes the view to the new data
     */
    public void changeView(final EStatisticsInfoTO newdata, final Double newscale,
            final Double newBase_value, final boolean sumValues) {
        // Must run before the fields are overwritten below: startAnimation and the private
        // createTranslateAnimation read the old data, scale and baseValue as the starting state.
        startAnimation(data, newdata, scale, newscale, baseValue,
                newBase_value, sumValues);
        data = newdata;
        scale = newscale;
        baseValue = newBase_value;

    }

    public void changeView(final EStatisticsInfoTO newdata, final Double newscale,
            final Double newBase_value) {
        changeView(newdata, newscale, newBase_value, false);

    }

    private void startAnimation(final EStatisticsInfoTO fromData, final EStatisticsInfoTO toData,
            final Double fromScale, final Double toScale, final Double oldBase,
            final Double newBase, final boolean sumValues) {
        // Built before the label values because correctHeight, reached from here, decides whether
        // the text will be hidden at the end.
        final TranslateAnimation translate = createTranslateAnimation(toData, toScale, sumValues);
        // On the first call there is no previous data, so counting starts from 0.
        if (fromData == null) {
            setStartValue(0.0);
        } else {
            setStartValue(getValueForGuageText(fromData, oldBase));
        }
        setEndValue(getValueForGuageText(toData, newBase));

        startAnimation(translate);
        startCounting();
    }

    /**
     * creates the translate animation
     */
    private TranslateAnimation createTranslateAnimation(final EStatisticsInfoTO newdata,
            final Double newscale, final boolean sumValues) {
        // The extra offsets by the view's own height apply only to the consumption types, and only
        // when sumValues is true.
        int addlDistBegin = 0;
        int addDistEnd = 0;
        if (sumValues && (type == AnimatedViewTypeEnum.effectiveConsumption
                || type == AnimatedViewTypeEnum.effectiveConsumptionComm
                || type == AnimatedViewTypeEnum.maxConsumption || type == AnimatedViewTypeEnum.maxConsumptionComm)) {
            // The begin offset uses the field data, which still holds the previous values at this
            // point.
            addlDistBegin = calculateAdditionalDistance(data);
            addDistEnd = calculateAdditionalDistance(newdata);

        }
        final TranslateAnimation translate = createTranslateAnimation(data, newdata, scale,
                newscale, type, maxHeight, addlDistBegin, addDistEnd);
        return translate;
    }

    /**
     * Returns null when both data objects are null. Otherwise bar heights come from
     * StatisticsUtils and are adjusted by correctHeight. All types except recuperation are negated
     * so the text moves up, since Android Y grows downward. The animation lasts 1000 ms, matching
     * the counter's duration, and fillAfter keeps the view at the end position.
     */
    public TranslateAnimation createTranslateAnimation(final EStatisticsInfoTO from,
            final EStatisticsInfoTO to, final Double fromScale, final Double toScale,
            final AnimatedViewTypeEnum type, final Integer maxHeight,
            final Integer additionalDistanceBegin, final Integer additionalDistanceEnd) {
        float beginHeight;
        float endHeight;
        TranslateAnimation translate = null;
        if (from != null || to != null) {
            endHeight = StatisticsUtils.calculateHeightForType(to, type, toScale, maxHeight);
            beginHeight = StatisticsUtils.calculateHeightForType(from, type, fromScale, maxHeight);

            // The begin call passes false and the end call true, so setInvisible is left
            // reflecting the end height.
            beginHeight = correctHeight(beginHeight, from, fromScale, false);
            endHeight = correctHeight(endHeight, to, toScale, true);
            endHeight += additionalDistanceEnd;
            beginHeight += additionalDistanceBegin;
            if (type != AnimatedViewTypeEnum.recuperation
                    && type != AnimatedViewTypeEnum.recuperationComm) {
                endHeight *= -1;
                beginHeight *= -1;
            }

            // A begin height of exactly 0 is replaced by a 1 px start offset.
            if (beginHeight == 0) {
                translate = new TranslateAnimation(0, 0, 1, endHeight);
            } else {
                translate = new TranslateAnimation(0, 0, beginHeight, endHeight);
            }

            if (setListener()) {
                translate.setAnimationListener(this);
            }
            translate.setFillAfter(true);
            translate.setDuration(1000L);
        }
        return translate;
    }

    /**
     * Centres the text against the bar top, with heights in pixels. Drive example: text size 30
     * and height 100 give (30 + 100) / 2 = 65. Comfort stacks on top of the matching drive bar:
     * drive 100 and total 160 give diff 60 and a result of 100 + (30 + 60) / 2 = 145. Recuperation
     * with height 100 gives (100 - 30) / 2 = 35. When changeVisibility is true and the bar segment
     * is shorter than the text size, the text is flagged to be hidden.
     */
    private float correctHeight(float height, final EStatisticsInfoTO dataToCalc,
            final Double scaleToCalc, final boolean changeVisibility) {
        switch (type) {
            case drive:
            case driveComm:
                if (changeVisibility && height < getTextSize()) {
                    setInvisible = true;
                } else {
                    setInvisible = false;
                }
                height = (getTextSize() + height) / 2;
                break;
            case comfort:
            case comfortComm:
                int beginHDrive;
                if (type == AnimatedViewTypeEnum.comfort) {
                    beginHDrive = StatisticsUtils.calculateHeightForType(dataToCalc,
                            AnimatedViewTypeEnum.drive, scaleToCalc, maxHeight);
                } else {
                    beginHDrive = StatisticsUtils.calculateHeightForType(dataToCalc,
                            AnimatedViewTypeEnum.driveComm, scaleToCalc, maxHeight);
                }
                if (changeVisibility && height - beginHDrive < getTextSize()) {
                    setInvisible = true;
                } else {
                    setInvisible = false;
                }
                float diff = (height - beginHDrive);
                height = beginHDrive + ((getTextSize() + diff) / 2);
                break;
            case recuperation:
            case recuperationComm:
                if (changeVisibility && height < getTextSize()) {
                    setInvisible = true;
                } else {
                    setInvisible = false;
                }
                height = (height - getTextSize()) / 2;
                break;
            default:
                break;

        }

        return height;

    }

    /**
     * Only these six types receive this view as animation listener; the consumption types never
     * change colour through it.
     */
    private boolean setListener() {
        return type == AnimatedViewTypeEnum.drive || type == AnimatedViewTypeEnum.driveComm
                || type == AnimatedViewTypeEnum.comfort || type == AnimatedViewTypeEnum.comfortComm
                || type == AnimatedViewTypeEnum.recuperation
                || type == AnimatedViewTypeEnum.recuperationComm;
    }

    /**
     * Picks the field of info matching the type (each Comm variant uses the same field as its
     * plain type) and passes it with the base and the per-100-km flag to
     * StatisticsUtils.getValueForLabel; unknown types give 0.0.
     */
    private Double getValueForGuageText(final EStatisticsInfoTO info, final Double base) {
        Double result;
        switch (type) {
            case drive:
            case driveComm:
                result = StatisticsUtils.getValueForLabel(info.getConsumptionDrive(), base,
                        info.isPer100km());
                break;
            case comfort:
            case comfortComm:
                result = StatisticsUtils.getValueForLabel(info.getConsumptionComfort(), base,
                        info.isPer100km());
                break;
            case recuperation:
            case recuperationComm:
                result = StatisticsUtils.getValueForLabel(info.getRecuperation(), base,
                        info.isPer100km());
                break;
            case maxConsumption:
            case maxConsumptionComm:
                result = StatisticsUtils.getValueForLabel(info.getConsumptionTotal(), base,
                        info.isPer100km());
                break;
            case effectiveConsumption:
            case effectiveConsumptionComm:
                result = StatisticsUtils.getValueForLabel(info.getEffectiveConsumption(), base,
                        info.isPer100km());
                break;
            default:
                result = 0.0;
        }
        return result;
    }

    /**
     * calculates the additional distance
     */
    private int calculateAdditionalDistance(final EStatisticsInfoTO data) {
        // Sign of the effective consumption picks the direction. With a measured height of 40, a
        // negative consumption gives -40, which becomes +40 (downward) once
        // createTranslateAnimation negates it for the consumption types. Before measurement the
        // height, and so the offset, is 0.
        if (data == null) {
            return 0;
        } else if (data != null && data.getEffectiveConsumption() < 0) {
            return getMeasuredHeight() * (-1);
        } else {
            return getMeasuredHeight();
        }
    }

    // ---------------------------------------------- private classes
    private class Counter extends CountDownTimer {
        public Counter(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Sets the exact end value so the final label matches the data whatever the ticks
            // showed.
            setText(StatisticsUtils.getTitle(endValue));
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Increasing example: start 10, end 20, 500 ms left gives 10 + 20 * 100 / 500 = 14.
            // Decreasing example: start 20, end 10, 500 ms left gives 20 - 20 * 100 / 500 = 16.
            Double value = startValue;
            if (endValue - startValue > 0) {
                value += endValue * interval / millisUntilFinished;
            } else {
                value -= startValue * interval / millisUntilFinished;
            }
            final String text = StatisticsUtils.getTitle(value);
            setText(text);
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // setInvisible was decided by the end-height call to correctHeight.
        if (setInvisible) {
            setTextColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

    /**
     * Restores white text at the start of every run, undoing the transparency a previous run may
     * have set.
     */
    @Override
    public void onAnimationStart(final Animation animation) {
        setTextColor(context.getResources().getColor(R.color.text_white));

    }
}
