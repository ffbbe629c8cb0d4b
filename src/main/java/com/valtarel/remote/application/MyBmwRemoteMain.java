/*
 * Acts as the launcher entry point and hands control to the application's start activity on its
 * first resume, finishing itself on any later resume. Before that, onCreate reads the app state
 * and lock state held by MyBmwRemoteApp. It finishes at once if pin entry is in progress. It
 * requests a partial reset when the app is logged in and unlocked but this activity is on top of
 * the task. On destroy it clears the application's database helper.
 */
package com.valtarel.remote.application;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.ErrorUtils;
import com.valtarel.remote.utils.Utils;

public class MyBmwRemoteMain extends Activity {

   private final String logTag = Utils.getTag(this);

   private boolean firstStart;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      Log.i(logTag, "onCreate: " + savedInstanceState + " with intent " + getIntent());
      if (getIntent() != null) {
         Log.i(logTag, " extras: " + getIntent().getExtras());
      }
      ((MyBmwRemoteApp)this.getApplication()).logCurrentAppState();
      Log.i(logTag, "MyBmwRemoteMain.onCreate: debug log");
      ErrorUtils.logTasksDebugInfo(this);
      super.onCreate(savedInstanceState);

      // Being created while the app is logging in and locked means the pin input is under way, so
      // this instance closes before any layout or hand-off happens.
      if (((MyBmwRemoteApp)this.getApplication()).getAppState() == AppStateEnum.LOGGING_IN
            && ((MyBmwRemoteApp)this.getApplication()).getLockState() == LockStateEnum.LOCKED) {
         Log.w(logTag, "Unexpected start of MyBmwRemoteMain during pin input - will destroy immediately");
         finish();
         return;
      }

      // logged in and unlocked, but this activity is on top of the task:
      // simulate a (partial) reset here
      ComponentName compNameTopActivity = ErrorUtils.getRunningTaskInfoTopActivity(this);
      if (((MyBmwRemoteApp)this.getApplication()).getAppState() == AppStateEnum.LOGGED_IN
            && ((MyBmwRemoteApp)this.getApplication()).getLockState() == LockStateEnum.UNLOCKED
            && compNameTopActivity.getClassName().equals(MyBmwRemoteMain.class.getName())) {
         ((MyBmwRemoteApp)this.getApplication()).fixForUnexpectedApplicationReset();
      }

      // This is set only after the early-exit check, so it marks an instance that will go on to
      // the hand-off in onResume.
      firstStart = true;

      ((MyBmwRemoteApp)this.getApplication()).checkAllowActivityCreate(this);

      setContentView(R.layout.activity_mybmwremotemain);
      ((MyBmwRemoteApp)this.getApplication()).installDefaultExceptionHandlerIfNecessary(this);
   }

   @Override
   protected void onResume() {
      Log.i(logTag, "onResume with intent " + getIntent());
      super.onResume();

      // The flag makes the hand-off happen once per instance: the first onResume delegates to
      // showStartActivity, and any later resume, such as coming back to this activity, finishes
      // it.
      if (firstStart) {
         ((MyBmwRemoteApp)this.getApplication()).showStartActivity(this);
         firstStart = false;
      }
      else {
         Log.i(logTag, "onResume - finish");
         finish();
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      Log.i(logTag, "onStart with intent " + getIntent());
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      Log.i(logTag, "onRestart with intent " + getIntent());
   }

   @Override
   protected void onStop() {
      super.onStop();
      Log.i(logTag, "onStop with intent " + getIntent());
   }

   @Override
   protected void onDestroy() {
      // After the superclass teardown, the application's database helper is set to null.
      super.onDestroy();
      Log.i(logTag, "onDestroy with intent " + getIntent());
      ((MyBmwRemoteApp)this.getApplication()).setDatabaseHelper(null);
   }

   @Override
   protected void onPause() {
      super.onPause();
      Log.i(logTag, "onPause with intent " + getIntent());
   }

}
