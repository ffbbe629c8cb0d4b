/*
 * Draggable slider thumb that turns a horizontal swipe into a lock or unlock command. Touches
 * reach onTouch first, which returns false so the event goes on to onTouchEvent and the
 * GestureDetector; each scroll step shifts the image matrix, whose X translation is the thumb's
 * position. On release that position is checked against the edges: near the left starts a lock,
 * near the right an unlock, and either way the thumb animates back toward the center. The service
 * id read at construction picks both the image and the directions that may be dragged.
 */
package com.valtarel.remote.ui.command.doorlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtarel.remote.R;

public class DoorLockUnlockThumb extends ImageView implements Animation.AnimationListener, View.OnTouchListener {
	/**
	 * Pixel slack at each end: a release within this distance of an edge triggers the command, and
	 * dragging stops there.
	 */
	private static final int MARGIN = 10;
	private final RemoteDoorLockUnlockActivity context;
	private GestureDetector gestures;
	private int thumbWith = 0;
	Bitmap thumbBitmap = null;
	private String serviceId = "";

	public DoorLockUnlockThumb(Context context) {
		super(context);
		this.context = (RemoteDoorLockUnlockActivity) context;
		init();
	}

	public DoorLockUnlockThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (RemoteDoorLockUnlockActivity) context;
		init();
	}

	public DoorLockUnlockThumb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = (RemoteDoorLockUnlockActivity) context;
		init();
	}

	private void init() {

		// Read once here, so the activity must already hold its service id when the thumb is
		// inflated; the image is matched case-sensitively.
		this.serviceId = context.getServiceId();

		if (serviceId.contentEquals("SERVICE_DOOR_LOCK_UNLOCK")) {
			thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scr_doorlock_slider_thumb);
		} else if (serviceId.contentEquals("SERVICE_DOOR_LOCK")){
			thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scr_doorlock_slider_thumb_oneway_lock);
			
		} else if (serviceId.contentEquals("SERVICE_DOOR_UNLOCK")){
			thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scr_doorlock_slider_thumb_oneway_unlock);
		}

		setImageBitmap(thumbBitmap);
		thumbWith = thumbBitmap.getWidth();
		gestures = new GestureDetector(context, new GestureListener(this));
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The drag offset is kept in the image matrix, and getThumbLeftPosition reads it back from
		// there. It is looked up each time: only after layout is it the view's own matrix.
		canvas.drawBitmap(thumbBitmap, getImageMatrix(), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	public void onMove(float dx, float dy) {
		getImageMatrix().postTranslate(dx, dy);

		invalidate();
	}

	private class GestureListener implements android.view.GestureDetector.OnGestureListener, View.OnTouchListener {
		DoorLockUnlockThumb view;

		public GestureListener(DoorLockUnlockThumb view) {
			this.view = view;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the down event, so the detector keeps receiving the gesture
			// and can report later scroll steps.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			boolean result = false;

			// only move within the bounds and in the directions the service allows
			float dx = getThumbLeftPosition();

			// distanceX is the previous minus the current X, so a positive value means the finger
			// moves left. Lock accepts leftward steps while the thumb is past MARGIN; unlock
			// accepts rightward steps while its left edge is below width - thumb width - MARGIN,
			// e.g. below 290 for width 400 and thumb 100.
			boolean inBounds = (isDoorLock() && distanceX > 0 && dx > MARGIN) || (isDoorUnlock() && distanceX < 0 && dx < getMeasuredWidth() - thumbWith - MARGIN);

			// Steps with more than 10 px of vertical drift are ignored, so only a mostly
			// horizontal drag moves the thumb.
			if ((distanceY <= 10) && (distanceY >= -10)&& inBounds) {
				view.onMove(-distanceX, 0);
				result = true;

			}
			return result;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			return false;
		}

	}

	
	/**
	 * watch out with one way services
	 */
	private boolean isDoorLock() {
		return serviceId.equalsIgnoreCase("SERVICE_DOOR_LOCK_UNLOCK") || serviceId.equalsIgnoreCase("SERVICE_DOOR_LOCK");
	}

	/**
	 * watch out with one way services
	 */
	private boolean isDoorUnlock() {
		return serviceId.equalsIgnoreCase("SERVICE_DOOR_LOCK_UNLOCK") || serviceId.equalsIgnoreCase("SERVICE_DOOR_UNLOCK");
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		clearAnimation();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, R.id.slider);
		setLayoutParams(lp);
		invalidate();

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	private float getThumbLeftPosition() {
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		// The matrix translation holds the accumulated drag, i.e. the thumb's left edge within the
		// view.
		return values[Matrix.MTRANS_X];
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {

		// Returning false below lets the same event go on to onTouchEvent, so the detector sees
		// the release too.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			float dx = 0;
			int middle = getMeasuredWidth() / 2;
			dx = getThumbLeftPosition();
			// With width 400 and thumb 100, middle is 200: a release at dx 5 locks, one at 295
			// unlocks, and anything from 10 to 290 only snaps back.
			if (dx < middle) {
				if (dx < MARGIN) {
					context.getController().handleRemoteDoorLock();

				}
			} else {
				if (dx > (getMeasuredWidth() - thumbWith - MARGIN)) {
					context.getController().handleRemoteDoorUnlock();
				}
			}
			startAnimation();

		}

		return false;
	}

	private void startAnimation() {
		int margin = thumbWith / 2;
		int middle = getMeasuredWidth() / 2;

		float dx = getThumbLeftPosition();

		// Offset that puts the thumb's center on the view's center: with width 400, thumb 100 and
		// dx 5 this is 200 - 5 - 50 = 145.
		float toXValue = middle - dx;
		toXValue -= margin;

		Animation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toXValue, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		ta.setDuration(500);

		// Fill-after holds the end position until onAnimationEnd clears the animation and resets
		// the layout parameters.
		ta.setFillAfter(true);
		ta.setAnimationListener(this);
		startAnimation(ta);

	}

}
