/*
 * List-based counterpart of AbstractActivity. It holds an AbstractListController through an
 * ActivityControllerHelper and registers itself as the application's active activity on start and
 * restart. It uses the same resumedFrom flag, so a resume that does not follow one of its own
 * launches performs the application lock. It stores the context popup for its controller and
 * routes popup clicks to it. Of the lifecycle callbacks, it forwards only create, start, restart
 * and resume to the helper.
 */
package com.valtarel.remote.ui.common.base;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.valtarel.remote.application.ContextMenuHandler;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.utils.Utils;

public abstract class AbstractListActivity<Controller extends AbstractListController> extends ListActivity implements
         ContextMenuHandler {

   private final String logTag = Utils.getTag(this);

   private PopupWindow contextMenu;
   /**
    * INIT until the first resume, ACTIVITY after this activity launches another, and OTHER
    * otherwise.
    */
   protected ResumeStateEnum resumedFrom = ResumeStateEnum.INIT;
   protected boolean isVisible = false;

   protected String getTag() {
      return logTag;
   }

   /**
    * Typed to AbstractListController rather than Controller, so getController returns the base
    * type.
    */
   protected final ActivityControllerHelper<AbstractListController> activityControllerHelper =
            new ActivityControllerHelper<AbstractListController>() {
               @Override
               protected AbstractListController createController() {
                  return AbstractListActivity.this.createController();
               }
            };

   protected abstract Controller createController();

   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      Log.i(getTag(), "onCreate: this instance " + this + " with bundle " + savedInstanceState + " with intent "
               + getIntent());
      super.onCreate(savedInstanceState);
      // No create check or font setup runs here, unlike in AbstractActivity.
      this.activityControllerHelper.onCreate(this);
   }

   @Override
   protected void onStart() {
      super.onStart();
      this.activityControllerHelper.onStart();
      ((MyBmwRemoteApp) getApplication()).registerActiveActivity(this);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      this.activityControllerHelper.onRestart();
      ((MyBmwRemoteApp) getApplication()).registerActiveActivity(this);
   }

   @Override
   public void startActivity(final Intent intent) {
      Log.i(getTag(), "startActivity: " + intent);
      super.startActivity(intent);
      this.resumedFrom = ResumeStateEnum.ACTIVITY;
   }

   @Override
   public void startActivityForResult(final Intent intent, final int requestCode) {
      Log.i(getTag(), "startActivityForResult: " + intent);
      super.startActivityForResult(intent, requestCode);
      this.resumedFrom = ResumeStateEnum.ACTIVITY;
   }

   @Override
   protected void onResume() {
      Log.i(getTag(), "onResume this instance " + this + " with intent " + getIntent());
      super.onResume();
      this.activityControllerHelper.onResume();

      // re-register c2d ID if necessary
      ((MyBmwRemoteApp) getApplication()).getC2DMManager().refreshTokenIfNecessary();

      Log.i(getTag(), "Resumed from: " + this.resumedFrom);
      // Example: returning from a screen this list opened finds ACTIVITY and just resets it to
      // OTHER; a later resume that still finds OTHER performs the application lock.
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
      this.isVisible = true;
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Only visibility is updated on pause; the helper is not told.
      this.isVisible = false;
   }

   public AbstractListController getController() {
      return this.activityControllerHelper.getController();
   }

   @Override
   public PopupWindow getContextMenu() {
      return this.contextMenu;
   }

   @Override
   public void setContextMenu(final PopupWindow contextMenu) {
      this.contextMenu = contextMenu;
   }

   @Override
   public void onContextMenuItemClicked(final View target) {
      // Popup item clicks are handled by the list controller.
      getController().onContextMenuItemClicked(target);
   }

   public boolean isVisible() {
      return this.isVisible;
   }

}
