/*
 * Runs a map screen on top of MapActivity and forwards each lifecycle, menu, key and touch
 * callback to a GeneralMapController, which the ActivityControllerHelper obtains through the
 * overridable createMapController. onCreate sets up the window, layout and title, then calls
 * bindViews, initMap and bindActions in that order, so the MapView exists before overlays are
 * added. Only after that does it hand the activity to the helper. The resumedFrom field records
 * whether the screen is coming back from an activity it launched itself, and onResume uses that to
 * decide whether the application lock runs. Subclasses can replace the layout, the controller and
 * the binding hooks.
 */
package com.valtarel.remote.ui.common.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.amap.mapapi.map.Overlay;
import com.valtarel.remote.R;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.ContextMenuHandler;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.ui.common.base.ActivityControllerHelper;
import com.valtarel.remote.utils.Utils;

public class GeneralMapActivity extends MapActivity implements ContextMenuHandler {

    /**
     * Derived once per instance by Utils.getTag and returned by getTag for every log call in this
     * class.
     */
    private final String logTag = Utils.getTag(this);

    protected String getTag() {
        return logTag;
    }

    /**
     * Starts as INIT, becomes ACTIVITY whenever this screen launches another activity, and is
     * otherwise OTHER; onResume reads it and resets it to decide whether to lock.
     */
    protected ResumeStateEnum resumedFrom = ResumeStateEnum.INIT;
    /**
     * True only between onResume and onPause; exposed through isVisible().
     */
    protected boolean isVisible = false;

    /**
     * The anonymous subclass routes controller creation back to createMapController, so a subclass
     * can supply its own controller type while the helper drives its lifecycle.
     */
    private final ActivityControllerHelper<GeneralMapController> activityControllerHelper = new ActivityControllerHelper<GeneralMapController>() {
        @Override
        protected GeneralMapController createController() {
            return createMapController();
        }
    };

    private PopupWindow contextMenu;

    /**
     * Hook for subclasses; reached through the helper rather than called directly.
     */
    protected GeneralMapController createMapController() {
        return new GeneralMapController();
    }

    protected GeneralMapController getController() {
        return activityControllerHelper.getController();
    }

    /**
     * Layout set in onCreate; it must contain a MapView with id map, because bindViews casts that
     * view.
     */
    protected int getLayout() {
        return R.layout.activity_genericmap;
    }
    
    protected ActivityControllerHelper<GeneralMapController> getActivityControllerHelper() {
        return activityControllerHelper;
    }

    /**
     * Assigned by bindViews and then used by initMap, so bindViews must run first; it stays null
     * until onCreate gets that far.
     */
    private MapView mapView;
    private MyLocationOverlay locationOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if allowed to create an activity in this state.
        ((MyBmwRemoteApp) getApplication()).checkAllowActivityCreate(this);

        // checkAllowActivityCreate may finish this activity, and in that case the view setup and
        // the controller's onCreate are skipped entirely.
        if (!isFinishing()) {
            // Disable standard Android title.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Must follow requestWindowFeature, which Android accepts only before the content view
            // is set.
            setContentView(getLayout());

            // Use BMW font
            Utils.setCustomTypeFaceForActivity(this);

            Intent intent = getIntent();

            String title;
            // When the extra is present, its value is used as is, even if it is null; the resource
            // string is used only when the extra is absent.
            if (intent.hasExtra("INTENT_EXTRAS_TITLE__STRING")) {
                title = intent.getStringExtra("INTENT_EXTRAS_TITLE__STRING");
            } else {
                title = getResources().getString(R.string.SID_MYBMW_ANDROID_DEFAULT_MAP_TITLE);
            }
            setTitle(title);

            bindViews();
            initMap();
            bindActions();

            // Runs last so the controller's onCreate finds the MapView and the location overlay
            // already in place, since it reads both from this activity.
            activityControllerHelper.onCreate(this);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Log.i(getTag(), "startActivity: " + intent);
        // Reset In order not to apply lock screen upon this Activity resume.
        super.startActivity(intent);
        // Set after launching so that the next onResume counts as a return from this screen's own
        // child and skips the lock once.
        resumedFrom = ResumeStateEnum.ACTIVITY;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.i(getTag(), "startActivityForResult: " + intent);
        super.startActivityForResult(intent, requestCode);
        // Same marker as startActivity, so returning from a screen that delivers a result also
        // skips the lock.
        resumedFrom = ResumeStateEnum.ACTIVITY;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        activityControllerHelper.onRestart();

        // Register current Activity as active.
        ((MyBmwRemoteApp) getApplication()).registerActiveActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here as well covers the first start, where Android does not call onRestart.
        activityControllerHelper.onStart();

        // Register current Activity as active.
        ((MyBmwRemoteApp) getApplication()).registerActiveActivity(this);
    }

