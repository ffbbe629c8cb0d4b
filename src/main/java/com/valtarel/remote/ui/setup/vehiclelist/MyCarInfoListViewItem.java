/*
 * Fills one row of the vehicle list from a key-to-value map after the base class has processed the
 * same map. For type, colour, plate and VIN, a present key writes its text into the row's info
 * view, and a missing key hides the matching header label instead. CHECK_VISIBLE shows or hides
 * the check box, and the image is shown only when a non-null bitmap is given. Views absent from
 * the row layout are skipped without error.
 */
package com.valtarel.remote.ui.setup.vehiclelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.ui.common.list.ListViewItem;

import java.util.HashMap;

public class MyCarInfoListViewItem extends ListViewItem {

public MyCarInfoListViewItem(final View view, final Context context) {
super(view, context);
}

@SuppressWarnings({ "cast", "boxing" })
@Override
public void fillListViewItem(final HashMap<String, Object> data) {
super.fillListViewItem(data);
		
if (data.containsKey("CHECK_VISIBLE")) {
	final CheckBox cb = (CheckBox) this.view.findViewById(R.id.listview_item_my_car_check_box);
	if (cb != null) {
		// The value is unboxed: a null value under this key throws NullPointerException, and a
		// non-Boolean throws ClassCastException.
		if ((Boolean)data.get("CHECK_VISIBLE")) { 
			cb.setVisibility(View.VISIBLE);
		} else {
			cb.setVisibility(View.GONE);
		}
	}
}
		
if (data.containsKey("MY_CAR_TYPE")) {
	final TextView tv = (TextView) this.view.findViewById(R.id.listview_item_my_car_info_type);
	if (tv != null) {
		tv.setText((String) data.get("MY_CAR_TYPE"));
	}
} else {
	// Only the header label is hidden; the info view is left with its existing text and
	// visibility.
	final TextView tv = (TextView) this.view.findViewById(R.id.listview_item_my_car_header_type);
	if (tv != null) {
		tv.setVisibility(View.GONE);
	}
}

if (data.containsKey("MY_CAR_COLOUR")) {
	final TextView tv = (TextView) this.view.findViewById(R.id.listview_item_my_car_info_colour);
	if (tv != null) {
		tv.setText((String) data.get("MY_CAR_COLOUR"));
	}
} else {
	final TextView tv = (TextView) this.view.findViewById(R.id.listview_item_my_car_header_colour);
	if (tv != null) {
		tv.setVisibility(View.GONE);
	}
}
		
if (data.containsKey("MY_CAR_KEZ")) {
	final TextView tv = (TextView) this.view.findViewById(R.id.listview_item_my_car_info_kez);
	if (tv != null) {
		tv.setText((String) data.get("MY_CAR_KEZ"));
	}
} else {
	final TextView tv = (TextView) this.view.findViewById(R.id.listview_item_my_car_header_kez);
	if (tv != null) {
		tv.setVisibility(View.GONE);
	}
}

if (data.containsKey("MY_CAR_VIN")) {
	final TextView tv = (TextView) this.view.findViewById(R.id.listview_item_my_car_info_vin);
	if (tv != null) {
		tv.setText((String) data.get("MY_CAR_VIN"));
	}
} else {
	final TextView tv = (TextView) this.view.findViewById(R.id.listview_item_my_car_header_vin);
	if (tv != null) {
		tv.setVisibility(View.GONE);
	}
}

if (data.containsKey("MY_CAR_IMAGE")) {
	final ImageView imageView = (ImageView) this.view.findViewById(R.id.listview_item_image);
	if (imageView != null) {
		final Bitmap vehicleBitmap = (Bitmap) data.get("MY_CAR_IMAGE");
		// A missing key or a null bitmap leaves the image view's visibility as it was.
		if (vehicleBitmap != null) {			
				imageView.setImageBitmap(vehicleBitmap);
				imageView.setVisibility(View.VISIBLE);
		}
	}
}
}
}
