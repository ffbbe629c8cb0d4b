/*
 * Base activity that owns a controller through an anonymous ActivityControllerHelper and forwards
 * each lifecycle, menu, key and retain callback to that helper. It calls the framework method
 * first in most of them. The helper gets its controller from the subclass's createController, so a
 * subclass supplies only that factory. On start and restart it registers itself with the
 * application as the active activity. It tracks resumedFrom: launching another activity marks
 * ACTIVITY, and onResume uses that mark to tell a return from its own child screen apart from any
 * other return, which triggers the application lock. It also holds the popup context menu that its
 * controller opens and closes.
 */
package com.valtarel.remote.ui.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.ContextMenuHandler;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.utils.Utils;

/**
 * Base class for all activities.
 */
public abstract class AbstractActivity<Controller extends ActivityController> extends Activity implements ContextMenuHandler {

   /**
    * Tag built from this instance by Utils.getTag, used for every log line of this activity and
    * its subclasses through getTag.
    */
   private final String logTag = Utils.getTag(this);
   /**
    * Popup stored by the controller through setContextMenu; null while no menu is open or after
    * the controller has closed it.
    */
   private PopupWindow contextMenu;
   /**
    * Starts at INIT, becomes ACTIVITY whenever this activity launches another, and is read and
    * reset in onResume.
    */
   protected ResumeStateEnum resumedFrom = ResumeStateEnum.INIT;
   /**
    * True between onResume and onPause; read through isVisible().
    */
   protected boolean isVisible = false;

   protected String getTag() {
      return logTag;
   }

   /**
    * Anonymous helper whose factory defers to this activity's abstract createController, so the
    * concrete subclass decides which controller is built.
    */
   private final ActivityControllerHelper<Controller> activityControllerHelper =
            new ActivityControllerHelper<Controller>() {
               @Override
               protected Controller createController() {
                  return AbstractActivity.this.createController();
               }
            };

   /**
    * Factory for this activity's controller, reached through the helper's createController.
    */
   protected abstract Controller createController();

   /**
    * Returns whatever controller the helper currently holds.
    */
   public Controller getController() {
      return this.activityControllerHelper.getController();
   }

   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      Log.i(getTag(), "onCreate: this instance " + this + " savedInstanceState: " + savedInstanceState
               + " with intent " + getIntent());
      super.onCreate(savedInstanceState);
      // The helper receives this activity only after the framework's onCreate has run.
      this.activityControllerHelper.onCreate(this);
      ((MyBmwRemoteApp) getApplication()).checkAllowActivityCreate(this);

