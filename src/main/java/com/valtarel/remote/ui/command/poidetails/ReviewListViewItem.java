/*
 * Copies one review's header, user name, opinion and rating from a key/value map into a list row
 * view. fillListViewItem requires each text entry to be non-null, writes it only into views the
 * row actually contains, then hands the rating to UIUtils.setRating.
 */
package com.valtarel.remote.ui.command.poidetails;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.ui.common.list.ListViewItem;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;

import java.util.HashMap;

/**
 * List view item showing a single review.
 */
public class ReviewListViewItem extends ListViewItem {

	/**
	 * Constructor.
	 */
	public ReviewListViewItem(final View view, final Context context) {
		super(view, context);
	}

	@Override
	public void fillListViewItem(HashMap<String, Object> data) {
		super.fillListViewItem(data);
		
		Precondition.notNull(data.get("REVIEW_HEADER"), "REVIEW_HEADER");
		TextView textView = getHeaderText();
		if (textView != null) {
			// Entries must be SpannableStringBuilder instances for this cast; toString passes
			// plain text, so any styling spans are dropped.
			SpannableStringBuilder header = (SpannableStringBuilder)data.get("REVIEW_HEADER");
			textView.setText(header.toString());
		}

		Precondition.notNull(data.get("REVIEW_USER_NAME"), "REVIEW_USER_NAME");
		textView = getUserNameText();
		if (textView != null) {
			SpannableStringBuilder userName = (SpannableStringBuilder)data.get("REVIEW_USER_NAME");
			textView.setText(userName.toString());
		}
		
		Precondition.notNull(data.get("REVIEW_OPINION"), "REVIEW_OPINION");
		textView = getOpinionText();
		if (textView != null) {
			SpannableStringBuilder opinion = (SpannableStringBuilder)data.get("REVIEW_OPINION");
			textView.setText(opinion.toString());
		}
		
		// Unlike the text keys, REVIEW_RATING is not checked first; the value is unboxed from a
		// Float, so the map must hold one there.
		float f_rating = (Float)data.get("REVIEW_RATING");
		UIUtils.setRating(this.view, f_rating); 

	}
	
	public TextView getHeaderText() {
		return (TextView)this.view.findViewById(R.id.listview_item_review_header);
	}
	
	public TextView getUserNameText() {
		return (TextView)this.view.findViewById(R.id.listview_item_review_user_name);
	}
	
	public TextView getOpinionText() {
		return (TextView)this.view.findViewById(R.id.listview_item_review_opinion);
	}
	
	/**
	 * Sets the rating by evaluating the rating value.
	 * @param rating Rating value (0 <= rating <= 5)
	 */
	public void setRating(float rating) {
		
		int[] arr_full_stars = { R.id.star_full_1, R.id.star_full_2, R.id.star_full_3, R.id.star_full_4, R.id.star_full_5 };
		int[] arr_half_stars = { R.id.star_half_1, R.id.star_half_2, R.id.star_half_3, R.id.star_half_4, R.id.star_half_5 };
		
		// Integer division truncates: for 3.5, 35 / 10 gives 3 full stars. Ratings above 5 would
		// index past the five-entry arrays.
		int rating_in_full_stars = (int)(rating * 10) / 10; // number of whole stars
		for (int i = 0; i < rating_in_full_stars; i++) {
			this.view.findViewById(arr_full_stars[i]).setVisibility(View.VISIBLE);
		}
		
		// Any fractional remainder shows the next star as half: for 3.5 that is index 3, the
		// fourth star. For 5.0 no half star is shown.
		if ((rating - rating_in_full_stars) > 0) {
			this.view.findViewById(arr_half_stars[rating_in_full_stars]).setVisibility(View.VISIBLE);
		}
	}

}
