package com.valtarel.remote.application.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.MyBmwRemoteMain;
import com.valtarel.remote.serveraccess.cdp.SetPushNotificationTask;
import com.google.android.c2dm.C2DMessaging;

import java.util.Date;

public class C2DMManager {

   /**
    * 24 h is 24 * 60 * 60 * 1000 = 86400000 ms. A token older than this is requested again.
    */
   public final long TOKEN_VALIDITY_TIME_IN_MS = 86400000L;

   private final MyBmwRemoteApp application;


   public C2DMManager(MyBmwRemoteApp app) {
      this.application = app;
   }

   // try to register, if:
   // - not registered, or
   // - registration is more than 24 hours old
   public void refreshTokenIfNecessary() {
      // Demo settings, no vehicle at all and non-electric vehicles never register for push.
      if (!application.getUserDataFacade().getUserSettings().isDemoSettings()
            && application.getVehicleDataFacade().getCurrentVehicle() != null
            && application.getVehicleDataFacade().getCurrentVehicle().isElectric()) {
         long timeStamp = C2DMessaging.getRegistrationTime(application);
         // A registration time of 0 means no registration was stored, so it registers at once.
         if (timeStamp == 0 || new Date().getTime() - timeStamp > TOKEN_VALIDITY_TIME_IN_MS) {
            // in onRegistered(), we will register our token with CDP
            C2DMessaging.register(application, "c2dm-sender@sample.example");
         }
      }
   }

   // this method is called once we received a response from the C2DM servers containing our token
   public void onRegistered(final String registrationId) {
      // Unlike refreshTokenIfNecessary, there is no null check on the current vehicle here, so it
      // must be set when the registration reply comes in.
      if (application.getVehicleDataFacade().getCurrentVehicle().isElectric()) {
         // after registering ourselves with Google, register with CDP (async call)
         SetPushNotificationTask task = new SetPushNotificationTask(application, application.getUserDataFacade().getUserSettings().getPushUsage());
         task.execute();
      }
   }

   // This method is invoked if a C2DM message is received from the server.
   public void onMessage(final String messageId) {
      // The current vehicle is assumed to be non-null here as well.
      if (!application.getUserDataFacade().getUserSettings().isDemoSettings() &&
            application.getVehicleDataFacade().getCurrentVehicle().isElectric()) {
         // android will not show a status bar notification for a C2DM broadcast if we do
         // not do this explicitly.
         if (messageId != null && getNotificationStringId(messageId) != -1) {
            // The notification is posted only when no activity is visible, but the state-of-charge
            // refresh below runs either way.
            if (!application.isActiveActivityVisible()) {
               // if no activity is visible, generate a status bar notification

               final String message = application.getString(getNotificationStringId(messageId));

               // start the MyBmwRemoteMain activity by clicking on the icon
               Intent intent = new Intent(application, MyBmwRemoteMain.class);
               // ACTION_MAIN with CATEGORY_LAUNCHER makes a tap on the notification open the app
               // the same way the launcher icon does.
               intent.setAction(Intent.ACTION_MAIN);
               intent.addCategory(Intent.CATEGORY_LAUNCHER);
               // custom flag marking the start from a push notification
               intent.putExtra(C2DMManager.class.getName(), "Push Message Response");

               NotificationManager mManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
               Notification notification = new Notification(android.R.drawable.ic_dialog_info,
                     message, System.currentTimeMillis());
               notification.setLatestEventInfo(application, application.getString(R.string.app_name),
                     message, PendingIntent.getActivity(application.getBaseContext(), 0, intent,
                     Intent.FLAG_ACTIVITY_NEW_TASK));
               // FLAG_INSISTENT keeps repeating the alert until the user deals with it, and
               // FLAG_AUTO_CANCEL removes the notification once it is tapped.
               notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
               // Always uses ID 0, so a new message replaces the notification that is still
               // showing instead of adding another one.
               mManager.notify(0, notification);
            }
            // else: if an activity is visible, do not show a notification

         }

         // refresh the state of charge for every push message
         application.getCarDataManager().startGetSOCTask(false);
      }
   }

   /**
    * Maps a message key to a string resource, ignoring case. Returns -1 for unknown keys, and the
    * caller then skips the notification.
    */
   public int getNotificationStringId(final String locKey) {
      if ("SID_MYBMW_LS2_EPUSHFEEDBACK_INFO".equalsIgnoreCase(locKey)) {
         return R.string.SID_MYBMW_LS2_EPUSHFEEDBACK_INFO;
      }
      else if ("SID_MYBMW_LS2_EPUSHFEEDBACK_ERROR".equalsIgnoreCase(locKey)) {
         // The ERROR key resolves to the ERROR string resource.
         return R.string.SID_MYBMW_LS2_EPUSHFEEDBACK_ERROR;
      }
      else {
         return -1;
      }
   }

} // class C2DMManager
