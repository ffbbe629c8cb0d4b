/*
 * Shows a request's progress from phone to server to car as three icons and two progress bars,
 * with a title set through setText. showAnimationState maps each ViewState to icon images and bar
 * states through setProgressBar, which stops any glow sweep before applying a new bar state;
 * RUNNING starts an endlessly repeating sweep. Visibility changes slide the view in or out, and
 * setViewGoneInMs posts a delayed HideViewRunnable that hides the view unless
 * changeVisibilityWithAnimation has deactivated it first. Failure states set isShowingError, which
 * keeps hideIfNotShowingError from hiding the view.
 */
package com.torvatec.remote.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.remote.DrawableRes;
import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;

import de.torvatec.android.common.util.L;

public class RemoteServiceStateAnimationView extends LinearLayout
{

    /**
     * Filled lazily by the getters below, so each view is looked up once and then reused.
     */
    private ImageView phoneImg = null;
    private ImageView serverImg = null;
    private ImageView carImg = null;
    private TextView title = null;
	/**
	 * Only the most recently posted delayed-hide task is kept here, and only that one can be
	 * deactivated.
	 */
	HideViewRunnable hideViewRunnable;

    /**
     * True only after PHONE_FAILED, SERVER_FAILED or CAR_FAILED; every other state resets it.
     */
    boolean isShowingError = false;
	/**
	 * One-shot flag: the next changeVisibilityWithAnimation call skips both slide animations and
	 * clears it.
	 */
	boolean noAnimationOnNextFadeIn = false;


	public RemoteServiceStateAnimationView(Context context, AttributeSet attrs)
    {
		super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view itself, so the child ids used later are found through this
		// view's own findViewById.
		inflater.inflate(LayoutRes.layout_remote_service_state_animation_view, this);

		// init layoutparams
		setParentLayoutParams();
		setCloseBtnCallback();
	}

	private void setParentLayoutParams()
    {
		setBackgroundResource(DrawableRes.bg_status_transmission);
        setOrientation(LinearLayout.VERTICAL);
	}

	private void setCloseBtnCallback()
    {
		final ImageButton closebtn = (ImageButton) findViewById(IdRes.rs_close_btn);
		closebtn.setOnClickListener(new android.view.View.OnClickListener()
        {
			@Override
			public void onClick(View v)
            {
				OnCloseBtnClicked();
			}
		});
	}

	/**
	 * Each state sets both bars and only the icons it names, so other icons keep their previous
	 * image. For example, SERVER_FAILED leaves the phone icon unchanged, while PHONE_FAILED
	 * switches it to the plain client image.
	 */
	@SuppressLint("NewApi")
	public void showAnimationState(RemoteServiceHintView.ViewState viewState)
    {
		L.log(this.getClass().getName(), "Setting RS Animation view to: " + viewState);

		switch (viewState) {
			case PHONE: {
				setProgressBar(ProgressBar.FIRST, ProgressBarState.RUNNING);
				setProgressBar(ProgressBar.SECOND, ProgressBarState.EMPTY);
				resetCarResultImg();
				resetServerResultImg();
                isShowingError = false;
				break;
			}
			// SERVER and CAR produce the same display: the first bar is full, the second is
			// running, phone and server show success, and the car is reset.
			case SERVER: {
				resetCarResultImg();
				setPhoneResultImg(true);
				setServerResultImg(true);
				setProgressBar(ProgressBar.FIRST, ProgressBarState.FULL);
				setProgressBar(ProgressBar.SECOND, ProgressBarState.RUNNING);
                isShowingError = false;
                break;
			}
			case CAR: {
				resetCarResultImg();
				setPhoneResultImg(true);
				setServerResultImg(true);
				setProgressBar(ProgressBar.FIRST, ProgressBarState.FULL);
				setProgressBar(ProgressBar.SECOND, ProgressBarState.RUNNING);
                isShowingError = false;
                break;
			}
			case SUCCESS: {
				setPhoneResultImg(true);
				setServerResultImg(true);
				setCarResultImg(true);
				setProgressBar(ProgressBar.FIRST, ProgressBarState.FULL);
				setProgressBar(ProgressBar.SECOND, ProgressBarState.FULL);
                isShowingError = false;
                break;
			}
			// Both failures show the server as failed and empty the second bar; the first bar
			// stays full.
			case SERVER_FAILED:
			case PHONE_FAILED: {
				if (viewState == RemoteServiceHintView.ViewState.PHONE_FAILED) {
					setPhoneResultImg(false);
				}
				setProgressBar(ProgressBar.FIRST, ProgressBarState.FULL);
				setProgressBar(ProgressBar.SECOND, ProgressBarState.EMPTY);
				setServerResultImg(false);
                isShowingError = true;
                break;
			}
			// The phone and server icons keep whatever the previous state set, for example success
			// after CAR.
			case CAR_FAILED: {
				setCarResultImg(false);
				setProgressBar(ProgressBar.FIRST, ProgressBarState.FULL);
				setProgressBar(ProgressBar.SECOND, ProgressBarState.EMPTY);
                isShowingError = true;
                break;
			}
		}
	}

