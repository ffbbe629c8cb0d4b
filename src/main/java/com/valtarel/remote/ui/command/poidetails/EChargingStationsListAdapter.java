/*
 * Builds the single section of detail rows for one charging station and registers it with the
 * SeparatedListAdapter base. The constructor stores the context and the station, then calls
 * initAdapter. initAdapter turns the station's present attributes into row maps through
 * ListViewItemCreator. If there is at least one row, it wraps them in a SimpleListAdapter that
 * binds TITLE, SUBTITLE and IMAGE. Rows come in a fixed order: distance, address, e-mail, URL,
 * opening hours, parking, billing, maximum charging performance, then one row per connector.
 */
package com.valtarel.remote.ui.command.poidetails;

import android.content.Context;

import com.valtarel.remote.R;
import com.valtarel.remote.data.transfer.EChargingStationPlacemarkTO;
import com.valtarel.remote.data.transfer.EConnectorTO;
import com.valtarel.remote.ui.common.list.ListViewItemCreator;
import com.valtarel.remote.ui.common.list.SeparatedListAdapter;
import com.valtarel.remote.ui.common.list.SimpleListAdapter;
import com.valtarel.remote.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EChargingStationsListAdapter extends SeparatedListAdapter
{
    /**
     * A tag taken from this instance, returned by getTag for logging.
     */
    private final String logTag = Utils.getTag(this);
    
    /**
     * Must be non-null: initSectionChargingStationDetails reads it without a check.
     */
    private EChargingStationPlacemarkTO station = null;
    
    public EChargingStationsListAdapter(Context context,
            EChargingStationPlacemarkTO       station)
    {
        super(context);
        
        // context is declared in the base class. It is set here because initAdapter, called next,
        // reads it.
        this.context = context;
        this.station = station;
        
        // Called from the constructor, so the adapter is fully populated before the activity calls
        // setAdapter with it.
        initAdapter();
    }
    
    protected String getTag()
    {
        return logTag;
    }
    @Override
    protected void initAdapter()
    {
        List<Map<String, ?>> tools = initSectionChargingStationDetails();
        // An empty list adds no section at all, so the adapter has nothing to show.
        if (tools != null && tools.size() > 0)
        {
            // The key and id arrays are parallel: TITLE fills the title view, SUBTITLE the
            // subtitle, IMAGE the image. Their orders must match.
            SimpleListAdapter adpater =
                new SimpleListAdapter(context, tools, new String[] { "TITLE",
                                                                     "SUBTITLE",
                                                                     "IMAGE", }, new int[] {
                                                                                                          R.id.listview_item_title,
                                                                                                          R.id.listview_item_subtitle,
                                                                                                          R.id.listview_item_image, });
            
            addSection("EMPTY_HEADER", adpater);
        }
    }
    
    private List<Map<String, ?>> initSectionChargingStationDetails()
    {
        List<Map<String, ?>> listItems = new LinkedList<Map<String, ?>>();
        
        // This row is added only when getDist is non-null, but it shows getFormattedDistanse. Its
        // title is a fixed literal, not a string resource.
        if( station.getDist() != null )
        {
            // Each row passes the same layout and -1. Rows differ only in title and subtitle, plus
            // the icon argument for connector rows.
            listItems.add(ListViewItemCreator
                    .prepareDataForBasicListViewItem(
                            R.layout.listview_item_icon_title_subtitle,
                            -1,
                            null,
                            null,
                            "Distanz",
                            station.getFormattedDistanse(),
                            null,
                            null
                            ));
            
        }
        
        if (station.getAddr() != null)
        {
            listItems.add(ListViewItemCreator
                    .prepareDataForBasicListViewItem(
                            R.layout.listview_item_icon_title_subtitle,
                            -1,
                            null,
                            null,
                            context.getString(R.string.SID_MYBMW_ANDROID_LS1_POI_DETAIL_ADDRESS),
                            station.getAddr().getAddressText(),
                            null,
                            null
                            ));
        }
        
        if (station.getMail() != null)
        {
            listItems.add(ListViewItemCreator
                    .prepareDataForBasicListViewItem(
                            R.layout.listview_item_icon_title_subtitle,
                            -1,
                            null,
                            null,
                            context.getString(R.string.SID_MYBMW_ANDROID_LS1_POI_DETAIL_EMAIL),
                            station.getMail(),
                            null,
                            null
                            ));
        }
        
        if (station.getUrl() != null)
        {
            listItems.add(ListViewItemCreator
                    .prepareDataForBasicListViewItem(
                            R.layout.listview_item_icon_title_subtitle,
                            -1,
                            null,
                            null,
                            context.getString(R.string.SID_MYBMW_ANDROID_LS1_POI_DETAIL_URL),
                            station.getUrl(),
                            null,
                            null
                            ));
        }
        
        // openHours, parking and billingModel are read straight from public fields; each row is
        // left out when its field is null.
        if (station.openHours != null)
        {
            listItems.add(ListViewItemCreator
                    .prepareDataForBasicListViewItem(
                            R.layout.listview_item_icon_title_subtitle,
                            -1,
                            null,
                            null,
                            context.getString(R.string.SID_MYBMW_ANDROID_LS1_POI_DETAIL_OPENHOURS),
                            station.openHours,
                            null,
                            null
                            ));
        }
        
        if (station.parking != null)
        {
            listItems.add(ListViewItemCreator
                    .prepareDataForBasicListViewItem(
                            R.layout.listview_item_icon_title_subtitle,
                            -1,
                            null,
                            null,
                            context.getString(R.string.SID_MYBMW_ANDROID_LS1_POI_DETAIL_PARKING),
                            station.parking,
                            null,
                            null
                            ));
        }
        
        if (station.billingModel != null)
        {
            listItems.add(ListViewItemCreator
                    .prepareDataForBasicListViewItem(
                            R.layout.listview_item_icon_title_subtitle,
                            -1,
                            null,
                            null,
                            context.getString(R.string.SID_MYBMW_ANDROID_LS1_POI_DETAIL_BILLINGINFO),
                            station.billingModel,
                            null,
                            null
                            ));
        }
        
        // save translatory chargingPerformance type as
        // string in locale
        String chargingStr = Utils.abstractPerformanceTypeToString(context, station.maxAbstractPerformance);
        // When the performance type yields no text, the row is left out entirely.
        if( chargingStr != null )
        {
            listItems.add(ListViewItemCreator
                    .prepareDataForBasicListViewItem(
                            R.layout.listview_item_icon_title_subtitle,
                            -1,
                            null,
                            null,
                            context.getString(R.string.SID_MYBMW_ANDROID_LS1_POI_DETAIL_LOADPERFORMANCE),
                            chargingStr,
                            null,
                            null
                            ));
        }
        
        // add connector's info
        if( station.connectorList != null && station.connectorList.connectors != null )
        {
            // Overwritten on every loop pass; only the current connector's text is used.
            String loadingPerformanceStr = "";
             
            for( EConnectorTO connector : station.connectorList.connectors )
            {
                 // The subtitle pairs the raw loading performance with its translated type: values
                 // 22 and a type translated as AC give "22 (AC)". String.format prints a null part
                 // as "null".
                 loadingPerformanceStr = String.format(
                                                 "%s (%s)", 
                                                 connector.loadingPerformance, 
                                                 Utils.abstractPerformanceTypeToString(context, connector.abstractPerformance)
                                             );
                 
                 // Connector rows put the plug icon in the fourth argument, which all other rows
                 // leave null. The connector name is the title.
                 listItems.add(ListViewItemCreator
                         .prepareDataForBasicListViewItem(
                                 R.layout.listview_item_icon_title_subtitle,
                                 -1,
                                 null,
                                 R.drawable.btn_plug_active,
                                 connector.name,
                                 loadingPerformanceStr,
                                 null,
                                 null
                                 )
                         );
            }
        }
        
        // The list may be empty but is never null, so initAdapter's size check is what decides
        // whether a section is added.
        return listItems;
    }
}
