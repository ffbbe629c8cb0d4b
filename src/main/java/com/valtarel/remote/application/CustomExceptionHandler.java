/*
 * Handles uncaught exceptions by logging them and restarting the main activity with the back stack
 * cleared. It then passes the exception to whichever handler was the default when this handler was
 * built.
 */
package com.valtarel.remote.application;

import android.content.Context;
import android.content.Intent;

import com.valtarel.remote.utils.ErrorUtils;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

  private final Context context;
  private final Thread.UncaughtExceptionHandler defaultUEH;

  public CustomExceptionHandler(Context context) {
      this.context = context;
      // The current default is read at construction, so building this handler before installing it
      // keeps the earlier handler for the final hand-off.
      this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
   }

  public void uncaughtException(Thread t, Throwable e) {

        Log.e("Uncaught Exception", "");
        System.out.println("Uncaught Exception");

        System.err.println("Uncaught Exception: "+e);

        e.printStackTrace();
        
        System.err.println("Ddditional debug info: "+e);
        ErrorUtils.logTasksDebugInfo(context);
        

        Intent intent = new Intent(context, MyBmwRemoteMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // The main activity starts with CLEAR_TOP. The clearing activity is then started three
        // times, and each instance finishes itself on resume.
        context.startActivity(intent);
        
        // Started three times to clear the back stack
        Intent intentDoNotShow = new Intent(context, DoNotShowButClearActivity.class);
        
        context.startActivity(intentDoNotShow);
        context.startActivity(intentDoNotShow);
        context.startActivity(intentDoNotShow);

        defaultUEH.uncaughtException(t, e); // Hand the exception over to the default handler
        
   }

}
