/*
 * Base controller that an activity attaches to; it relays the activity's lifecycle and menu
 * callbacks to registered ActivityLifecycle objects in registration order. In onCreate it reads
 * the WorkflowIdent from the activity's intent, which onBackKeyDown uses to step back in the
 * application's current workflow. It also drives a popup context menu. The left panel button, or a
 * prepare-options call that finds no visible item, inflates a layout chosen by vehicle type and
 * stores the popup in the activity. Choosing an item closes it and navigates through
 * DashboardActivity, naming the target screen as an extra. The activity reference is null between
 * detach and the next attach.
 */
package com.valtarel.remote.ui.common.base;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.valtarel.remote.R;
import com.valtarel.remote.application.ContextMenuHandler;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.command.CommandActivity;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.command.mapinfo.MapInfoController;
import com.valtarel.remote.ui.common.map.GeneralMapActivity;
import com.valtarel.remote.ui.common.map.MapInfoModeEnum;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.settings.SettingsActivity;
import com.valtarel.remote.ui.setup.tos.GoogleTOSActivity;
import com.valtarel.remote.ui.status.StatusActivity;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for activity controllers.
 */
public abstract class AbstractController<ActivityClass extends Activity> implements ActivityController, View.OnClickListener {

   /**
    * Intent extra key that onCreate reads to obtain this screen's WorkflowIdent.
    */
   public static final String WORKFLOW_IDENT_TAG = "workflow_ident_tag";
   /**
    * Set by attach and cleared by detach; onCreate and the menu and context-menu code dereference
    * it, so they need an attached activity.
    */
   private ActivityClass activity = null;
   private final String logTag = Utils.getTag(this);
   /**
    * Null until onCreate reads it, and still null when the intent has no such extra, in which case
    * onBackKeyDown does nothing.
    */
   private WorkflowIdent workflowIdent = null;
   /**
    * Each relay method notifies these in insertion order; an object added twice is notified twice,
    * and removeLifeCycleObject drops only its first occurrence.
    */
   private final List<ActivityLifecycle> lifecycleObjects = new ArrayList<ActivityLifecycle>();

   protected void addLifeCycleObject(final ActivityLifecycle obj) {
      this.lifecycleObjects.add(obj);
   }

   protected void addLifeCycleObjects(final Collection<ActivityLifecycle> objs) {
      this.lifecycleObjects.addAll(objs);
   }

   protected void removeLifeCycleObject(final ActivityLifecycle obj) {
      this.lifecycleObjects.remove(obj);
   }

   /**
    * Returns the live list, so changes by the caller affect which objects are notified.
    */
   protected List<ActivityLifecycle> getLifecycleObjects() {
      return this.lifecycleObjects;
   }

   /**
    * Returns null while detached instead of failing.
    */
   public MyBmwRemoteApp getApplication() {
      return this.activity != null
             ? (MyBmwRemoteApp) this.activity.getApplication()
             : null;
   }

   protected String getTag() {
      return this.logTag;
   }

   public ActivityClass getActivity() {
      return this.activity;
   }

   public WorkflowIdent getWorkflowIdent() {
      return this.workflowIdent;
   }

   public void setWorkflowIdent(final WorkflowIdent workflowIdent) {
      this.workflowIdent = workflowIdent;
   }

   /**
    * Stores the activity for getActivity and getApplication until detach.
    */
   public void attach(final Activity activity) {
      this.activity = (ActivityClass) activity;
   }

   public void detach() {
      this.activity = null;
   }

