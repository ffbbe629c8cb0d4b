/*
 * Supplies the rows of a vehicle list, each inflated from one layout or reused, and filled with
 * the vehicle's model, colour, plate and short VIN. Each row's check box is ticked only when the
 * row's VIN matches the active VIN, ignoring case. Vehicle bitmaps come from the application's car
 * service once per VIN and are then kept in a map for the adapter's lifetime. Clicks on the check
 * box and on the image both go to the controller of the hosting VehicleListActivity, tagged with
 * the VIN or the row position, so the context given must be that activity.
 */
package com.valtarel.remote.ui.setup.vehiclelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.common.list.ListViewItemCreator;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VehicleListAdapter extends BaseAdapter {

    private final String logTag = Utils.getTag(this);

    protected String getTag() {
        return logTag;
    }

    private final Context context;
    private final ArrayList<UserVehicleBE> vehicles;
    /**
     * Cache keyed by full VIN; because HashMap accepts null values, a VIN whose lookup returned
     * null is cached too and never fetched again.
     */
    private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
    /**
     * May be null, in which case no row is checked.
     */
    private final String vin;

    public VehicleListAdapter(Context context, ArrayList<UserVehicleBE> pData, final String activeVin) {
        this.context = context;
        // The caller's list is kept as is, not copied, so getCount and getItem reflect whatever it
        // holds at call time.
        vehicles = pData;
        vin = activeVin;
    }

    public int getCount() {
        return vehicles.size();
    }

    public UserVehicleBE getItem(int position) {
        return vehicles.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    /** {@inheritDoc} */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        UserVehicleBE userVehicle = getItem(position);
        // A null entry in the list stops here before any view is built or reused.
        Precondition.notNull(userVehicle, "userVehicle");

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.listview_item_my_car, parent, false);
            rowView.setId(R.layout.listview_item_my_car);

        }

        //prepare that we need for populating listview-item
        Map<String, Object> listViewItemData = ListViewItemCreator.prepareDataForMyCarListViewItem(R.layout.listview_item_my_car,
                R.string.SID_MYBMW_ANDROID_SETTINGS_MY_CAR_ID,
                true, userVehicle.getModel(),
                userVehicle.getColour(), userVehicle.getPlate(), userVehicle.getVin7());

        ListViewItemCreator.fillListViewItem(rowView, R.layout.listview_item_my_car, (HashMap) listViewItemData, context);

        CheckBox check = (CheckBox) rowView.findViewById(R.id.listview_item_my_car_check_box);
        if (check != null) {
            // The cast requires the context to be a VehicleListActivity; its controller reads this
            // tag as the VIN to select.
            check.setOnClickListener(((VehicleListActivity)context).getController());
            check.setTag(userVehicle.getVin());
            // Both branches set the state explicitly because a reused row view would otherwise
            // keep the tick from the vehicle it showed before.
            if ((vin != null) && (userVehicle.getVin().equalsIgnoreCase(vin))) {
                check.setChecked(true);
            } else {
                check.setChecked(false);
            }
        }

        final ImageView itemImage = (ImageView) rowView.findViewById(R.id.listview_item_image);
        if (itemImage != null) {
            MyBmwRemoteApp app = (MyBmwRemoteApp) context.getApplicationContext();
            Bitmap vehicleBmp = null;
            // For example, with two rows for the same VIN only the first call fetches the bitmap;
            // the second reads it from the map.
            if (images.containsKey(userVehicle.getVin())) {
                vehicleBmp = images.get(userVehicle.getVin());
            } else {
                vehicleBmp = app.getCarESI().getVehicleImageAsBitmap(userVehicle.getVin());
                images.put(userVehicle.getVin(), vehicleBmp);
            }

            itemImage.setOnClickListener(((VehicleListActivity) context).getController());
            // The controller uses this position to index its own vehicle list, so that list must
            // have the same order as the adapter's.
            itemImage.setTag(position);
            itemImage.setImageBitmap(vehicleBmp);
        }
        return rowView;
    }

    /**
     * Returns the VIN tag only for a check box; any other view gives null.
     */
    public String extractVin(View v) {
        String result = null;
        if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            result = (String) checkBox.getTag();
        }
        return result;
    }
}