      // may have been finished in checkAllowActivityCreate
      if (!isFinishing()) {
         // Fonts are applied only when the application's create check has not already finished the
         // activity.
         Utils.setCustomTypeFaceForActivity(this);
      }
   }

   @Override
   public void startActivity(final Intent intent) {
      Log.i(getTag(), "startActivity: " + intent);
      super.startActivity(intent);
      // Marked after launching, so the next onResume treats the return as coming from a child
      // screen and skips the lock.
      this.resumedFrom = ResumeStateEnum.ACTIVITY;
   }

   @Override
   public void startActivityForResult(final Intent intent, final int requestCode) {
      Log.i(getTag(), "startActivityForResult: " + intent);
      super.startActivityForResult(intent, requestCode);
      // Same marking as startActivity, for launches that expect a result.
      this.resumedFrom = ResumeStateEnum.ACTIVITY;
   }

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      Log.i(getTag(), "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
      super.onActivityResult(requestCode, resultCode, data);

      // if state is "logged out", abort all this nonsense
      final AppStateEnum appState = ((MyBmwRemoteApp) getApplication()).getAppState();
      // Once the application reports LOGGED_OUT, the returning activity finishes itself instead of
      // acting on the result.
      if (appState == AppStateEnum.LOGGED_OUT) {
         finish();
      }
   }

   @Override
   protected void onRestart() {
      Log.i(getTag(), "onRestart: this instance " + this);
      super.onRestart();
      // A restart re-registers this instance as the application's active activity, as onStart
      // does.
      this.activityControllerHelper.onRestart();
      ((MyBmwRemoteApp) getApplication()).registerActiveActivity(this);
   }

   @Override
   protected void onStart() {
      Log.i(getTag(), "onStart: this instance " + this + " with intent " + getIntent());
      super.onStart();
      this.activityControllerHelper.onStart();
      ((MyBmwRemoteApp) getApplication()).registerActiveActivity(this);
   }

   @Override
   protected void onResume() {
      Log.i(getTag(), "onResume: this instance " + this + " with intent " + getIntent());
      super.onResume();
      this.activityControllerHelper.onResume();

      // re-register c2d ID if necessary
      ((MyBmwRemoteApp) getApplication()).getC2DMManager().refreshTokenIfNecessary();

      Log.i(getTag(), "Resumed from: " + this.resumedFrom);
      // Example: opening a settings screen via startActivity sets ACTIVITY; on return the flag
      // becomes OTHER and no lock runs. If the user later leaves without this activity launching
      // anything and comes back, resumedFrom is still OTHER, so the application lock is performed.
      // The first resume after creation starts at INIT and also just moves to OTHER.
      if (this.resumedFrom == ResumeStateEnum.ACTIVITY) {
         // remove flag, preserve application state and continue
         this.resumedFrom = ResumeStateEnum.OTHER;
      } else if (this.resumedFrom == ResumeStateEnum.OTHER) {
         // reset application state
         ((MyBmwRemoteApp) getApplication()).performApplicationLock(this);
      } else if (this.resumedFrom == ResumeStateEnum.INIT) {
         // remove app flag, preserve application state and continue
         this.resumedFrom = ResumeStateEnum.OTHER;
      }
      // Set last, after the lock decision, so isVisible is true only once resume handling is done.
      this.isVisible = true;
   }

   @Override
   protected void onPause() {
      Log.i(getTag(), "onPause: this instance " + this);
      super.onPause();
      this.activityControllerHelper.onPause();
      // Cleared on every pause, so isVisible is false while another screen or the lock screen is
      // in front.
      this.isVisible = false;
   }

   @Override
   protected void onStop() {
      Log.i(getTag(), "onStop: this instance " + this);
      super.onStop();
      this.activityControllerHelper.onStop();
   }

   @Override
   protected void onDestroy() {
      Log.i(getTag(), "onDestroy: this instance " + this);
      super.onDestroy();
      this.activityControllerHelper.onDestroy();
   }

   @Override
   protected void onSaveInstanceState(final Bundle outState) {
      Log.i(getTag(), "onSaveInstanceState: this instance " + this);
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onRestoreInstanceState(final Bundle savedInstanceState) {
      Log.i(getTag(), "onRestoreInstanceState: this instance " + this);
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      Log.i(getTag(), "onCreateOptionsMenu");
      // Controller items are added before the framework call, whose result decides whether the
      // menu is shown.
      this.activityControllerHelper.onCreateOptionsMenu(menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onPrepareOptionsMenu(final Menu menu) {
      Log.i(getTag(), "onPrepareOptionsMenu");
      this.activityControllerHelper.onPrepareOptionsMenu(menu);
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      Log.i(getTag(), "onOptionsMenuItemSelect");
      // When the helper reports the item handled, false is returned and the framework handling is
      // skipped; otherwise the framework decides.
      if (this.activityControllerHelper.onOptionsItemSelected(item)) {
         return false;
      }

      return super.onOptionsItemSelected(item);
   }

   public Object onRetainNonConfigurationInstance() {
      // Delegates to the helper; the returned object is what the framework hands back to the new
      // instance after a configuration change.
      return this.activityControllerHelper.createRetainNonConfigurationInstance();
   }

   public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      // The framework's result is returned unchanged; the helper is notified afterwards and cannot
      // alter it.
      final boolean retval = super.onKeyDown(keyCode, event);
      this.activityControllerHelper.onKeyDown(keyCode, event);
      return retval;
   }

   /*
    * (non-Javadoc)
    * @see com.valtarel.remote.application.ContextMenuHandler#onContextMenuItemClicked(android.view.View)
    */
   @Override
   public void onContextMenuItemClicked(final View target) {
      // Popup item clicks go to the controller, which decides where to navigate.
      getController().onContextMenuItemClicked(target);
   }

   /*
    * (non-Javadoc)
    * @see com.valtarel.remote.application.ContextMenuHandler#getContextMenu()
    */
   @Override
   public PopupWindow getContextMenu() {
      return this.contextMenu;
   }

   /*
    * (non-Javadoc)
    * @see com.valtarel.remote.application.ContextMenuHandler#setContextMenu(android.widget.PopupWindow)
    */
   @Override
   public void setContextMenu(final PopupWindow contextMenu) {
      // The controller stores the open popup here and later sets null when it closes it.
      this.contextMenu = contextMenu;
   }

   public boolean isVisible() {
      return this.isVisible;
   }

}