   public void onCreate() {
      // The workflow is read before the lifecycle objects are notified, so they can already use
      // getWorkflowIdent.
      this.workflowIdent = (WorkflowIdent) getActivity().getIntent().getSerializableExtra(AbstractController.WORKFLOW_IDENT_TAG);

      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         obj.onCreate();
      }
   }

   public void onRestart() {
      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         obj.onRestart();
      }
   }

   public void onStart() {
      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         obj.onStart();
      }
   }

   public void onResume() {
      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         obj.onResume();
      }
   }

   public void onPause() {
      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         obj.onPause();
      }
   }

   public void onStop() {
      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         obj.onStop();
      }
   }

   public void onDestroy() {
      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         obj.onDestroy();
      }
   }

   public void onCreateOptionsMenu(final Menu menu) {
      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         obj.onCreateOptionsMenu(menu);
      }
   }

   public void onPrepareOptionsMenu(final Menu menu) {
      // skipped while the Google TOS activity is shown
      if (GoogleTOSActivity.isGoogleTOSActivity) { return; }

      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         obj.onPrepareOptionsMenu(menu);
      }

      // no items on option menu
      final boolean hasVisibleItems = menu.hasVisibleItems();

      // When neither the framework nor any lifecycle object left a visible item, the context popup
      // is opened at the left panel button instead, if the current layout has that button.
      if (!hasVisibleItems) {

         // show context menu
         final View btn = this.getActivity().findViewById(R.id.panel_left_button);
         if (btn != null) {
            openContextMenu(btn);
         }
      }
   }

   /**
    * Stops at the first lifecycle object that handles the item; later ones are not asked.
    */
   public boolean onOptionsItemSelected(final MenuItem item) {
      for (final ActivityLifecycle obj : this.lifecycleObjects) {
         if (obj.onOptionsItemSelected(item)) { return true; }
      }
      return false;
   }

   public void onBackKeyDown() {
      Log.i(getTag(), "onBackKeyDown");
      // Back navigation is delegated to the current workflow, keyed by this screen's ident.
      if (this.workflowIdent != null) {
         getApplication().getCurrentWorkflow().navigateToPreviousActivity(this.workflowIdent);
      }
   }

   /**
    * Default retains nothing and returns an empty map.
    */
   public Map<String, Object> createRetainNonConfigurationInstance() {
      return new HashMap<String, Object>();
   }

   public void onClick(final View view) {
      // Only the left panel button is handled here; clicks on other views are ignored.
      switch (view.getId()) {
         case R.id.panel_left_button:
            openContextMenu(view);
            break;
      }

   }

   @Override
   public void onContextMenuItemClicked(final View target) {
      Intent intent = null;
      // Each item routes through DashboardActivity and passes the real target in
      // INTENT_NEXT_ACTIVITY; for command, settings and dashboard, no intent is built when that
      // target is already the active activity, so only the popup closes.
      switch (target.getId()) {
      
         case R.id.context_menu_item_status:
            intent = new Intent(getActivity(), DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
            // get current vehicle
            final UserVehicleBE vehicleTO = getApplication().getVehicleDataFacade().getCurrentVehicle();
            // Example: for an electric car while StatusActivity is active, the dashboard intent is
            // still started but without a next-activity extra; a non-electric car goes to
            // MapInfoActivity in CAR_POSITION mode unless already showing it.
            if (vehicleTO.isElectric()) {
				if (!(getApplication().getActiveActivity() instanceof StatusActivity)) {
					intent.putExtra("INTENT_NEXT_ACTIVITY", StatusActivity.class);
               }
			
			} else {
				if (getApplication().getActiveActivity() instanceof MapInfoActivity &&
					 ((MapInfoController)this).getMapInfoMode() == MapInfoModeEnum.CAR_POSITION)
				{
					// already there
				} else {
					intent.putExtra("INTENT_NEXT_ACTIVITY", MapInfoActivity.class);
					intent.putExtra("INTENT_EXTRAS_MAP_MODE", MapInfoModeEnum.CAR_POSITION);
				}
            }
            break;
         case R.id.context_menu_item_command:
           if (!(getApplication().getActiveActivity() instanceof CommandActivity)) {
              intent = new Intent(getActivity(), DashboardActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
              intent.putExtra("INTENT_NEXT_ACTIVITY", CommandActivity.class);
           }
           break;
         case R.id.context_menu_item_settings:
            if (!(getApplication().getActiveActivity() instanceof SettingsActivity)) {
               intent = new Intent(getActivity(), DashboardActivity.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               intent.putExtra("INTENT_NEXT_ACTIVITY", SettingsActivity.class);
            }
            break;
         case R.id.context_menu_item_dashboard:
            if (!(getApplication().getActiveActivity() instanceof DashboardActivity)) {
               intent = new Intent(getActivity(), DashboardActivity.class);
            }
            break;
      }

      // The popup is closed before navigating, whether or not an intent was built.
      closeContextMenu();

      if (intent != null) {
         // setFlags replaces earlier flags, leaving FLAG_ACTIVITY_CLEAR_TOP as the only flag, so
         // an existing DashboardActivity in the task is brought forward and the activities above
         // it are cleared.
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         getActivity().startActivity(intent);
      }
   }

   private void openContextMenu(final View view) {
      final LayoutInflater inflater =
               (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      // Layout follows the current vehicle's type through getLayoutIdForContextMenu.
      final View contetntView = inflater.inflate(getLayoutIdForContextMenu(), null, false);

      // Focusable popup sized to its content; with outside touch and a background set, a tap
      // outside it dismisses it.
      final PopupWindow contextMenu = new PopupWindow(contetntView, LayoutParams.WRAP_CONTENT,
               LayoutParams.WRAP_CONTENT, true);
      contextMenu.setOutsideTouchable(true);
      contextMenu.setBackgroundDrawable(getActivity().getResources().getDrawable(android.R.color.transparent));

      // The popup is stored in the activity so closeContextMenu can find and dismiss it later; an
      // activity that is not a ContextMenuHandler reaches Precondition.fail.
      if (this.getActivity() instanceof ContextMenuHandler) {
         ((ContextMenuHandler) getActivity()).setContextMenu(contextMenu);
      } else {
         Precondition.fail("ACTIVITY " + getActivity().getClass().getName()
                  + " does not implement ContextMenuHandler!");
      }

      contextMenu.showAsDropDown(view);
   }

   private void closeContextMenu() {

      // GeneralMapActivity is checked before AbstractActivity; for any other activity nothing is
      // dismissed here.
      if (getActivity() instanceof GeneralMapActivity) {
         if (((GeneralMapActivity) getActivity()).getContextMenu() != null) {
            final PopupWindow contextMenu = ((GeneralMapActivity) getActivity()).getContextMenu();
            contextMenu.dismiss();
            ((GeneralMapActivity) getActivity()).setContextMenu(null);
         }
      } else if (getActivity() instanceof AbstractActivity) {
         if (((AbstractActivity<?>) getActivity()).getContextMenu() != null) {
            final PopupWindow contextMenu = ((AbstractActivity<?>) getActivity()).getContextMenu();
            contextMenu.dismiss();
            ((AbstractActivity<?>) getActivity()).setContextMenu(null);
         }
      }
   }

   /**
    * 
    * @return the resource-id of the context menu layout matching the current vehicle
    */
   private int getLayoutIdForContextMenu() {
      // The current vehicle is read on every call, so a changed vehicle affects the next popup
      // opened.
      return getApplication().getVehicleDataFacade().getCurrentVehicle().isElectric()
               ? R.layout.context_menu_electro
               : R.layout.context_menu_conventional;
   }
}
