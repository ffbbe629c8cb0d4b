/*
 * Shows the details of a generic map POI passed in the intent under INTENT_EXTRAS_MAP_POI: name,
 * address, phone, legal notice, rating and user reviews. onCreate reads the Placemark, then
 * bindViews fills the top panel, the send-to-car footer, the basic information and the reviews, in
 * that order. POIDetailsController is the listener for every button. A Handler shows an error
 * dialog when it gets SHOW_ERROR_DLG, with the text from the static errorMsg. Code that posts this
 * message through getHandler must set errorMsg first.
 */
package com.valtarel.remote.ui.command.poidetails;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.ui.common.list.ListViewItemCreator;
import com.valtarel.remote.ui.common.list.SimpleListAdapter;
import com.valtarel.remote.ui.common.map.Placemark;
import com.valtarel.remote.ui.common.map.PlacemarkReview;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.UIUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class POIDetailsActivity extends AbstractActivity<POIDetailsController>
{
    /**
     * The only message code the handler reacts to; it ignores any other code.
     */
    public static final int SHOW_ERROR_DLG = 100;
    /**
     * Static, so all instances share it. It holds the text for the next error dialog and is read
     * only when the message is handled.
     */
    public static String errorMsg = "";

    /**
     * Null when the intent has no POI extra. Each binding step checks it before reading from it.
     */
    private Placemark placemark = null;

    /**
     * Handler for gui thread
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        // Runs on the thread whose Looper the handler was bound to when the activity was
        // constructed.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SHOW_ERROR_DLG:
                    // The ContextThemeWrapper applies MyDialogTheme to the dialog without changing
                    // the activity's own theme.
                    AlertDialog.Builder builder =
                        new AlertDialog.Builder(
                            new ContextThemeWrapper(POIDetailsActivity.this,
                            R.style.MyDialogTheme));
                    final AlertDialog dialog;

                    builder.setMessage(errorMsg);
                    LayoutInflater inflater =
                        (LayoutInflater) getSystemService(
                            LAYOUT_INFLATER_SERVICE);
                    View layout =
                        inflater.inflate(R.layout.dialog_error_dialog,
                            (ViewGroup) findViewById(R.id.layout_root));
                    builder.setView(layout);
                    // If show or the button lookup throws, the exception is swallowed and the
                    // error is dropped silently.
                    try
                    {
                        dialog = builder.show();
                        // The OK button sits in the custom layout, so it is looked up there. Its
                        // click closes the dialog that show returned.
                        Button btn_ok =
                            (Button) layout.findViewById(R.id.btn_ok);
                        btn_ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                    }
                    catch (Exception exc)
                    {
                    }
                    break;
            }
        }
    };

    @Override
    protected POIDetailsController createController()
    {
        return new POIDetailsController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so the views already exist when the base class
        // runs and when bindViews looks them up.
        setContentView(R.layout.activity_poi_details);

        super.onCreate(savedInstanceState);

        // If the activity is already finishing at this point, no views are bound.
        if (!isFinishing())
        {
            Intent intent = getIntent();
            if (intent.hasExtra("INTENT_EXTRAS_MAP_POI"))
            {
                // The cast relies on the sender having stored a Placemark under this key; any
                // other Serializable type throws ClassCastException here.
                placemark =
                    (Placemark) intent
                        .getSerializableExtra("INTENT_EXTRAS_MAP_POI");
            }
            bindViews();
        }
    }

    /**
     * This and the following lifecycle overrides only delegate to the base class.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Gives typed access to the application object, which is used to reach the vehicle data
     * facade.
     */
    public MyBmwRemoteApp getLocalApplication()
    {
        return (MyBmwRemoteApp) getApplication();
    }

    /**
     * The controller reads the POI through this method. It returns null when no extra was passed.
     */
    public Placemark getPlacemark()
    {
        return placemark;
    }

    private void bindViews()
    {
        // top_panel
        adaptTopPanel();

        // SEND_TO_CAR section
        adaptSendToCarSection();

        // POI Basic Informationen
        adaptPOIBasicInformationen();

        // POI Reviews Section
        adaptPOIReviewsSection();
    }

    private void adaptTopPanel()
    {
        final TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
        if (topPanel != null)
        {
            topPanel.setTitle(R.string.SID_MYBMW_LS1_LOCALSEARCH_TITLE_AUTONAVI);
            topPanel.setIcon(R.drawable.ic_menubar_command);
            topPanel.setStatusVisibility(View.GONE);
            // The refresh button is hidden by default; adaptRefreshButtonVisibility may show it
            // again.
            topPanel.setRefreshButtonVisibility(View.GONE);
            topPanel.setOnClickListenerForLeftButton(getController());
            topPanel.setOnClickListenerForRefreshButton(getController());

            adaptRefreshButtonVisibility();
        }
    }

    /**
     * With an electric current vehicle the refresh button becomes VISIBLE. Otherwise it becomes
     * INVISIBLE, which keeps its space. With no current vehicle it stays GONE.
     */
    private void adaptRefreshButtonVisibility()
    {
        final UserVehicleBE vehicleBE =
            ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade()
                .getCurrentVehicle();
        if (vehicleBE != null)
        {
            TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);

            if (topPanel != null)
            {
                if (vehicleBE.isElectric())
                {
                    topPanel.setRefreshButtonVisibility(View.VISIBLE);
                }
                else
                {
                    topPanel
                        .setRefreshButtonVisibility(android.view.View.INVISIBLE);
                }
            }
        }
    }

    private void adaptSendToCarSection()
    {
        RelativeLayout bottomLayout =
            (RelativeLayout) findViewById(R.id.activity_poi_details_bottom_panel_layout);
        if (bottomLayout != null)
        {
            final UserVehicleSO serviceVehicle =
                getLocalApplication().getVehicleDataFacade()
                    .getCurrentServiceVehicle();

            // display 'Send to Car' only if currently selected car
            // supports
            // MyInfo remote service
            if (serviceVehicle != null && serviceVehicle.supportsMyInfoService())
            {
                bottomLayout.setVisibility(View.VISIBLE);
                // The button is only wired when the footer is shown; the controller tells its
                // clicks apart by view id.
                Button button =
                    (Button) findViewById(R.id.activity_poi_details_send_to_car_button);
                button.setOnClickListener(getController());
            }
            else
            // otherwise hide the bottom panel with the button
            {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    private void adaptPOIBasicInformationen()
    {
        if (placemark != null)
        {
            TextView textView =
                (TextView) findViewById(R.id.activity_poi_details_name);

            textView.setText(placemark.getTitleText());

            textView =
                (TextView) findViewById(R.id.activity_poi_details_address);

            textView.setText(placemark.getSnippetText());

            textView =
                (TextView) findViewById(R.id.activity_poi_details_poi_phone_number);

            // The international number is preferred. The local one is used only when the
            // international number is null, so an empty international string is still chosen and
            // then hides the row.
            String phone = null;
            if (placemark.getInternationalPhone() != null)
            {
                phone = placemark.getInternationalPhone();
            }
            else
            {
                phone = placemark.getPhone();
            }

            // A null or empty number hides the whole phone row, which also removes the click
            // target that dials.
            if (phone != null && !phone.equals(""))
            {
                textView.setText(phone);
            }
            else
            {
                View phoneView =
                    (View) findViewById(R.id.activity_poi_details_poi_phone_layout);
                phoneView.setVisibility(View.GONE);
            }

            LinearLayout legalNoticeLayout =
                (LinearLayout) findViewById(R.id.activity_poi_details_poi_legal_notice_layout);
            // The legal notice is hidden first and shown again only when the placemark has one.
            legalNoticeLayout.setVisibility(View.GONE);
            if (placemark.getLegalnotice() != null)
            {
                legalNoticeLayout.setVisibility(View.VISIBLE);

                TextView textView2 =
                    (TextView) findViewById(R.id.activity_poi_details_poi_legal_notice);
                textView2.setText(placemark.getLegalnotice());

            }
        }

        // The map and route buttons are wired even without a placemark.
        ImageButton btn_map =
            (ImageButton) findViewById(R.id.activity_poi_details_poi_button_map);
        btn_map.setOnClickListener(getController());
        ImageButton btn_route =
            (ImageButton) findViewById(R.id.activity_poi_details_poi_button_route);
        btn_route.setOnClickListener(getController());

        View phone_details =
            (View) findViewById(R.id.activity_poi_details_poi_phone_layout);
        // The phone row is clickable; the controller dials whatever text the phone number view
        // holds.
        phone_details.setOnClickListener(getController());

    }

    /**
     * The reviews header and rating appear only when there is at least one review. With three
     * reviews the title reads "3 " followed by the localized reviews label.
     */
    private void adaptPOIReviewsSection()
    {
        if (placemark != null && placemark.getReviews() != null
            && placemark.getReviews().size() > 0)
        {
            findViewById(R.id.activity_poi_details_poi_reviews_layout)
                .setVisibility(View.VISIBLE);

            String nuberOfReviews =
                Integer.valueOf(placemark.getReviews().size()).toString();

            TextView textView =
                (TextView) findViewById(R.id.activity_poi_details_poi_reviews_title);
            textView.setText(nuberOfReviews
                + " "
                + getString(R.string.SID_MYBMW_ANDROID_POI_DETAILS_TITLE_REVIEWS));

            // The rating is applied to views found under the activity's content root.
            UIUtils.setRating(findViewById(android.R.id.content), placemark.getRating());
        }

        // init review list
        initReviewList();
    }

    /**
     * Repeats the review check, so it can also be called on its own. Each review becomes one row
     * holding a header, the user name and the opinion.
     */
    private void initReviewList()
    {
        if (placemark != null && placemark.getReviews() != null
            && placemark.getReviews().size() > 0)
        {
            List<Map<String, ?>> itemsList = new LinkedList<Map<String, ?>>();

            for (PlacemarkReview review : placemark.getReviews())
            {
                itemsList.add(ListViewItemCreator
                    .prepareDataForReviewListViewItem(review));
            }

            // The key and id arrays are parallel, so their orders must match.
            SimpleListAdapter adapter =
                new SimpleListAdapter(this, itemsList, new String[] {
                                                                     "REVIEW_HEADER",
                                                                     "REVIEW_USER_NAME",
                                                                     "REVIEW_OPINION", }, new int[] {
                                                                                                          R.id.listview_item_review_header,
                                                                                                          R.id.listview_item_review_user_name,
                                                                                                          R.id.listview_item_review_opinion, });

            ListView list =
                (ListView) findViewById(R.id.activity_poi_details_poi_reviews_list);
            list.setAdapter(adapter);
        }
    }

    /**
     * Other code posts SHOW_ERROR_DLG through this handler, and must set errorMsg before posting.
     */
    public Handler getHandler()
    {
        return handler;
    }

}