	private void setProgressBar(ProgressBar progressBar, ProgressBarState val)
    {
        ImageView progressbar;
		// Any value other than FIRST selects the second bar.
		if (progressBar == ProgressBar.FIRST) {
			progressbar = (ImageView) findViewById(IdRes.rs_progressbar1);
		}
        else {
			progressbar = (ImageView) findViewById(IdRes.rs_progressbar2);
		}

		// abort all running animation in each case
		stopProgressAnimation(progressBar);

		// Because the glow was stopped above, EMPTY and FULL leave it hidden. RUNNING shows the
		// empty image and restarts the sweep from its beginning, even if it was already running.
		if (val == ProgressBarState.EMPTY) {
			progressbar.setImageResource(DrawableRes.rs_view_progressbar_empty);
		}
        else if (val == ProgressBarState.FULL) {
			progressbar.setImageResource(DrawableRes.rs_view_progressbar_full);
		}
        else if (val == ProgressBarState.RUNNING) {
			progressbar.setImageResource(DrawableRes.rs_view_progressbar_empty);
			startProgressAnimation(progressBar);
		}
	}

	private void startProgressAnimation(ProgressBar progressNumber)
    {
		ImageView progressbarglow;
		if (progressNumber == ProgressBar.FIRST) {
			progressbarglow = (ImageView) findViewById(IdRes.rs_progressbar1_glow);
		}
        else {
			progressbarglow = (ImageView) findViewById(IdRes.rs_progressbar2_glow);
		}
		progressbarglow.setVisibility(VISIBLE);

		// The offsets are fractions of the glow's own width: it starts shifted left by 0.4 widths
		// and ends shifted right by 1.4 widths, with no vertical move. Each pass takes 2000 ms and
		// repeats until stopProgressAnimation clears it.
		Animation left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_SELF, 1.4f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		left.setRepeatCount(Animation.INFINITE);
		left.setDuration(2000);
		progressbarglow.startAnimation(left);
	}

	private void stopProgressAnimation(ProgressBar progressNumber)
    {
		ImageView progressbarglow;
		if (progressNumber == ProgressBar.FIRST) {
			progressbarglow = (ImageView) findViewById(IdRes.rs_progressbar1_glow);
		}
        else {
			progressbarglow = (ImageView) findViewById(IdRes.rs_progressbar2_glow);
		}
		progressbarglow.clearAnimation();
		progressbarglow.setVisibility(View.INVISIBLE);
	}

	/**
	 * There is no separate failed phone image; false shows the plain client icon.
	 */
	private void setPhoneResultImg(boolean success)
    {
		if (success) {
			getPhoneImg().setImageResource(DrawableRes.rs_view_client_icon_success);
		}
        else {
			getPhoneImg().setImageResource(DrawableRes.rs_view_client_icon);
		}
	}

	private void setServerResultImg(boolean success)
    {
		if (success) {
			getServerImg().setImageResource(DrawableRes.rs_view_server_icon_success);
		}
        else {
			getServerImg().setImageResource(DrawableRes.rs_view_server_icon_failed);
		}
	}

	private void resetServerResultImg()
    {
		getServerImg().setImageResource(DrawableRes.rs_view_server_icon);
	}

	private void setCarResultImg(boolean success)
    {
		if (success) {
			getCarImg().setImageResource(DrawableRes.rs_view_car_icon_success);
		}
        else {
			getCarImg().setImageResource(DrawableRes.rs_view_car_icon_failed);
		}
	}