    @Override
    protected void onResume() {
        Log.i(getTag(), "onResume with intent " + getIntent());
        super.onResume();
        activityControllerHelper.onResume();

        // Refresh C2DM Token registration if necessary.
        ((MyBmwRemoteApp) getApplication()).getC2DMManager().refreshTokenIfNecessary();

        // App-lock handling (always handle after super.onResume).
        Log.i(getTag(), "Resumed from: " + resumedFrom);
        // Example: after opening a child screen, state is ACTIVITY, so the return does not lock
        // and the state becomes OTHER; leaving the app and coming back with OTHER locks. The first
        // resume after creation (INIT) also becomes OTHER without locking.
        if (resumedFrom == ResumeStateEnum.ACTIVITY) {
            resumedFrom = ResumeStateEnum.OTHER;
        } else if (resumedFrom == ResumeStateEnum.OTHER) {
            ((MyBmwRemoteApp) getApplication()).performApplicationLock(this);
        } else if (resumedFrom == ResumeStateEnum.INIT) {
            // Do not lock. App started here.
            resumedFrom = ResumeStateEnum.OTHER;
        }

        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityControllerHelper.onPause();
        isVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityControllerHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        // The helper runs before the superclass so the controller can still remove its overlays
        // from the MapView while the map activity is intact.
        activityControllerHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(getTag(), "onCreateOptionsMenu");
        activityControllerHelper.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i(getTag(), "onPrepareOptionsMenu");
        activityControllerHelper.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(getTag(), "onOptionsMenuItemSelect");
        // If the controller consumes the item, false is returned and the superclass is not asked.
        boolean menuEventConsumed = activityControllerHelper.onOptionsItemSelected(item);
        if (menuEventConsumed)
            return false;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Android keeps the helper's object across a configuration change such as rotation.
        return activityControllerHelper.createRetainNonConfigurationInstance();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The superclass handles the key first and its result is returned; the controller's
        // handling cannot change that value.
        boolean retval = super.onKeyDown(keyCode, event);
        activityControllerHelper.onKeyDown(keyCode, event);
        return retval;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(getTag(), "onActivityResult: requestCode=" + requestCode + ", resultCode="
                + resultCode + ", data=" + data);
        super.onActivityResult(requestCode, resultCode, data);

        // Finish if the app has been logged out in the meantime.
        AppStateEnum appState = ((MyBmwRemoteApp) getApplication()).getAppState();
        // If the user logged out while the launched screen was open, this screen closes itself on
        // return.
        if (appState == AppStateEnum.LOGGED_OUT) {
            finish();
        }
    }

    protected void bindViews() {
        mapView = (MapView) findViewById(R.id.map);
    }

    /**
     * Empty hook for subclasses; it runs after initMap.
     */
    protected void bindActions() {
    }

    @Override
    protected boolean isRouteDisplayed() {
        // Tells MapActivity that this map shows no route.
        return false;
    }

    /**
     * Adds the user-location overlay first and the touch overlay second; the controller switches
     * location and compass on only in onResume, and only when its compass flag is set.
     */
    protected void initMap() {
        // User location
        locationOverlay = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(locationOverlay);

        MapOverlay mapOverlay = new MapOverlay();
        mapView.getOverlays().add(mapOverlay);
    }

    public MapView getMapView() {
        return mapView;
    }

    public MyLocationOverlay getLocationOverlay() {
        return locationOverlay;
    }

    /**
     * Sees map touches as an overlay; on finger lift it resets the controller's info mode to
     * NO_MODE, and returning false lets other overlays and the map handle the same event.
     */
    class MapOverlay extends Overlay {
        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                // reset to NO_MODE meaning stop reacting on map touches
                getController().setMapInfoMode(MapInfoModeEnum.NO_MODE);
            }

            return false;
        }
    }

    /**
     * Runs normal dispatch first, then passes every touch on the whole window, not just the map,
     * to the controller, which acts only on ACTION_UP.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        activityControllerHelper.getController().mapDispatchTouchEvent(ev);
        return result;
    }

    @Override
    public void onContextMenuItemClicked(View tappedMenuItem) {
        getController().onContextMenuItemClicked(tappedMenuItem);
    }

    @Override
    public PopupWindow getContextMenu() {
        // Returns the popup stored by setContextMenu; it is null until one is set.
        return contextMenu;
    }

    @Override
    public void setContextMenu(PopupWindow contextMenu) {
        this.contextMenu = contextMenu;
    }

    public boolean isVisible() {
        return this.isVisible;
    }
}