	private void resetCarResultImg()
    {
		getCarImg().setImageResource(DrawableRes.rs_view_car_icon);
	}

	/**
	 * The cached value stays null while the lookup finds nothing, so the lookup is repeated on the
	 * next call.
	 */
	private ImageView getPhoneImg()
    {
		if (phoneImg == null) {
			phoneImg = (ImageView) findViewById(IdRes.client_icon_container);
		}
		return phoneImg;
	}

	private ImageView getServerImg()
    {
		if (serverImg == null) {
			serverImg = (ImageView) findViewById(IdRes.server_icon_container);
		}
		return serverImg;
	}

	private ImageView getCarImg()
    {
		if (carImg == null) {
			carImg = (ImageView) findViewById(IdRes.car_icon_container);
		}
		return carImg;
	}

	// Progress States:
	enum ProgressBar
    {
		FIRST, SECOND;
	}

	enum ProgressBarState
    {
		EMPTY, FULL, RUNNING
	}

	public void setText(String text)
    {
		getTitleView().setText(text);
	}

	private TextView getTitleView()
    {
		if (title == null) {
			title = (TextView) findViewById(IdRes.remote_service_state_title);
		}
		return title;
	}

	public void setNoAnimationOnNextFadeIn() {noAnimationOnNextFadeIn = true; }

	/**
	 * Runs once after a delay. active starts true and is cleared by changeVisibilityWithAnimation,
	 * so a task that fires after an explicit visibility change does nothing; view must be set
	 * before posting.
	 */
	class HideViewRunnable implements Runnable
    {
		public boolean active;
		public RemoteServiceStateAnimationView view;

		HideViewRunnable()
        {
			active = true;
		}

		@Override
		public void run()
        {
			if(active)	{
				view.changeVisibilityWithAnimation(View.GONE);
			}
		}
	}

	/**
	 * Each call posts a new task and replaces the field, so earlier tasks can no longer be
	 * deactivated and will still fire. For example, calling with 3000 and then 5000 hides the view
	 * at 3 s unless a visibility change happens before then.
	 */
	public void setViewGoneInMs(long ms)
	{
		hideViewRunnable = new HideViewRunnable();
		hideViewRunnable.view = this;
		postDelayed(hideViewRunnable, ms);
	}

	/**
	 * Only a real change to GONE or VISIBLE animates; INVISIBLE or an unchanged value does
	 * nothing. Visibility is applied only inside the slide helpers, so when
	 * noAnimationOnNextFadeIn is set this call leaves visibility untouched and only clears the
	 * flag.
	 */
	public void changeVisibilityWithAnimation(int newVisibility)
	{
		int oldVisibility = getVisibility();

		if(hideViewRunnable != null)
		{
			hideViewRunnable.active = false;
		}

		// only start animation if view is really changed
		if(!noAnimationOnNextFadeIn) {
			if (newVisibility == View.GONE && oldVisibility != newVisibility) {
				startOutAnimation();
			} else if (newVisibility == View.VISIBLE && oldVisibility != newVisibility) {
				startInAnimation();
			}
		}
		noAnimationOnNextFadeIn = false;
	}

	/**
	 * Hides at once without animation, and only when the last shown state was not a failure.
	 */
	public void hideIfNotShowingError()
	{
		if(!isShowingError)	{
			setVisibility(View.GONE);
		}
	}

	private void startInAnimation()
	{
		// The view is made visible first so the slide can be drawn; it moves up from one
		// own-height below its place to its place in 200 ms.
		setVisibility(View.VISIBLE);
		TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideIn.setDuration(200);

		this.startAnimation(slideIn);
	}

	private void startOutAnimation()
	{
		TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		slideOut.setDuration(450);

		slideOut.setAnimationListener(new TranslateAnimation.AnimationListener() {
			public void onAnimationEnd(Animation animation)
			{
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationStart(Animation animation)
			{
				// Visibility becomes GONE when the 450 ms slide-down starts, not when it ends.
				setVisibility(View.GONE);
			}
		});
		this.startAnimation(slideOut);
	}


	/* events */
	final void OnCloseBtnClicked()
    {
		// Going through changeVisibilityWithAnimation means the close button also cancels the
		// current delayed hide and honours the no-animation flag.
		L.log(this.getClass().getName(), "OnCloseBtnClicked");
		changeVisibilityWithAnimation(View.GONE);
	}
}
